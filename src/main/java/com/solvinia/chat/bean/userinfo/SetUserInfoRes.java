/*
 * Response bean holding an integer result code and a stamp. The fields carry no @JsonProperty, so
 * Jackson maps them through the getters and setters as "code" and "stamp". The constants give the
 * codes 0 to 4, with 0 as SetUserInfoCode_None.
 */
package com.solvinia.chat.bean.userinfo;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SetUserInfoRes extends ServerBean {
    public static final int SetUserInfoCode_None = 0;
    public static final int SetUserInfoCode_InvalidFormat = 1;
    public static final int SetUserInfoCode_UidNotExist = 2;
    public static final int SetUserInfoCode_DatabaseErr = 3;
    public static final int SetUserInfoCOde_NoPermission = 4;
    
    private int code;
    private long stamp;
    
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public long getStamp() {
		return stamp;
	}
	public void setStamp(long stamp) {
		this.stamp = stamp;
	}
    
}
