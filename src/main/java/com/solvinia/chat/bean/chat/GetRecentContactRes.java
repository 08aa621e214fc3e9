/*
 * Response holding the recent contact list under the key "cs"; the list stays null when the key is
 * missing, and unknown keys are ignored.
 */
package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetRecentContactRes extends ServerBean {

	@JsonProperty("cs")
	private List<RecentContact> recContactList;

	public List<RecentContact> getRecContactList() {
		return recContactList;
	}

	public void setRecContactList(List<RecentContact> recContactList) {
		this.recContactList = recContactList;
	}

}
