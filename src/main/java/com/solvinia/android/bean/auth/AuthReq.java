/*
 * Carries a login's account, password, client type, device model, OS version and GPS text. The
 * constructor sets all six fields, and Jackson writes each one under the short key in its
 * annotation.
 */
package com.solvinia.android.bean.auth;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * The login that the auth packet (cmd 1) carries.
 */
public class AuthReq extends ServerBean {

	@JsonProperty("acc")
	private String account;

	@JsonProperty("pwd")
	private String password;

	@JsonProperty("ct")
	private int clientType;

	@JsonProperty("dm")
	private String deviceModel;

	@JsonProperty("os")
	private String osVersion;

	@JsonProperty("gps")
	private String gps;

	/**
	 * There are no setters, so every value is fixed once the object is built.
	 */
	public AuthReq(String account, String password, int clientType, String deviceModel, String osVersion, String gps) {
		this.account = account;
		this.password = password;
		this.clientType = clientType;
		this.deviceModel = deviceModel;
		this.osVersion = osVersion;
		this.gps = gps;
	}
}
