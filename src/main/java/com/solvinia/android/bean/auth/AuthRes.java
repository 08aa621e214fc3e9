package com.solvinia.android.bean.auth;

import com.solvinia.android.websocket.packet.Message2;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthRes extends ServerBean {

	@JsonProperty("c")
	private int codeAuth = 0;

	@JsonProperty("ss")
	private long serverStamp;

	@JsonProperty("cids")
	public List<Long> companyIDs;

	private int status;
	private String guid;
	private String detail;

	@JsonProperty("uid")
	private long userId;

	/**
	 * @return the codeAuth
	 */
	public int getCodeAuth() {
		return codeAuth;
	}

	/**
	 * @param codeAuth
	 *            the codeAuth to set
	 */
	public void setCodeAuth(int codeAuth) {
		this.codeAuth = codeAuth;
	}

	/**
	 * @return the serverStamp
	 */
	public long getServerStamp() {
		return serverStamp;
	}

	/**
	 * @param serverStamp
	 *            the serverStamp to set
	 */
	public void setServerStamp(long serverStamp) {
		this.serverStamp = serverStamp;
	}

	/**
	 * companyIDs is public and is also reached through getCids and setCids. Both use the key
	 * "cids".
	 */
	public List<Long> getCids() {
		return companyIDs;
	}

	public void setCids(List<Long> cids) {
		this.companyIDs = cids;
	}

	/**
	 * @return the status
	 */
	public int getSt() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setSt(int status) {
		this.status = status;
	}

	/**
	 * @return the guid
	 */
	public String getGu() {
		return guid;
	}

	/**
	 * @param guid
	 *            the guid to set
	 */
	public void setGu(String guid) {
		this.guid = guid;
	}

	/**
	 * @return the detail
	 */
	public String getDetail() {
		return detail;
	}

	/**
	 * @param detail
	 *            the detail to set
	 */
	public void setDetail(String detail) {
		this.detail = detail;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * Checks only the command and type of the packet, not its body. pkg must not be null.
	 */
	public static boolean isAuthResponse(Message2 pkg) {
		return (1 == pkg.getCmd() && 2 == pkg
				.getType());
	}
}
