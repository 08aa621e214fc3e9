/*
 * Result code of a roster update, using the same 0 to 3 values as RemoveRosterRes.
 */
package com.solvinia.chat.bean.roster;

public class SetRosterRes {
	public static final byte RosterChangeCode_None = 0;
	public static final byte RosterChangeCode_InvalidFormat = 1;
	public static final byte RosterChangeCode_RosterNotExist = 2;
	public static final byte RosterChangeCode_DatabaseErr = 3;

	public int code;
}
