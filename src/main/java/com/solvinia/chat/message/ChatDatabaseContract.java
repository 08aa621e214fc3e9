/*
 * Defines the chat database's schema as string constants: a version number, one interface of
 * column names per table, and a Tables class with table names and SQL views. Each view is a
 * parenthesized SELECT that joins a base table to _workers and _user_info, so callers can put it
 * wherever a table name goes in a FROM clause. Readers such as ChatMessage.fromCursor and
 * UserInfo.readFromCursor look columns up by these names, so each string here must match the alias
 * produced by the view being queried.
 */
package com.solvinia.chat.message;

import com.solvinia.android.database.DbConfig;

public class ChatDatabaseContract extends DbConfig {

	public static final int VERSION = 6;
	
    public interface StampColumns {
    	String STAMP_NAME = "_stamp_name";
    	String STAMP_TIME = "_stamp_time";
    }
    
    public interface UserInfoColumns {
    	String ID = "_id";
    	String REAL_NAME = "_real_name";
    	String NICK_NAME = "_nick_name";
    	String ACCOUNT = "_account";
    	String AVATAR = "_avatar";
    	String SIGNATURE = "_signature";
    	String EMAIL = "_email";
    	String MOBILE = "_mobile";
    	String GENDER = "_gender";
    	String LOCATION = "_location";
    	String BIRTHDAY = "_birthday";
    	String UPDATE_STAMP_CAMEL = "_updateStamp";
    }
    
    public interface CorpColumns {
        String ID = "_id";
        String STATUS = "_status";
        String FULL_NAME = "_full_name";
        String SHORT_NAME = "_short_name";
        String LOGO_FILE_PATH = "_logo_file_path";
        String HOME_PAGE = "_home_page";
        String LOCATION = "_location";
        String ADDRESS = "_address";
        String MAX_EMPLOYEES_ALLOW = "_max_employees_allow";
        String OWNER_ID = "_owner_id";
        String UPDATE_STAMP = "_update_stamp";
        String TREE_REQUEST = "_tree_request";
        String CORP_TYPE = "_corp_type";
    }
    
    public interface DepartmentColumns {
        String ID = "_id";
        String STATUS = "_status";
        String DEPART_NAME = "_depart_name";
        String CORP_ID = "_corp_id";
        String PARENT_DEP_ID = "_parent_dep_id";
        String UPDATE_STAMP = "_update_stamp";
        String D_PINYIN = "_d_pinyin";
    }

    public interface WorkerColumns {
        String ID = "_id";
        String NAME = "_name";
        String PINYIN = "_pinyin";
        String STATUS = "_status";
        String CORP_ID = "_corp_id";
        String PARENT_DEP_IDS = "_parent_dep_ids";
        String PERMISSION = "_permission";
        String MOBILE = "_mobile";
        String POST = "_post";
        String TEL = "_tel";
        String W_USER_ID = "_w_user_id";
        String USER_ACCOUNT = "_user_account";
        String UPDATE_STAMP = "_update_stamp";
    }
    
    public interface RosterColumns {
        String ID = "_id";
        String REMARK = "_remark";
        String GROUP = "_group";
        String USER_ID = "_user_id";
        String UPDATES_STAMP = "_updates_tamp";
    }
    
    /**
     * This interface inherits two interfaces. A name declared in both would make an unqualified
     * reference ambiguous, which is why the user id and stamp fields are declared here again with
     * the same strings.
     */
    public interface RosterUserColumns extends RosterColumns, WorkerUserColumns  {
        String USER_ID = "_user_id";
        String UPDATES_STAMP = "_updates_tamp";
    }
    
    public interface RosterRequestColumns {
    	String ID = "_id";
    	String TARGET_USER_ID = "_target_user_id";
    	String FROM_USER_ID = "_from_user_id";
    	String TO_USER_ID = "_to_user_id";
    	String VERIFY_MESSAGE = "_verify_message";
    	String REMARK = "_remark";
    	String GROUP = "_group";
    	String STATUS = "_status";
    	String STAMP = "_stamp";
    	String STAMP_MOISTURE = "_stamp_moisture";
    	String DIRECTION = "_direction";
    }
    
    public interface GroupMemberColumns {
        String ID = "_id";
        String USER_ID = "_user_id";
        String PERMISSION = "_permission";
    }
    
    public interface GroupInfoColumns {
        String ID = "_id";
        String GROUP_NAME = "_group_name";
        String GROUP_LOGO = "_group_logo";
        String GROUP_TYPE = "_group_type";
        String UPDATE_STAMP = "_update_stamp";
    }
    
    /**
     * Adds only an unread count to the message columns. GroupColumns builds on this to add a group
     * id, name and logo.
     */
    public interface UnreadMessageColumns extends MessageColumns {
    	String UNREAD_COUNT = "_unread_count";
    }
    
    public interface GroupColumns extends UnreadMessageColumns {
        String GROUP_ID = "_group_id";
        String GROUP_NAME = "_group_name";
        String GROUP_LOGO = "_group_logo";
    }
    
    public interface MessageColumns {
    	String ID = "_id";
    	String TARGET_ID = "_target_id";
    	String CHAT_TYPE = "_chat_type";
    	String TO_ID = "_to";
    	String FROM_ID = "_from";
    	String AUTHOR_ID = "_author_id";
    	String AUTHOR_TERMINAL = "_author_terminal";
    	String STAMP = "_stamp";
    	String DIRECTION = "_direction";
    	String MESSAGE_BUF = "_message_buf";
    }
    
    /**
     * Needs no redeclared fields, because MessageColumns and WorkerUserColumns share no names,
     * unlike the two parents of RosterUserColumns.
     */
    public interface MessageUserColumns extends MessageColumns, WorkerUserColumns {
    }
    
    public interface WorkerUserColumns {
    	String ACCOUNT = "_account";
    	String WORKER_ID = "_worker_id";
    	String WORKER_NAME = "_worker_name";
    	String AVATAR = "_avatar";
    	String NICK_NAME = "_nick_name";
    	String USER_ID = "_user_id";
    }
    
    public interface OtherChatColumns {
    	String ID = "_id";
    	String OTHER_ID = "_other_id";
    	String OTHER_TYPE = "_other_type";
    	String DIRECTION = "_direction";
    }
    
    public interface IdNameColumns {
    	String ID = "_id";
    	String NAME = "_name";
    }
    
    public static class Tables extends DbSchema {
    	public static final String timeStampTable = "_time_stamp";
    	public static final String userInfoTable = "_user_info";
    	public static final String corpsTable = "_corps";
    	public static final String departmentsTable = "_departments";
    	public static final String workersTable = "_workers";
    	/**
    	 * Every worker appears, with _user_id, _avatar and _account from the matching _user_info
    	 * row, or NULL when _w_user_id finds none. DISTINCT drops duplicate rows.
    	 */
    	public static final String workersView = "(SELECT  DISTINCT u._id as _user_id, w.*, u._avatar, u._account from _workers w " +
    			                                     "LEFT JOIN _user_info u ON w._w_user_id = u._id)";
    	public static final String rostersTable = "_rosters";
    	public static final String rosterRequestsTable = "_roster_requests";
    	public static final String groupsTable = "_groups";
    	public static final String groupsMemberTable = "_groups_member";
    	public static final String recentContactsTable = "_recent_contacts";
    	public static final String messagesTable = "_messages";
    	public static final String msgIdHistoryTable = "_msg_id_history";
    	public static final String rostersGroupTable = "_rosters_group";
    	/**
    	 * The inner GROUP BY r._id keeps one row per roster entry even when several workers share
    	 * that user id, so the worker columns come from one of them. Rosters are matched on their
    	 * own _id against both _workers._w_user_id and _user_info._id.
    	 */
    	public static final String rostersView = "(SELECT rw.*, u._id as _user_id, u._real_name, u._nick_name, u._account, u._avatar FROM( " +
    			                                     "SELECT r.*, w._id as _worker_id, w._name as _worker_name FROM  _rosters r LEFT JOIN _workers w ON r._id = w._w_user_id GROUP by r._id " +
    			                                     ") rw LEFT JOIN _user_info u ON rw._id = u._id)";    
        /**
         * Starts from _user_info rather than _rosters, so every known user appears once, with a
         * worker name and a roster remark when a match exists. Here rosters are matched on
         * _rosters._user_id. The square brackets are SQLite identifier quoting.
         */
        public static final String rostersUserView = "(SELECT _u_w.*, _rosters.[_remark] FROM "
                + "(SELECT _user_info.*, _workers.[_name] AS _worker_name FROM _user_info "
                + "LEFT JOIN _workers ON _user_info.[_id] = _workers.[_w_user_id] GROUP BY _user_info.[_id]) _u_w  "
                + " LEFT JOIN _rosters ON _u_w.[_id] = _rosters.[_user_id] GROUP BY _u_w.[_id])";
    	/**
    	 * Collapses requests to one row per _target_user_id. Because max(_stamp) is the only
    	 * aggregate, SQLite takes the other bare columns from the row with the largest stamp: two
    	 * requests for user 7 stamped 100 and 250 yield the row stamped 250.
    	 */
    	public static final String rosterRequestsView = "(SELECT rrw.*, u._id as _user_id, u._avatar , u._account, u._real_name, u._nick_name, u._account FROM  " +
    								"(SELECT rr._id,rr._target_user_id,rr._from_user_id,rr._to_user_id,rr._verify_message,rr._remark,rr._group,rr._status,rr._stamp_moisture, " +
    								"rr._direction,max(_stamp) as _stamp,w._id as _worker_id, w._name as _worker_name FROM  _roster_requests rr LEFT JOIN _workers w " +
    								"ON rr._target_user_id = w._w_user_id GROUP by rr._target_user_id )rrw LEFT JOIN _user_info u ON rrw._target_user_id = u._id)";                                
    	/**
    	 * Has no GROUP BY, so a member matching several workers appears once per match. A member
    	 * with no _user_info row gets NULL name, account and avatar columns.
    	 */
    	public static final String groupsMemberView = "(SELECT gmw.*, u._id as _user_id, u._real_name, u._nick_name, u._account, u._avatar FROM " +
    				                                    "(SELECT gm.*, w._id as _worker_id, w._name as _worker_name FROM  _groups_member gm " +
    				                                    "LEFT JOIN _workers w ON gm._user_id = w._w_user_id order by _worker_id DESC) gmw " +
    				                                    "LEFT JOIN _user_info u ON gmw._user_id = u._id)";
    	 /**
    	  * Keeps one row per message through GROUP BY m._id. Both the worker and the user are
    	  * matched on _author_id. ChatMessage.fromCursor reads the resulting _user_id to tell
    	  * whether the author has a _user_info row.
    	  */
    	 public static final String messagesView = "(SELECT mw.*, u._id as _user_id, u._real_name, u._nick_name, u._account, u._avatar " +
    	                                                "FROM ((SELECT m.*, w._id as _worker_id, " +
    	                                                "w._name as _worker_name " +
    	                                                "FROM _messages m LEFT JOIN _workers w ON m._author_id = w._w_user_id GROUP by m._id " +
    	                                                                          ") mw LEFT JOIN _user_info u ON mw._author_id = u._id))";
    	 
    	 /**
    	  * Selects recent contacts whose _chat_type equals 1, with user and worker data matched on
    	  * _target_id. It is used only inside recentContactsView.
    	  */
    	 private static final String recentFriendsView = "(SELECT u._id as _user_id, u._real_name, u._nick_name, u._account, u._avatar , rcw.* " +
		                                        "FROM ((SELECT rc.*, w._id as _worker_id, " +
		                                        "w._name as _worker_name " + 
		                                        "FROM _recent_contacts rc LEFT JOIN _workers w ON rc._target_id = w._w_user_id WHERE rc._chat_type = 1 GROUP by rc._id " +
		                                                                  ") rcw LEFT JOIN _user_info u ON rcw._target_id = u._id))";
    	 
    	 /**
    	  * Selects recent contacts with any other _chat_type, with user and worker data matched on
    	  * _author_id instead. recentContactsView then joins rcw._target_id to _groups.
    	  */
    	 private static final String recentGroupsView = "(SELECT u._id as _user_id, u._real_name, u._nick_name, u._account, u._avatar , rcw.* " +
    	 										"FROM ((SELECT rc.*, w._id as _worker_id, " +
    	 										"w._name as _worker_name " + 
    	 										"FROM _recent_contacts rc LEFT JOIN _workers w ON rc._author_id = w._w_user_id WHERE rc._chat_type != 1 GROUP by rc._id " +
    	 				                                                  ") rcw LEFT JOIN _user_info u ON rcw._author_id = u._id))";

     	 /**
     	  * UNION matches columns by position, so the first branch pads four NULL group columns to
     	  * line up with the g columns in the second branch. Both subviews list the user columns
     	  * before rc.*, which keeps the remaining columns aligned. UNION also removes rows that
     	  * are identical in every column.
     	  */
     	 public static final String recentContactsView = "(SELECT *, NULL as _group_id, NULL as _group_name, NULL as _group_type, NULL as _group_logo FROM " + recentFriendsView +
    	                                                  " UNION " +
    	                                                  "SELECT rcw.*, g._id as _group_id, g._group_name, g._group_type, g._group_logo FROM " + recentGroupsView + " rcw " +
    	 												  "LEFT JOIN _groups g ON rcw._target_id = g._id )";
    	
    	 /**
    	  * Gives each history row the _stamp of the message that shares its _id, or NULL when no
    	  * such message is stored.
    	  */
    	 public static final String msgIdHistoryView = "(SELECT hs.*, m._stamp FROM" +
    	    			 							" _msg_id_history hs LEFT JOIN  " +
    			 									 "_messages m ON hs._id = m._id)";
    }
    
    
}
