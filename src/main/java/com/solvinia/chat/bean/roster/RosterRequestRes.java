/*
 * Server result for sending a roster request: code holds 0 to 6, from none through invalid format,
 * unknown sender or receiver, already on the roster, ignored, and database error.
 */
package com.solvinia.chat.bean.roster;

public class RosterRequestRes {
	public static final byte RosterRequestCode_None = 0;
	public static final byte RosterRequestCode_InvalidFormat = 1;
	public static final byte RosterRequestCode_FromUidNotExist = 2;
	public static final byte RosterRequestCode_ToUidNotExist = 3;
	public static final byte RosterRequestCode_RosterAlready = 4;
	public static final byte RosterRequestCode_RosterIgnore = 5;
	public static final byte RosterRequestCode_DatabaseErr = 6;
	public byte code;
}
