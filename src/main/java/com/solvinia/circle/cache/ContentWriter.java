/*
 * Sends every cache write through WriteTask.enqueue so that subclasses queue their writes instead
 * of running them on the spot. Each helper fixes one WriteTask operation constant and passes null
 * for any argument that operation does not use, such as the where clause for plain inserts and
 * upserts, or the values for deletes. The urisToNotify list goes to the task unchanged.
 */
package com.solvinia.circle.cache;

import android.content.ContentValues;
import android.net.Uri;

import com.solvinia.circle.db.batch.WriteTask;

import java.util.List;

/**
 * Base for the DAOs. Each helper queues a WriteTask with a mode code: 0 insert, 1 update, 2
 * upsert, 3 delete, 4 insert-if-absent. The codes must stay in step with WriteTask.
 */
public class ContentWriter {

	protected static void insertRow(String table, ContentValues values,
			List<Uri> urisToNotify) {
		WriteTask.enqueue(null, null, table, values, WriteTask.OP_INSERT,
				urisToNotify);
	}

	protected static void updateRows(String table, String where,
			String[] whereArgs, ContentValues values, List<Uri> urisToNotify) {
		WriteTask.enqueue(where, whereArgs, table, values, WriteTask.OP_UPDATE,
				urisToNotify);
	}

	protected static void upsertRow(String table, ContentValues values,
			List<Uri> urisToNotify) {
		WriteTask
				.enqueue(null, null, table, values, WriteTask.OP_REPLACE, urisToNotify);
	}

	protected static void deleteRows(String table, String where,
			String[] whereArgs, List<Uri> urisToNotify) {
		WriteTask.enqueue(where, whereArgs, table, null, WriteTask.OP_DELETE,
				urisToNotify);
	}

	/**
	 * Unlike upsertRow, which passes neither a where clause nor args, this helper hands WriteTask
	 * a where clause and its args together with the values.
	 */
	protected static void insertRowIfAbsent(String table, String where,
			String[] whereArgs, ContentValues values, List<Uri> urisToNotify) {
		WriteTask.enqueue(where, whereArgs, table, values, WriteTask.OP_INSERT_IF_ABSENT,
				urisToNotify);
	}

}
