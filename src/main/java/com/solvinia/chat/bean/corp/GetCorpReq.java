/*
 * Request bean naming the corporations whose details are wanted, as a list of ids under JSON key
 * cids. The setter keeps the list object by reference, so later changes to it show up here.
 */
package com.solvinia.chat.bean.corp;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 获取若干企业信息Req bean类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCorpReq extends ServerBean {
	 /**
     * 企业id列表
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
