/*
 * Reply with selected rosters, in the same shape as GetAllRostersRes: "rosters" is read into the
 * list and "uid" into the owning user id, which is 0 when absent.
 */
package com.solvinia.chat.bean.roster;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The rosters asked for by GetRostersReq (reply to cmd -127).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GetRostersRes extends ServerBean {

	@JsonProperty("rosters")
	private List<Roster> rostersList;

	@JsonProperty("uid")
	private long userId;

	public List<Roster> getRostersList() {
		return rostersList;
	}

	public long getUserId() {
		return userId;
	}
}
