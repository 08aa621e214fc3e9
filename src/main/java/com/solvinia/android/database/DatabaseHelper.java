/*
 * Wraps SQLite for one database per user, held as a process-wide instance. getInstance opens the
 * current user's file on demand once the session is authenticated, release hands the close to the
 * database task executor, and the readable and writable getters recover from an open failure by
 * deleting the file and opening it again, so a broken file is replaced by a new empty database.
 * Queries log failures and return null instead of throwing.
 */
package com.solvinia.android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.Logger;

import java.util.Arrays;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static volatile DatabaseHelper instance = null;

	/**
	 * Reads the volatile field once, then checks again under the lock so only one thread opens the
	 * database; while the session is not authenticated it returns null.
	 */
	public static DatabaseHelper getInstance() {
		DatabaseHelper helper = instance;
		if (helper == null) {
			synchronized (DATA_BASE) {
				if (instance == null) {
					if (UserSession.getInstance().isAuthPass()) {
						open(UserSession.getInstance().getUserId());
					}
				}
				helper = instance;
			}
		}
		return helper;
	}

	public static void open(long userId) {
		// The file name comes from the user id, e.g. user 42 opens db_solvinia_42.db, so each user
		// gets a separate database.
		instance = ProcessorRegistry.getInstance().openDatabase(AppContextHolder.getContext(),
				String.format(DbConfig.DB_NAME_FORMAT, String.valueOf(userId)));
	}

	public static void release() {
		synchronized (DATA_BASE) {
			if (instance != null) {
				// Closed on the write thread, after the writes already queued: closed under a batch's
				// transaction, its connection would stay open and keep the file locked.
				final DatabaseHelper closing = instance;
				execute(new Runnable() {
					@Override
					public void run() {
						closing.close();
					}
				});
				// Cleared at once, so the next getInstance opens a new helper even before the
				// queued close has run.
				instance = null;
			}
		}
	}

	private String databaseName;

	@Override
	public String getDatabaseName() {
		return databaseName;
	}

	public DatabaseHelper(Context context, String name) {
		this(context, name, null, DbConfig.DB_VERSION);
	}

	protected DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.databaseName = name;
	}

	/**
	 * Pair with commitTransaction after the writes and endTransaction in a finally block;
	 * endTransaction commits only if commitTransaction was called, otherwise it rolls back.
	 */
	public SQLiteDatabase beginTransaction() {
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		return database;
	}

	public void commitTransaction(SQLiteDatabase sqldb) {
		if (sqldb != null) {
			sqldb.setTransactionSuccessful();
		}
	}

	public void endTransaction(SQLiteDatabase sqldb) {
		if (sqldb != null) {
			sqldb.endTransaction();
		}
	}

	private static final String DATA_BASE = "DataBase";
	private static final String TAG = "DataBase";

	/**
	 * @param sql
	 *            sql
	 */
	public Cursor query(String sql) {
		return query(sql, null);
	}

	/**
	 * @param sql
	 *            sql
	 * @param selectionArgs
	 *            param
	 */
	public Cursor query(String sql, String[] selectionArgs) {
		// Stays null when the query fails, so callers must check for null and close any cursor
		// they do get.
		Cursor cursor = null;
		try {
			cursor = getReadableDatabase().rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (selectionArgs != null) {
					Logger.error(TAG, "query_excetion:" + sql + "," + Arrays.asList(selectionArgs).toString() + " "
							+ e.getMessage());
				} else {
					Logger.error(TAG, "query_excetion:" + sql + ", " + e.getMessage());
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
		return cursor;
	}

	public static void execute(Runnable runnable) {
		DatabaseTaskExecutor.getInstance().execute(runnable);
	}

	// TODO: implements for extend class
	@Override
	public void onCreate(SQLiteDatabase sql_db) {
	}

	// TODO: implements for extend class
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// do not crash
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getWritableDatabase();
		} catch (final Exception e) {
			e.printStackTrace();

			Logger.warn("db", "getWritableDatabase exception. ReCreate DB...");
			AppContextHolder.getContext().deleteDatabase(getDatabaseName());

			// Only one retry: a second failure is thrown to the caller.
			db = super.getWritableDatabase();
		}
		return db;
	}

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getReadableDatabase();
		} catch (final Exception e) {
			e.printStackTrace();

			Logger.warn("db", "getReadableDatabase exception. ReCreate DB...");
			AppContextHolder.getContext().deleteDatabase(getDatabaseName());

			db = super.getReadableDatabase();
		}
		return db;
	}

	@Override
	public void finalize() throws Throwable {
		close();
		// Clears the shared reference only if it still points at this helper, so a newer instance
		// is kept.
		if (instance == this) {
			instance = null;
		}
		super.finalize();
	}
	
	public void deleteDatabase() {
		AppContextHolder.getContext().deleteDatabase(getDatabaseName());
	}
}
