package com.solvinia.chat.provider;

import android.net.Uri;

import com.solvinia.android.util.AppContextHolder;

/**
 * Path constants and the content URIs built from them. Each path must match the one registered in
 * SolviniaChatProvider.initUriMatcher.
 */
public class ChatUris {

	// common
	public static final String RAW_SQL_PATH = "raw/sql";

	// users
	public static final String USERS_INFO_PATH = "users/info";

	// unit
	public static final String CORPS_PATH = "corps";
	public static final String DEPTS_PATH = "depts";
	public static final String WORKERS_PATH = "workers";
	/**
	 * Paths containing a slash are matched segment by segment, so workers/user and workers are
	 * separate matches rather than one being a prefix of the other.
	 */
	public static final String WORKER_USER_PATH = "workers/user";

	// roster
	public static final String ROSTERS_PATH = "rosters";
	public static final String ROSTERS_GROUP_PATH = "rosters/group";
	public static final String ROSTER_REQUEST_PATH = "rosters/request";

	// group
	public static final String GROUPS_PATH = "groups";
	public static final String GROUPS_MEMBER_PATH = "groups/member";

	// chat
	public static final String CONVERSATIONS_PATH = "conversations";
	/**
	 * The recent-contacts path reads the plain _recent_contacts table, while the conversations
	 * path reads a joined view of the same rows.
	 */
	public static final String RECENT_CONTACTS_PATH = "recent/contacts";
	public static final String MESSAGES_INSTANT_PATH = "messages/instant";
	public static final String MESSAGES_HISTORY_PATH = "messages/history";
	public static final String MESSAGE_IDS_HISTORY_PATH = "messages/ids/history";
	public static final String TIME_STAMP_PATH = "time/stamp";

	// roster
	public static final String ROSTER_REQUEST_NOTICE_PATH = "rosters/request/notice";
	
	// wave
	public static final String MESSAGES_PATH = "messages";
	public static final String WAVE_PATH = "wave";
	public static final String WAVE_USERINFO_PATH = "wave/userinfo";
	public static final String COMMENT_PATH = "comment";
	public static final String COMMENT_USERINFO_PATH = "comment/userinfo";
	public static final String NOTIFICATION_PATH = "notification";
	public static final String NOTIFICATION_INFO_PATH = "notification/info";
	public static final String USERINFO_WORKERNAME_ROSTERNAME_PATH = "userinfo/workername/rostername";
	
	// Schemas
	public static final String SCHEME_CONTENT = "content://";
	/**
	 * Each scheme already ends in "//", so it is joined directly to the rest of an address.
	 */
	public static final String SCHEME_FILE = "file://";
	public static final String SCHEME_HTTP = "http://";
	public static final String SCHEME_EMOGIF = "emogif://";

	// Authority
	public static String AUTHORITY = AppContextHolder.getContext().getPackageName();

	/**
	 * SolviniaChatProvider.query recognises this URI by equality rather than through its
	 * UriMatcher, and its initUriMatcher adds no entry for RAW_SQL_PATH.
	 */
	public static final Uri RAW_SQL_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + RAW_SQL_PATH);

	/**
	 * This URI and the ones below it are resolved through the matcher code registered for their
	 * path, which getTableName maps to a table or a subquery.
	 */
	public static final Uri USERS_INFO_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + USERS_INFO_PATH);

	public static final Uri CORPS_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + CORPS_PATH);

	public static final Uri DEPTS_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + DEPTS_PATH);
	
	public static final Uri WORKERS_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + WORKERS_PATH);

	public static final Uri WORKER_USER_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + WORKER_USER_PATH);

	public static final Uri ROSTERS_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + ROSTERS_PATH);
	
	public static final Uri ROSTERS_GROUP_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + ROSTERS_GROUP_PATH);

	public static final Uri ROSTER_REQUEST_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + ROSTER_REQUEST_PATH);

	public static final Uri GROUPS_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + GROUPS_PATH);

	public static final Uri GROUPS_MEMBER_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + GROUPS_MEMBER_PATH);

	/**
	 * Returns recent contacts merged with user, worker and group columns in one union view, not a
	 * single table.
	 */
	public static final Uri CONVERSATIONS_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + CONVERSATIONS_PATH);

	public static final Uri RECENT_CONTACTS_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + RECENT_CONTACTS_PATH);

	public static final Uri MESSAGES_INSTANT_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + MESSAGES_INSTANT_PATH);

	/**
	 * Returns history ids together with the stamp of the matching message; MESSAGE_IDS_HISTORY_URI
	 * reads the bare id table.
	 */
	public static final Uri MESSAGES_HISTORY_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + MESSAGES_HISTORY_PATH);
	
	public static final Uri MESSAGE_IDS_HISTORY_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + MESSAGE_IDS_HISTORY_PATH);
	
	public static final Uri TIME_STAMP_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + TIME_STAMP_PATH);
	
	public static final Uri ROSTER_REQUEST_NOTICE_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + ROSTER_REQUEST_NOTICE_PATH);
	
	public static final Uri MESSAGES_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + MESSAGES_PATH);
	
	public static final Uri WAVE_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + WAVE_PATH);
	
	public static final Uri WAVE_USERINFO_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + WAVE_USERINFO_PATH);
	
	public static final Uri COMMENT_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + COMMENT_PATH);
	
	public static final Uri COMMENT_USERINFO_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + COMMENT_USERINFO_PATH);
	
	public static final Uri NOTIFICATION_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + NOTIFICATION_PATH);
	
	/**
	 * Returns notifications joined with their comment, the commenter's names and the wave;
	 * NOTIFICATION_URI reads the raw _notification table.
	 */
	public static final Uri NOTIFICATION_INFO_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + NOTIFICATION_INFO_PATH);
	
	/**
	 * Returns one row per user, with the worker name and roster remark attached.
	 */
	public static final Uri USERINFO_WORKERNAME_ROSTERNAME_URI = Uri.parse(SCHEME_CONTENT
			+ ChatUris.AUTHORITY + "/" + USERINFO_WORKERNAME_ROSTERNAME_PATH);
}
