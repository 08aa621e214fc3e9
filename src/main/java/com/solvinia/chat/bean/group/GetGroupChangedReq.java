package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Asks for the changes of the given groups after a stamp (cmd 90).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetGroupChangedReq extends ServerBean {

	@JsonProperty("st")
	private long stamp;

	@JsonProperty("gids")
	private List<Long> groupIdList;

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public void setGroupIdList(List<Long> groupIdList) {
		this.groupIdList = groupIdList;
	}
}
