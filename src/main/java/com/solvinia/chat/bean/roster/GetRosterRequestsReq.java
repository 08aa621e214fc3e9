/*
 * Asks for the roster requests of one user, carrying a stamp and a count besides the user id;
 * Jackson writes them as "uid", "st" and "sz", and GetRosterRequestsRes holds the answer.
 */
package com.solvinia.chat.bean.roster;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetRosterRequestsReq implements Serializable {

	private static final long serialVersionUID = -7795307604433875759L;
	@JsonProperty("uid")
	private long userId;
	@JsonProperty("st")
	private long stamp;
	/**
	 * The count is an int while the id and stamp are longs.
	 */
	@JsonProperty("sz")
	private int size;

	public GetRosterRequestsReq(long userId, long stamp, int size) {
		this.userId = userId;
		this.stamp = stamp;
		this.size = size;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getStamp() {
		return stamp;
	}

	public void setStamp(long stamp) {
		this.stamp = stamp;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

}
