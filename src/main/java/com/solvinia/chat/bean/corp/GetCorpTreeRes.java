/*
 * Jackson fills two independent lists from the reply's depts and workers arrays; either stays null
 * when its key is missing, and other keys are ignored.
 */
package com.solvinia.chat.bean.corp;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Departments and workers of the corps asked for by GetCorpTreeReq (cmd 49).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCorpTreeRes extends ServerBean {

	@JsonProperty("depts")
	private List<Dept> deptList;

	@JsonProperty("workers")
	private List<Worker> workerList;

	public List<Dept> getDeptList() {
		return deptList;
	}

	public List<Worker> getWorkerList() {
		return workerList;
	}
}
