/*
 * Response listing RosterRequest entries under the JSON key "rs"; the field is public and also
 * reachable through its getter and setter.
 */
package com.solvinia.chat.bean.roster;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetRosterRequestsRes {
	@JsonProperty("rs")
	public List<RosterRequest> rosterRqeList;

	public List<RosterRequest> getRosterRqeList() {
		return rosterRqeList;
	}

	public void setRosterRqeList(List<RosterRequest> rosterRqeList) {
		this.rosterRqeList = rosterRqeList;
	}
}
