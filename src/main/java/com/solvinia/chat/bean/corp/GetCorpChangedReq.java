/*
 * Request bean that Jackson maps with the query timestamp under key st and the ids of the
 * corporations to query under key cids. The stamp is a long, like the st field of
 * GetCorpChangedRes. The list is stored by reference as the caller passes it.
 */
package com.solvinia.chat.bean.corp;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 企业信息变化Req bean类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCorpChangedReq extends ServerBean {
	/**
	 * 需要查询的时间戳
	 */
	@JsonProperty(value = "st")
	private long stamp;
	/**
	 * 需要查询的所有企业信息id列表
	 */
	@JsonProperty(value = "cids")
	private List<Long> corpIdList;
	
	public long getStamp() {
		return stamp;
	}
	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
	
	public List<Long> getCorpIdList() {
		return corpIdList;
	}
	public void setCorpIdList(List<Long> corpIdList) {
		this.corpIdList = corpIdList;
	}
	
}
