package com.solvinia.android.database;

import android.database.sqlite.SQLiteDatabase;

import com.solvinia.android.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs database writes one after another on a single background thread, so they never overlap.
 */
public class DatabaseTaskExecutor {

	private static final DatabaseTaskExecutor instance = new DatabaseTaskExecutor();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static DatabaseTaskExecutor getInstance() {
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}

	/**
	 * A write whose doInBackground runs on the executor; doInTransaction holds the statements.
	 */
	public abstract static class Task implements Runnable {

		protected abstract boolean doInBackground() throws Exception;

		public abstract boolean doInTransaction(SQLiteDatabase db) throws Exception;

		@Override
		public void run() {
			try {
				doInBackground();
			} catch (Exception e) {
				Logger.error(getClass().getSimpleName(), "task failed: " + e);
			}
		}
	}
}
