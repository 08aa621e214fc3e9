/*
 * Names the tables and columns for waves, wave comments and notifications, and holds the DDL that
 * creates and drops each table. The DAOs build their where clauses from these column constants, so
 * renaming one changes both the table definition and every query built from it. The join strings
 * are parenthesised subqueries for reading that attach author details to waves, comments and
 * notifications. The create methods use plain CREATE TABLE, while the drops use IF EXISTS, so a
 * drop can run whether or not the table is there.
 */
package com.solvinia.circle.cache;

import android.database.sqlite.SQLiteDatabase;

public class WaveDbSchema {

	public interface WaveColumns {
		String WAVE_ID = "_wave_id";
		String AUTHOR_ID = "_author_id";
		String CREATED_AT = "_created_at";
		String UPDATED_AT = "_updated_at";
		String DELETED_AT = "_deleted_at";
		String WAVE_TYPE = "_wave_type";
		String COMMENT_IDS = "_comment_ids";
		String LIKE_COUNT = "_like_count";
		String YOUR_LIKE_ID = "_your_like_id";
		String COMMENT_COUNT = "_comment_count";
		String IS_SENDED_BY_SYSTEM = "_is_sended_by_system";
		/**
		 * This column has the same name as WaveTables.WAVE_TABLE. One is a column and the other is
		 * a table, which SQLite allows.
		 */
		String WAVE_DATA = "_wave";
	}

	public interface WaveCommentColumns {
		String COMMENT_ID = "_comment_id";
		/**
		 * Same name as WaveColumns.WAVE_ID. NOTIFICATION_JOIN_QUERY relies on this when it matches
		 * _notify.[_wave_id] against _wave.[_wave_id].
		 */
		String WAVE_ID = "_wave_id";
		String FROM_PASSPORT_ID = "_from_passport_id";
		String TO_PASSPORT_ID = "_to_passport_id";
		String CREATED_AT = "_created_at";
		String UPDATED_AT = "_updated_at";
		String DELETED_AT = "_deleted_at";
		String COMMENT_TYPE = "_comment_type";
		String COMMENT = "_comment";
	}

	public interface NotificationColumns {
		String NOTIFICATION_ID = "_notification_id";
		String IS_READED = "_is_readed";
	}

	public interface WaveTables {
		String WAVE_TABLE = "_wave";

		String WAVE_COMMENT_TABLE = "_wave_comment";

		String NOTIFICATION_TABLE = "_notification";

		/**
		 * Left-joins each wave to its author's user row. Each user is grouped to one row that
		 * carries a worker name and a roster remark. A wave with no matching user still appears,
		 * with null user columns.
		 */
		String WAVE_AUTHOR_JOIN_QUERY = "(select * from _wave left join(SELECT _u_w.*, _rosters.[_remark] FROM (SELECT _user_info.*, _workers.[_name] AS _worker_name FROM _user_info LEFT JOIN _workers ON _user_info.[_id] = _workers.[_w_user_id] GROUP BY _user_info.[_id]) _u_w   LEFT JOIN _rosters ON _u_w.[_id] = _rosters.[_user_id] GROUP BY _u_w.[_id]) _u_w_r on _wave.[_author_id] = _u_w_r._id)";

		/**
		 * Uses the same user subquery, joined on the comment's sender id instead of a wave author.
		 */
		String WAVE_COMMENT_JOIN_QUERY = "(select * from _wave_comment left join (SELECT _u_w.*, _rosters.[_remark] FROM (SELECT _user_info.*, _workers.[_name] AS _worker_name FROM _user_info LEFT JOIN _workers ON _user_info.[_id] = _workers.[_w_user_id] GROUP BY _user_info.[_id]) _u_w   LEFT JOIN _rosters ON _u_w.[_id] = _rosters.[_user_id] GROUP BY _u_w.[_id]) _u_w_r on _wave_comment.[_from_passport_id] = _u_w_r._id)";
		/**
		 * Matches each notification to the comment with the same id, then to that comment's wave.
		 * A notification id therefore acts as a comment id in this view.
		 */
		String NOTIFICATION_JOIN_QUERY = "(select * from (select * from _notification left join (select * from _wave_comment left join (SELECT _u_w.*, _rosters.[_remark] FROM (SELECT _user_info.*, _workers.[_name] AS _worker_name FROM _user_info LEFT JOIN _workers ON _user_info.[_id] = _workers.[_w_user_id] GROUP BY _user_info.[_id]) _u_w   LEFT JOIN _rosters ON _u_w.[_id] = _rosters.[_user_id] GROUP BY _u_w.[_id]) _u_w_r on _wave_comment.[_from_passport_id] = _u_w_r._id) _cminfo on _notification.[_notification_id] = _cminfo.[_comment_id]) _notify left join _wave on _notify.[_wave_id] = _wave.[_wave_id])";
	}

	/**
	 * Builds the statement piece by piece, giving CREATE TABLE _wave(_wave_id LONG PRIMARY
	 * KEY,_is_sended_by_system INTEGER,...,_wave TEXT).
	 */
	public static void createWaveTable(SQLiteDatabase database) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(WaveTables.WAVE_TABLE);
		sb.append("(");
		sb.append(WaveColumns.WAVE_ID);
		// In SQLite, LONG gives NUMERIC affinity and is not the INTEGER PRIMARY KEY rowid alias.
		// The column is still the table's unique key.
		sb.append(" LONG");
		sb.append(" PRIMARY KEY,");

		sb.append(WaveColumns.IS_SENDED_BY_SYSTEM);
		sb.append(" INTEGER,");
		sb.append(WaveColumns.AUTHOR_ID);
		sb.append(" LONG,");
		sb.append(WaveColumns.CREATED_AT);
		sb.append(" LONG,");
		sb.append(WaveColumns.UPDATED_AT);
		sb.append(" LONG,");
		sb.append(WaveColumns.DELETED_AT);
		sb.append(" LONG,");
		sb.append(WaveColumns.WAVE_TYPE);
		sb.append(" INTEGER,");
		sb.append(WaveColumns.COMMENT_IDS);
		sb.append(" TEXT,");
		sb.append(WaveColumns.LIKE_COUNT);
		sb.append(" INTEGER,");
		sb.append(WaveColumns.YOUR_LIKE_ID);
		sb.append(" LONG,");
		sb.append(WaveColumns.COMMENT_COUNT);
		sb.append(" INTEGER,");
		sb.append(WaveColumns.WAVE_DATA);
		// The last column has no trailing comma, so adding a column after it means moving the
		// comma.
		sb.append(" TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}

	public static void dropWaveTable(SQLiteDatabase database) {
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE IF EXISTS ");
		sb.append(WaveTables.WAVE_TABLE);
		database.execSQL(sb.toString());
	}

	public static void createWaveCommentTable(SQLiteDatabase database) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(WaveTables.WAVE_COMMENT_TABLE);
		sb.append("(");
		sb.append(WaveCommentColumns.COMMENT_ID);
		// Like the wave table, the comment id is a LONG primary key, so each comment id can appear
		// in only one row.
		sb.append(" LONG");
		sb.append(" PRIMARY KEY,");
		sb.append(WaveCommentColumns.WAVE_ID);
		sb.append(" LONG,");
		sb.append(WaveCommentColumns.FROM_PASSPORT_ID);
		sb.append(" LONG,");
		sb.append(WaveCommentColumns.TO_PASSPORT_ID);
		sb.append(" LONG,");
		sb.append(WaveCommentColumns.CREATED_AT);
		sb.append(" LONG,");
		sb.append(WaveCommentColumns.UPDATED_AT);
		sb.append(" LONG,");
		sb.append(WaveCommentColumns.DELETED_AT);
		sb.append(" LONG,");
		sb.append(WaveCommentColumns.COMMENT_TYPE);
		sb.append(" INTEGER,");
		sb.append(WaveCommentColumns.COMMENT);
		sb.append(" TEXT");
		sb.append(")");
		database.execSQL(sb.toString());
	}

	public static void dropWaveCommentTable(SQLiteDatabase database) {
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE IF EXISTS ");
		sb.append(WaveTables.WAVE_COMMENT_TABLE);
		database.execSQL(sb.toString());
	}

	public static void createNotificationTable(SQLiteDatabase database) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ");
		sb.append(WaveTables.NOTIFICATION_TABLE);
		sb.append("(");
		sb.append(NotificationColumns.NOTIFICATION_ID);
		sb.append(" LONG");
		sb.append(" PRIMARY KEY,");
		sb.append(NotificationColumns.IS_READED);
		// SQLite has no separate boolean storage type. A BOOLEAN column gets NUMERIC affinity.
		sb.append(" BOOLEAN");
		sb.append(")");
		database.execSQL(sb.toString());
	}

	public static void dropNotificationTable(SQLiteDatabase database) {
		StringBuilder sb = new StringBuilder();
		sb.append("DROP TABLE IF EXISTS ");
		sb.append(WaveTables.NOTIFICATION_TABLE);
		database.execSQL(sb.toString());
	}
}
