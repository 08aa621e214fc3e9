/*
 * Request body for a worker lookup: the caller sets the worker ids, which Jackson writes under
 * "wids"; a list never set stays null.
 */
package com.solvinia.chat.bean.corp;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Asks for the given workers (cmd 59).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetWorkerReq extends ServerBean {

	@JsonProperty("wids")
	private List<Long> workerIdList;

	public void setWorkerIdList(List<Long> workerIdList) {
		this.workerIdList = workerIdList;
	}
}
