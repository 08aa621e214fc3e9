/*
 * Request body for creating a group: the caller sets the name, the member user ids, the owner user
 * id and the type, and Jackson writes them under "n", "uids", "ouid" and "t".
 */
package com.solvinia.chat.bean.group;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Creates a group (cmd 80).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateGroupReq extends ServerBean {

	@JsonProperty("n")
	private String name;

	@JsonProperty("uids")
	private List<Long> memberUidList;

	/**
	 * A primitive long, so an owner never set is sent as 0, not omitted.
	 */
	@JsonProperty("ouid")
	private long ownerUid;

	@JsonProperty("t")
	private int type;

	public void setName(String name) {
		this.name = name;
	}

	public void setMemberUidList(List<Long> memberUidList) {
		this.memberUidList = memberUidList;
	}

	public void setOwnerUid(long ownerUid) {
		this.ownerUid = ownerUid;
	}

	public void setType(int type) {
		this.type = type;
	}
}
