/*
 * Byte result codes for user registration. 0x00 is the None case, and 0x01 to 0x07 each name one
 * failure, as the trailing comments describe.
 */
package com.solvinia.chat.bean.auth;

public class RegErrorCode {
	public final static byte RegUserCode_None = 0x00;
	public final static byte RegUserCode_UserExist = 0x01; // 已经存在完整信息的用户。
	public final static byte RegUserCode_UserWaitForVerify = 0x02; // 已经存在未验证的用户。
	public final static byte RegUserCode_InvalidEmail = 0x03; // 无效的Email
	public final static byte RegUserCode_InvalidPassword = 0x04; // 无效的Password
	public final static byte RegUserCode_InvalidMobile = 0x05; // 无效的Mobile
	public final static byte RegUserCode_DatabaseErr = 0x06; // 数据库错误
	public final static byte RegUserCode_RequestDataErr = 0x07; // 请求数据错误
}
