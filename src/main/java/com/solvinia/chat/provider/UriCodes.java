/*
 * Integer match codes that SolviniaChatProvider registers in its UriMatcher and switches on in
 * getTableName. Each code is BASE_CODE plus an offset; for example, USER_INFO is 1010 and
 * USERINFO_WORKERNAME_ROSTERNAME is 1035.
 */
package com.solvinia.chat.provider;

/**
 * Match codes for SolviniaChatProvider. Each value must be unique within the matcher.
 */
public class UriCodes {

	/**
	 * All codes here are this value plus an offset, which keeps them at 1000 or above.
	 */
	private static final int BASE_CODE = 1000;

	public static final int USER_INFO = BASE_CODE + 10;

	public static final int CORPS = BASE_CODE + 11;

	public static final int DEPARTMENTS = BASE_CODE + 12;

	public static final int WORKERS = BASE_CODE + 13;

	public static final int WORKERS_USER = BASE_CODE + 14;

	public static final int ROSTERS = BASE_CODE + 15;

	public static final int ROSTER_REQUESTS = BASE_CODE + 16;

	public static final int GROUPS = BASE_CODE + 17;

	public static final int GROUPS_MEMBER = BASE_CODE + 18;

	public static final int CONVERSATIONS = BASE_CODE + 19;

	/**
	 * Evaluates to 1120.
	 */
	public static final int RECENT_CONTACTS = BASE_CODE + 120;

	public static final int MESSAGES_INSTANT = BASE_CODE + 21;

	public static final int MESSAGES_HISTORY = BASE_CODE + 22;

	public static final int MESSAGE_IDS_HISTORY = BASE_CODE + 23;

	public static final int TIME_STAMP = BASE_CODE + 24;
	
	public static final int ROSTERS_GROUP = BASE_CODE + 25;
	
	public static final int ROSTER_REQUEST_NOTICE = BASE_CODE + 26;
	
	/**
	 * No uri maps to this code in SolviniaChatProvider.
	 */
	public static final int RESERVED_1027 = BASE_CODE + 27;

	public static final int MESSAGES = BASE_CODE + 28;

	public static final int WAVE = BASE_CODE + 29;

	public static final int WAVE_USERINFO = BASE_CODE + 30;

	public static final int COMMENT = BASE_CODE + 31;

	public static final int COMMENT_USERINFO = BASE_CODE +32;

	public static final int NOTIFICATION_INFO = BASE_CODE + 33;

	public static final int NOTIFICATION = BASE_CODE + 34;

	public static final int USERINFO_WORKERNAME_ROSTERNAME = BASE_CODE + 35;
}
