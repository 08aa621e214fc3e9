/*
 * Request bean carrying, under JSON key cids, the ids of the corporations whose tree structure is
 * wanted. It has the same shape and key as GetCorpReq and differs only in type.
 */
package com.solvinia.chat.bean.corp;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 企业树结构信息Req bean类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCorpTreeReq extends ServerBean {
	 /**
     * 需要获取的企业id列表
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
