/*
 * Queues one write on DatabaseTaskExecutor, where opType selects insert, update, replace, delete
 * or insert-if-absent. Update, delete and insert-if-absent use selection and selectionArgs; insert
 * and replace ignore them. After the operation runs, each given URI is notified. enqueue is the
 * only entry point, because the constructor is private.
 */
package com.solvinia.circle.db.batch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.database.DatabaseTaskExecutor;
import com.solvinia.android.database.DatabaseTaskExecutor.Task;
import com.solvinia.android.util.AppContextHolder;

import java.util.List;

public class WriteTask extends Task {
	
	/**
	 * Operation codes checked by executeOp's switch.
	 */
	public static final int OP_INSERT = 0;
	public static final int OP_UPDATE = 1;
	public static final int OP_REPLACE = 2;
	public static final int OP_DELETE = 3;
	public static final int OP_INSERT_IF_ABSENT = 4;

	public static void enqueue(String selection, String[] selectionArgs, String tableName, ContentValues values,
			int opType, List<Uri> notifyUris){
		WriteTask task = new WriteTask(selection, selectionArgs, tableName, values, opType, notifyUris);
		DatabaseTaskExecutor.getInstance().execute(task);
	}
	
	private String selection;
	private String[] selectionArgs;
	private String tableName;
	private ContentValues values;
	private int opType;
	private List<Uri> notifyUris;
	
	private WriteTask(String selection, String[] selectionArgs, String tableName, ContentValues values, int opType, 
			List<Uri> notifyUris){
		super();
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.tableName = tableName;
		this.values = values;
		this.opType = opType;
		this.notifyUris = notifyUris;
	}
	
	@Override
	protected boolean doInBackground() throws Exception {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		doInTransaction(db);
		return false;
	}

	@Override
	public boolean doInTransaction(SQLiteDatabase db) throws Exception {
		executeOp(db, opType, tableName, values);
		return false;
	}
	
	/**
	 * When it returns early for missing values, no notification is sent either. An opType outside
	 * the five codes writes nothing but still notifies.
	 */
	private void executeOp(SQLiteDatabase db, int opType, String tableName, ContentValues values) throws Exception{
		// only a delete can run without values
		if(values == null && opType != OP_DELETE)
			return;
		switch(opType){
		case OP_INSERT:
			db.insert(tableName, null, values);
			break;
		case OP_UPDATE:
			db.update(tableName, values, selection, selectionArgs);
			break;
		case OP_REPLACE:
			db.replace(tableName, null, values);
			break;
		case OP_DELETE:
			db.delete(tableName, selection, selectionArgs);
			break;
		case OP_INSERT_IF_ABSENT:
			// Queries all columns only to test whether any row matches. For example, the selection
			// "_id=?" with ["5"] and no such row inserts the values. The cursor is closed in both
			// outcomes.
			Cursor cur = db.query(tableName, null, selection, selectionArgs, null, null, null);
			if(cur == null || !cur.moveToFirst()){
				db.insert(tableName, null, values);
			}
			if(cur != null)cur.close();
			break;
		}
		// Sent after every operation that gets this far, even when no row was affected.
		if(notifyUris != null){
			for (Uri uri : notifyUris) {
				AppContextHolder.getContentResolver().notifyChange(uri, null);
			}
		}
	}
}
