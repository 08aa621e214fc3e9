/*
 * Carries the server's reply to a department request: Jackson fills the list from the "depts" key
 * and skips any key this class does not map.
 */
package com.solvinia.chat.bean.corp;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The departments asked for by GetDeptReq.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetDeptRes extends ServerBean {

	@JsonProperty("depts")
	private List<Dept> deptList;

	public List<Dept> getDeptList() {
		return deptList;
	}
}
