package com.solvinia.chat.message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.chat.message.ChatDatabaseContract.Tables;
import com.solvinia.circle.cache.WaveDbSchema;

/**
 * The chat database of one account. It holds the tables read and written through ChatUris and the
 * chat processors, plus the circle tables of WaveDbSchema. Processors write with replace, so each
 * table's primary key (or unique columns) decides which row a save overwrites. All data is a cache
 * of the server, so an upgrade drops the tables and creates them again.
 */
public class ChatConnection extends DatabaseHelper {

	private static final String[] TABLES = { Tables.timeStampTable, Tables.userInfoTable, Tables.corpsTable,
			Tables.departmentsTable, Tables.workersTable, Tables.rostersTable, Tables.rosterRequestsTable,
			Tables.groupsTable, Tables.groupsMemberTable, Tables.recentContactsTable, Tables.messagesTable,
			Tables.msgIdHistoryTable, Tables.rostersGroupTable };

	public ChatConnection(Context context, String name) {
		super(context, name, null, ChatDatabaseContract.VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Tables.timeStampTable + " ("
				+ "_stamp_name TEXT PRIMARY KEY, "
				+ "_stamp_time INTEGER)");

		db.execSQL("CREATE TABLE " + Tables.userInfoTable + " ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "_real_name TEXT, "
				+ "_nick_name TEXT, "
				+ "_account TEXT, "
				+ "_avatar TEXT, "
				+ "_signature TEXT, "
				+ "_email TEXT, "
				+ "_mobile TEXT, "
				+ "_gender INTEGER, "
				+ "_location TEXT, "
				+ "_birthday TEXT, "
				+ "_updateStamp INTEGER)");

		db.execSQL("CREATE TABLE " + Tables.corpsTable + " ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "_status INTEGER, "
				+ "_full_name TEXT, "
				+ "_short_name TEXT, "
				+ "_logo_file_path TEXT, "
				+ "_home_page TEXT, "
				+ "_location TEXT, "
				+ "_address TEXT, "
				+ "_max_employees_allow INTEGER, "
				+ "_owner_id INTEGER, "
				+ "_update_stamp INTEGER, "
				+ "_tree_request INTEGER, "
				+ "_corp_type INTEGER)");

		db.execSQL("CREATE TABLE " + Tables.departmentsTable + " ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "_status INTEGER, "
				+ "_depart_name TEXT, "
				+ "_corp_id INTEGER, "
				+ "_parent_dep_id INTEGER, "
				+ "_update_stamp INTEGER, "
				+ "_d_pinyin TEXT)");

		db.execSQL("CREATE TABLE " + Tables.workersTable + " ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "_name TEXT, "
				+ "_pinyin TEXT, "
				+ "_status INTEGER, "
				+ "_corp_id INTEGER, "
				+ "_parent_dep_ids TEXT, "
				+ "_permission INTEGER, "
				+ "_mobile TEXT, "
				+ "_post TEXT, "
				+ "_tel TEXT, "
				+ "_w_user_id INTEGER, "
				+ "_user_account TEXT, "
				+ "_update_stamp INTEGER)");

		// _id is the roster user's id.
		db.execSQL("CREATE TABLE " + Tables.rostersTable + " ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "_user_id INTEGER, "
				+ "_remark TEXT, "
				+ "_group TEXT, "
				+ "_updates_tamp INTEGER)");

		db.execSQL("CREATE TABLE " + Tables.rosterRequestsTable + " ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "_target_user_id INTEGER, "
				+ "_from_user_id INTEGER, "
				+ "_to_user_id INTEGER, "
				+ "_verify_message TEXT, "
				+ "_remark TEXT, "
				+ "_group TEXT, "
				+ "_status INTEGER, "
				+ "_stamp INTEGER, "
				+ "_stamp_moisture INTEGER, "
				+ "_direction INTEGER)");

		db.execSQL("CREATE TABLE " + Tables.groupsTable + " ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "_group_name TEXT, "
				+ "_group_logo TEXT, "
				+ "_group_type INTEGER, "
				+ "_update_stamp INTEGER)");

		// _id is the group id, so a member row is keyed by group and user together.
		db.execSQL("CREATE TABLE " + Tables.groupsMemberTable + " ("
				+ "_id INTEGER NOT NULL, "
				+ "_user_id INTEGER NOT NULL, "
				+ "_permission INTEGER, "
				+ "PRIMARY KEY (_id, _user_id))");

		// One row per chat target: a newer last message replaces the older row.
		db.execSQL("CREATE TABLE " + Tables.recentContactsTable + " ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "_target_id INTEGER, "
				+ "_chat_type INTEGER, "
				+ "_to INTEGER, "
				+ "_from INTEGER, "
				+ "_author_id INTEGER, "
				+ "_author_terminal INTEGER, "
				+ "_stamp INTEGER, "
				+ "_direction INTEGER, "
				+ "_message_buf TEXT, "
				+ "_unread_count INTEGER DEFAULT 0, "
				+ "UNIQUE (_target_id, _chat_type))");

		db.execSQL("CREATE TABLE " + Tables.messagesTable + " ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "_target_id INTEGER, "
				+ "_chat_type INTEGER, "
				+ "_to INTEGER, "
				+ "_from INTEGER, "
				+ "_author_id INTEGER, "
				+ "_author_terminal INTEGER, "
				+ "_stamp INTEGER, "
				+ "_direction INTEGER, "
				+ "_message_buf TEXT)");

		// _id is the message id.
		db.execSQL("CREATE TABLE " + Tables.msgIdHistoryTable + " ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "_other_id INTEGER, "
				+ "_other_type INTEGER, "
				+ "_direction INTEGER)");

		db.execSQL("CREATE TABLE " + Tables.rostersGroupTable + " ("
				+ "_id INTEGER PRIMARY KEY, "
				+ "_name TEXT UNIQUE)");

		WaveDbSchema.createWaveTable(db);
		WaveDbSchema.createWaveCommentTable(db);
		WaveDbSchema.createNotificationTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		WaveDbSchema.dropWaveTable(db);
		WaveDbSchema.dropWaveCommentTable(db);
		WaveDbSchema.dropNotificationTable(db);
		onCreate(db);
	}
}
