/*
 * Response bean whose infos key Jackson decodes into a list of Corp objects, with Corp taken from
 * this same package. The list stays null when infos is absent.
 */
package com.solvinia.chat.bean.corp;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 获取若干企业信息Res bean类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetCorpRes extends ServerBean {
	 /**
     * 企业信息列表
     */
    @JsonProperty(value = "infos")
    private List<Corp> corpInfoList;

	public List<Corp> getCorpInfoList() {
		return corpInfoList;
	}

	public void setCorpInfoList(List<Corp> corpInfoList) {
		this.corpInfoList = corpInfoList;
	}
}
