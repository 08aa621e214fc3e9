/*
 * Reply holding the workers asked for: Jackson reads each entry of "workers" into a Worker and
 * ignores keys not mapped here.
 */
package com.solvinia.chat.bean.corp;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The workers asked for by GetWorkerReq.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetWorkerRes extends ServerBean {

	@JsonProperty("workers")
	private List<Worker> workerList;

	public List<Worker> getWorkerList() {
		return workerList;
	}
}
