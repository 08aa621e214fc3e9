/*
 * Content provider for the chat database. query intercepts RAW_SQL_URI and runs the caller's
 * selection as a complete SQL statement. Every other URI goes to the base SolviniaProvider, which
 * calls getTableName to turn the matched code into a table name or a parenthesised subquery.
 * initUriMatcher registers the ChatUris paths against the UriCodes values that getTableName
 * switches on, so a new URI needs a path, a code, a matcher entry and a case here. Several views
 * join user info, worker names and roster remarks so that one read returns display names.
 */
package com.solvinia.chat.provider;

import android.database.Cursor;
import android.net.Uri;

import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.provider.SolviniaProvider;

public class SolviniaChatProvider extends SolviniaProvider {

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// Uri.equals compares the whole URI, so any extra path segment or query string sends the
		// call to the base provider instead.
		if (ChatUris.RAW_SQL_URI.equals(uri)) {
			Cursor c = null;
			try {
				// projection is ignored on this branch; selectionArgs are bound to the ?
				// placeholders inside selection.
				c = DatabaseHelper.getInstance().query(selection, selectionArgs);
				// for raw sql the sort order argument carries the notification uri
				if ((c != null) && (sortOrder != null)) {
					c.setNotificationUri(getContext().getContentResolver(),
							Uri.parse(sortOrder));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return c;
		} else {
			return super.query(uri, projection, selection, selectionArgs,
					sortOrder);
		}
	}

	@Override
	protected String getTableName(Uri uri) {
		String tableName = null;
		// A URI with no matching case leaves tableName null.
		switch (uriMatcher.match(uri)) {
        case UriCodes.USER_INFO:
        	tableName = "_user_info";
        	break;
        	
        case UriCodes.CORPS:
        	tableName = "_corps";
        	break;
        	
        case UriCodes.DEPARTMENTS:
        	tableName = "_departments";
        	break;
        	
        case UriCodes.WORKERS:
        	tableName = "_workers";
        	break;
        
        case UriCodes.WORKERS_USER:
        	// Lists every worker with the linked user's avatar and account; a worker with no user
        	// info gets a null _user_id, and DISTINCT drops exact duplicate rows.
        	tableName = "(SELECT  DISTINCT u._id as _user_id, w.*, u._avatar, u._account from _workers w LEFT JOIN _user_info u ON w._w_user_id = u._id)";
        	break;
        	
        case UriCodes.ROSTERS:
        	// The inner GROUP BY r._id keeps one row per roster entry even if several worker rows
        	// share its user id; user info is then joined on the same id.
        	tableName = "(SELECT rw.*, u._id as _user_id, u._real_name, u._nick_name, u._account, u._avatar FROM( SELECT r.*, w._id as _worker_id, w._name as _worker_name FROM  _rosters r LEFT JOIN _workers w ON r._id = w._w_user_id GROUP by r._id ) rw LEFT JOIN _user_info u ON rw._id = u._id)";
        	break;
        	
        case UriCodes.ROSTER_REQUESTS:
        	tableName = "_roster_requests";
        	break;
        
        case UriCodes.GROUPS:
        	tableName = "_groups";
        	break;
        	
        case UriCodes.GROUPS_MEMBER:
        	// Each member row gets the worker id and name, which are null when the user has no
        	// worker row, plus the user's names, account and avatar.
        	tableName = "(SELECT gmw.*, u._id as _user_id, u._real_name, u._nick_name, u._account, u._avatar FROM (SELECT gm.*, w._id as _worker_id, w._name as _worker_name FROM  _groups_member gm LEFT JOIN _workers w ON gm._user_id = w._w_user_id order by _worker_id DESC) gmw LEFT JOIN _user_info u ON gmw._user_id = u._id)";
        	break;
        	
        case UriCodes.CONVERSATIONS:
        	// A union of two halves with matching columns. Single chats (_chat_type 1) take worker
        	// and user columns from _target_id and get NULL group columns. Other chat types take
        	// them from _author_id and take group columns from _groups via _target_id. For
        	// example, a type 1 row with target 42 shows user 42, while a type 2 row with author 7
        	// and target 99 shows user 7 and group 99.
        	tableName = "(SELECT *, NULL as _group_id, NULL as _group_name, NULL as _group_type, NULL as _group_logo FROM (SELECT u._id as _user_id, u._real_name, u._nick_name, u._account, u._avatar , rcw.* FROM ((SELECT rc.*, w._id as _worker_id, w._name as _worker_name FROM _recent_contacts rc LEFT JOIN _workers w ON rc._target_id = w._w_user_id WHERE rc._chat_type = 1 GROUP by rc._id ) rcw LEFT JOIN _user_info u ON rcw._target_id = u._id)) UNION SELECT rcw.*, g._id as _group_id, g._group_name, g._group_type, g._group_logo FROM (SELECT u._id as _user_id, u._real_name, u._nick_name, u._account, u._avatar , rcw.* FROM ((SELECT rc.*, w._id as _worker_id, w._name as _worker_name FROM _recent_contacts rc LEFT JOIN _workers w ON rc._author_id = w._w_user_id WHERE rc._chat_type != 1 GROUP by rc._id ) rcw LEFT JOIN _user_info u ON rcw._author_id = u._id)) rcw LEFT JOIN _groups g ON rcw._target_id = g._id )";
        	break;
        	
        case UriCodes.RECENT_CONTACTS:
        	tableName = "_recent_contacts";
        	break;
        
        case UriCodes.MESSAGES_INSTANT:
        	// GROUP BY m._id keeps one row per message, with the author's worker name and user
        	// info attached.
        	tableName = "(SELECT mw.*, u._id as _user_id, u._real_name, u._nick_name, u._account, u._avatar FROM ((SELECT m.*, w._id as _worker_id, w._name as _worker_name FROM _messages m LEFT JOIN _workers w ON m._author_id = w._w_user_id GROUP by m._id ) mw LEFT JOIN _user_info u ON mw._author_id = u._id))";
        	break;
        	
        case UriCodes.MESSAGES_HISTORY:
        	// Keeps every history id; _stamp is null when the message row is absent.
        	tableName = "(SELECT hs.*, m._stamp FROM _msg_id_history hs LEFT JOIN  _messages m ON hs._id = m._id)";
        	break;
        
        case UriCodes.MESSAGE_IDS_HISTORY:
        	tableName = "_msg_id_history";
        	break;
        	
        case UriCodes.TIME_STAMP:
        	tableName = "_time_stamp";
        	break;
        	
        case UriCodes.ROSTERS_GROUP:
        	tableName = "_rosters_group";
        	break;
        	
        case UriCodes.ROSTER_REQUEST_NOTICE:
        	// Grouping by _target_user_id with max(_stamp) gives one row per target user; in
        	// SQLite, the other bare columns come from the row that holds that maximum stamp.
        	tableName = "(SELECT rrw.*, u._id as _user_id, u._avatar , u._account, u._real_name, u._nick_name, u._account FROM  (SELECT rr._id,rr._target_user_id,rr._from_user_id,rr._to_user_id,rr._verify_message,rr._remark,rr._group,rr._status,rr._stamp_moisture, rr._direction,max(_stamp) as _stamp,w._id as _worker_id, w._name as _worker_name FROM  _roster_requests rr LEFT JOIN _workers w ON rr._target_user_id = w._w_user_id GROUP by rr._target_user_id )rrw LEFT JOIN _user_info u ON rrw._target_user_id = u._id)";
        	break;
        	
        case UriCodes.MESSAGES:
        	tableName = "_messages";
        	break;
        	
        case UriCodes.WAVE:
        	tableName = "_wave";
        	break;
        	
        case UriCodes.WAVE_USERINFO:
        	// _u_w_r gives one row per user with worker name and roster remark (the brackets are
        	// SQLite identifier quoting) and is joined on the wave's _author_id; waves with an
        	// unknown author keep null user columns.
        	tableName = "(select * from _wave left join(SELECT _u_w.*, _rosters.[_remark] FROM (SELECT _user_info.*, _workers.[_name] AS _worker_name FROM _user_info LEFT JOIN _workers ON _user_info.[_id] = _workers.[_w_user_id] GROUP BY _user_info.[_id]) _u_w   LEFT JOIN _rosters ON _u_w.[_id] = _rosters.[_user_id] GROUP BY _u_w.[_id]) _u_w_r on _wave.[_author_id] = _u_w_r._id)";
        	break;
        	
        case UriCodes.COMMENT:
        	tableName = "_wave_comment";
        	break;
        	
        case UriCodes.COMMENT_USERINFO:
        	// Uses the same per-user subquery, joined on the comment's _from_passport_id.
        	tableName = "(select * from _wave_comment left join (SELECT _u_w.*, _rosters.[_remark] FROM (SELECT _user_info.*, _workers.[_name] AS _worker_name FROM _user_info LEFT JOIN _workers ON _user_info.[_id] = _workers.[_w_user_id] GROUP BY _user_info.[_id]) _u_w   LEFT JOIN _rosters ON _u_w.[_id] = _rosters.[_user_id] GROUP BY _u_w.[_id]) _u_w_r on _wave_comment.[_from_passport_id] = _u_w_r._id)";
        	break;
        
        case UriCodes.NOTIFICATION_INFO:
        	// Notifications are matched to comments by _notification_id = _comment_id and then to
        	// waves by _wave_id; the left joins keep notifications that have no matching comment
        	// or wave.
        	tableName = "(select * from (select * from _notification left join (select * from _wave_comment left join (SELECT _u_w.*, _rosters.[_remark] FROM (SELECT _user_info.*, _workers.[_name] AS _worker_name FROM _user_info LEFT JOIN _workers ON _user_info.[_id] = _workers.[_w_user_id] GROUP BY _user_info.[_id]) _u_w   LEFT JOIN _rosters ON _u_w.[_id] = _rosters.[_user_id] GROUP BY _u_w.[_id]) _u_w_r on _wave_comment.[_from_passport_id] = _u_w_r._id) _cminfo on _notification.[_notification_id] = _cminfo.[_comment_id]) _notify left join _wave on _notify.[_wave_id] = _wave.[_wave_id])";
        	break;
        	
        case UriCodes.NOTIFICATION:
        	tableName = "_notification";
        	break;
        	
        case UriCodes.USERINFO_WORKERNAME_ROSTERNAME:
        	// The per-user subquery that the wave, comment and notification views embed, exposed
        	// on its own.
        	tableName = "(SELECT _u_w.*, _rosters.[_remark] FROM (SELECT _user_info.*, _workers.[_name] AS _worker_name FROM _user_info LEFT JOIN _workers ON _user_info.[_id] = _workers.[_w_user_id] GROUP BY _user_info.[_id]) _u_w   LEFT JOIN _rosters ON _u_w.[_id] = _rosters.[_user_id] GROUP BY _u_w.[_id])";
        	break;
		}

		return tableName;
	}
	
	@Override
	protected void initUriMatcher() {
		// Base registrations are made first, then the chat paths are added under packageName with
		// the codes that getTableName handles.
		super.initUriMatcher();

		// RAW_SQL_PATH gets no entry here because query handles that URI before any matching.
		uriMatcher.addURI(packageName, ChatUris.USERS_INFO_PATH,
				UriCodes.USER_INFO);
		uriMatcher.addURI(packageName, ChatUris.CORPS_PATH, UriCodes.CORPS);
		uriMatcher.addURI(packageName, ChatUris.DEPTS_PATH, UriCodes.DEPARTMENTS);
		uriMatcher.addURI(packageName, ChatUris.WORKERS_PATH, UriCodes.WORKERS);
		uriMatcher.addURI(packageName, ChatUris.WORKER_USER_PATH, UriCodes.WORKERS_USER);
		uriMatcher.addURI(packageName, ChatUris.ROSTERS_PATH, UriCodes.ROSTERS);
		uriMatcher.addURI(packageName, ChatUris.ROSTER_REQUEST_PATH, UriCodes.ROSTER_REQUESTS);
		uriMatcher.addURI(packageName, ChatUris.GROUPS_PATH, UriCodes.GROUPS);
		uriMatcher.addURI(packageName, ChatUris.GROUPS_MEMBER_PATH, UriCodes.GROUPS_MEMBER);
		uriMatcher.addURI(packageName, ChatUris.CONVERSATIONS_PATH, UriCodes.CONVERSATIONS);
		uriMatcher.addURI(packageName, ChatUris.RECENT_CONTACTS_PATH, UriCodes.RECENT_CONTACTS);
		uriMatcher.addURI(packageName, ChatUris.MESSAGES_INSTANT_PATH, UriCodes.MESSAGES_INSTANT);
		uriMatcher.addURI(packageName, ChatUris.MESSAGES_HISTORY_PATH, UriCodes.MESSAGES_HISTORY);
		uriMatcher.addURI(packageName, ChatUris.MESSAGE_IDS_HISTORY_PATH, UriCodes.MESSAGE_IDS_HISTORY);
		uriMatcher.addURI(packageName, ChatUris.TIME_STAMP_PATH, UriCodes.TIME_STAMP);
		uriMatcher.addURI(packageName, ChatUris.ROSTERS_GROUP_PATH, UriCodes.ROSTERS_GROUP);
		uriMatcher.addURI(packageName, ChatUris.ROSTER_REQUEST_NOTICE_PATH, UriCodes.ROSTER_REQUEST_NOTICE);
		uriMatcher.addURI(packageName, ChatUris.MESSAGES_PATH, UriCodes.MESSAGES);
		uriMatcher.addURI(packageName, ChatUris.WAVE_PATH, UriCodes.WAVE);
		uriMatcher.addURI(packageName, ChatUris.WAVE_USERINFO_PATH, UriCodes.WAVE_USERINFO);
		uriMatcher.addURI(packageName, ChatUris.COMMENT_PATH, UriCodes.COMMENT);
		uriMatcher.addURI(packageName, ChatUris.COMMENT_USERINFO_PATH, UriCodes.COMMENT_USERINFO);
		uriMatcher.addURI(packageName, ChatUris.NOTIFICATION_INFO_PATH, UriCodes.NOTIFICATION_INFO);
		uriMatcher.addURI(packageName, ChatUris.NOTIFICATION_PATH, UriCodes.NOTIFICATION);
		uriMatcher.addURI(packageName, ChatUris.USERINFO_WORKERNAME_ROSTERNAME_PATH, UriCodes.USERINFO_WORKERNAME_ROSTERNAME);
	}
}
