/*
 * Holds the result of a bind request: a numeric code, plus the list of company ids under the JSON
 * key "cids".
 */
package com.solvinia.chat.bean.auth;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class BindWorkerUserRes {
	/**
	 * Values for the code field, from 0 (None) to 6; the field is an int, so these bytes widen
	 * when compared with it.
	 */
	public static byte BindWorkerUserCode_None = 0;
	public static byte BindWorkerUserCode_InvalidReq = 1;
	public static byte BindWorkerUserCode_WorkerNotExist = 2;
	public static byte BindWorkerUserCode_DeptNotExist = 3;
	public static byte BindWorkerUserCode_CorpNotExist = 4;
	public static byte BindWorkerUserCode_UserNotExist = 5;
	public static byte BindWorkerUserCode_DatabaseErr = 6;
	private int code;
	/**
	 * Public field that also has a getter and setter; the annotation maps it to the key "cids".
	 */
	@JsonProperty("cids")
	public List<Long> companyIDs;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public List<Long> getCompanyIDs() {
		return companyIDs;
	}

	public void setCompanyIDs(List<Long> companyIDs) {
		this.companyIDs = companyIDs;
	}

}
