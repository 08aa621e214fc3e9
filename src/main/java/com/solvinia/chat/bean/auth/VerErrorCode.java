/*
 * Byte result codes for verifying a registration, numbered 0 (None) through 8. Each outcome has
 * its own value, so a received code can be compared directly with these constants.
 */
package com.solvinia.chat.bean.auth;

public class VerErrorCode {
	public final static byte VerifyRegUserCode_None = 0;
	public final static byte VerifyRegUserCode_InvalidReq = 1;
	public final static byte VerifyRegUserCode_InvalidVerifyText = 2;
	public final static byte VerifyRegUserCode_AlreadyVerified = 3; // 用户信息已完整
	public final static byte VerifyRegUserCode_UnRegUser = 4; // 用户未注册
	public final static byte VerifyRegUserCode_InvalidVerifyCode = 5; // 验证码错误
	public final static byte VerifyRegUserCode_DatabaseErr = 6; // 数据库错误
	public final static byte VerifyRegUserCode_CreateUserErr = 7; // 用户创建
	public final static byte VerifyRegUserCode_CreateUserInfoErr = 8; // 用户信息创建
}
