package com.solvinia.android.database.task;

import android.database.sqlite.SQLiteDatabase;

import com.solvinia.android.util.Logger;

/**
 * A database write that runs on the background executor: run() calls execute(), which opens the
 * database itself; execute(SQLiteDatabase) does the work inside a caller's transaction.
 */
public abstract class Task implements Runnable {

	public abstract boolean execute() throws Exception;

	public abstract boolean execute(SQLiteDatabase database) throws Exception;

	@Override
	public void run() {
		try {
			execute();
		} catch (Exception e) {
			Logger.error(getClass().getSimpleName(), "task failed: " + e);
		}
	}
}
