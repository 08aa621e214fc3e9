/*
 * Identifies a message party by id and type, serialized as "id" and "t".
 */
package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MsgContact extends ServerBean {
	/**
	 * Type codes for contactorType: 0 none, 1 user, 2 group. The field is an int and stays 0
	 * (MCT_None) when unset.
	 */
	public final static byte MCT_None = 0x00;
	public final static byte MCT_User = 0x01;
	public final static byte MCT_Group = 0x02;

	@JsonProperty("id")
	private long id;

	@JsonProperty("t")
	private int contactorType;

	/**
	 * No-argument form used by MsgHistory, which creates the contact first and fills it through
	 * setters.
	 */
	public MsgContact() {
	}

	public MsgContact(long id, int contactorType) {
		super();
		this.id = id;
		this.contactorType = contactorType;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getContactorType() {
		return contactorType;
	}

	public void setContactorType(int contactorType) {
		this.contactorType = contactorType;
	}

}
