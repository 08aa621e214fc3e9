/*
 * Runs one database command for a single bean against the table of the DAO found through
 * ProcessorRegistry: insert, update, replace-save, delete or insert-if-absent. The DAO is then
 * notified through writeBatch with the command code. Constructors set the bean, an optional where
 * clause with args, the processor class and the command, with CMD_SAVE as the default. execute()
 * uses the writable database directly, while execute(database) lets SaveBatchTask run it as
 * nextTask inside its transaction.
 */
package com.solvinia.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.auth.ServerBean;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.database.task.Task;
import com.solvinia.android.util.Logger;

import java.util.Arrays;

/**
 * 对单个bean执行的database操作.
 */
public class SaveBeanTask<E extends ServerBean> extends Task {
	/**
	 * Command codes; all fit in a byte, which writeBatch needs.
	 */
	public static final int CMD_INSERT = 0;
	public static final int CMD_UPDATE = 1;
	public static final int CMD_SAVE = 2;
	public static final int CMD_DELETE = 3;
	public static final int CMD_INSERT_IF_ABSENT = 4;

	private static final String TAG = "ContentValuesSaveExecuteRobin";
	private static final boolean DEBUG = false;
	private int cmd;
	private E bean;

	// update, delete, query 的条件
	private String where;
	private String[] whereArgs;
	private Class<Commands> processorClass;

	public SaveBeanTask(E bean, Class<Commands> processorClass) {
		this(bean, processorClass, CMD_SAVE);
	}

	public SaveBeanTask(E bean, Class<Commands> processorClass, int cmd) {
		this.bean = bean;
		this.processorClass = processorClass;
		this.cmd = cmd;
	}

	public SaveBeanTask(String where, String[] whereArgs, Class<Commands> processorClass, int cmd) {
		this(null, where, whereArgs, processorClass, cmd);
	}

	public SaveBeanTask(E bean, String where, String[] whereArgs, Class<Commands> processorClass, int cmd) {
		this.bean = bean;
		this.processorClass = processorClass;
		this.where = where;
		this.whereArgs = whereArgs;
		this.cmd = cmd;
	}

	@Override
	public boolean execute() throws Exception {
		execute(DatabaseHelper.getInstance().getWritableDatabase());
		// Returns true even when no processor was found, unlike execute(database), which then
		// returns false.
		return true;
	}

	@Override
	public boolean execute(SQLiteDatabase database) throws Exception {

		final BeanDao c = (BeanDao) ProcessorRegistry.getOrCreateProcessor(processorClass);
		boolean ok = false;
		if (c == null) {
			Logger.w(TAG, "no processor obj.");
		} else {
			applyCommand(database, cmd, bean, c);
			// The DAO is notified whenever a processor exists, even if applyCommand skipped the
			// write.
			c.writeBatch((byte) cmd, bean, null);
			ok = true;
		}
		return ok;
	}

	private void applyCommand(SQLiteDatabase database, int cmd, E bean, BeanDao<E> c) throws Exception {
		String tn = c.getTableName();
		ContentValues values = null;
		if (this.bean != null) {
			values = c.toContentValues(this.bean);
		}
		// Only delete runs without values, since it needs just where and whereArgs; every other
		// command is skipped when the bean maps to null.
		if (values != null || cmd==CMD_DELETE) {
			switch (cmd) {
				case CMD_INSERT:

					database.insert(tn, null, values);
					break;
				case CMD_UPDATE:
					long update = database.update(tn, values, where, whereArgs);
					break;
				case CMD_SAVE:
					// saveBean maps the bean again and writes with replace, not with the values
					// computed above.
					c.saveBean(bean, database);
					break;
				case CMD_DELETE:
					long del = database.delete(tn, where, whereArgs);
					break;
				case CMD_INSERT_IF_ABSENT:
					// Any row matching where and whereArgs counts as present; the insert runs only
					// when the cursor is null or empty.
					Cursor cursor = database.query(tn, null, where, whereArgs, null, null, null);
					if (cursor == null || !cursor.moveToFirst()) {
						database.insert(tn, null, values);
					} else {
						Logger.i(TAG, "ignore, for : " + where + Arrays.toString(whereArgs));
					}
					if (cursor != null) {
						// The cursor is closed on both branches once the check is done.
						cursor.close();
					}
					break;
				default:
					break;
			}
		} else
			Logger.d(TAG, "skip:" + this.bean.toString());

	}


}
