/*
 * A request body whose department ids Jackson writes under the key dids; the list is stored by
 * reference, so later changes to it reach the request.
 */
package com.solvinia.chat.bean.corp;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Asks for the given departments (cmd 55).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetDeptReq extends ServerBean {

	@JsonProperty("dids")
	private List<Long> deptIdList;

	public void setDeptIdList(List<Long> deptIdList) {
		this.deptIdList = deptIdList;
	}
}
