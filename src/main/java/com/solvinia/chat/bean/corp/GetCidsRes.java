/*
 * Holds the server's list of the ids of the corporations the user belongs to, decoded by Jackson
 * from the cids key. The list stays null when that key is absent from the reply.
 */
package com.solvinia.chat.bean.corp;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 获取用户所属的所有企业信息Res bean类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCidsRes extends ServerBean {
	/**
	 * 用户所属的所有企业id列表
	 */
	@JsonProperty(value = "cids")
	private List<Long> corpIdList;
	
	public List<Long> getCorpIdList() {
		return corpIdList;
	}
	public void setCorpIdList(List<Long> corpIdList) {
		this.corpIdList = corpIdList;
	}
}
