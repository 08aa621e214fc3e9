/*
 * Queues a background task on DatabaseTaskExecutor that applies a list of updates to one table.
 * Each UpdateItem pairs new column values with a where clause and its arguments. After every item
 * has run, each given URI is notified. Items are created through enqueue, because the constructor
 * is private.
 */
package com.solvinia.circle.db.batch;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.database.DatabaseTaskExecutor;
import com.solvinia.android.database.DatabaseTaskExecutor.Task;
import com.solvinia.android.util.AppContextHolder;

import java.util.List;

public class UpdateBatchTask extends Task {

	public static void enqueue(String tableName, List<UpdateItem> items, List<Uri> notifyUris){
		UpdateBatchTask task = new UpdateBatchTask(tableName, items, notifyUris);
		DatabaseTaskExecutor.getInstance().execute(task);
	}
	
	private String tableName;
	private List<UpdateItem> items;
	private List<Uri> notifyUris;
	
	private UpdateBatchTask(String tableName, List<UpdateItem> items, List<Uri> notifyUris){
		super();
		this.tableName = tableName;
		this.items = items;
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
		// Each item changes only the rows its own clause matches. If nothing matches, nothing is
		// written, because unlike the upsert task this one never inserts. An exception stops the
		// remaining items and the notifications.
		for (UpdateItem item : items) {
			db.update(tableName, item.getValues(), item.getWhereClause(), item.getWhereArgs());
		}
		notifyChanges();
		return false;
	}
	
	/**
	 * A null URI list skips notification; an empty item list still notifies.
	 */
	private void notifyChanges(){
		if(notifyUris != null){
			for (Uri uri : notifyUris) {
				AppContextHolder.getContentResolver().notifyChange(uri, null);
			}
		}
	}
	
	/**
	 * One update: the values to set, plus the clause and arguments that pick the rows.
	 */
	public static class UpdateItem{
		String whereClause;
		String[] whereArgs;
		ContentValues values;
		
		public UpdateItem(String whereClause, String[] whereArgs, ContentValues values){
			this.whereClause = whereClause;
			this.whereArgs = whereArgs;
			this.values = values;
		}

		public String getWhereClause() {
			return whereClause;
		}

		public void setWhereClause(String whereClause) {
			this.whereClause = whereClause;
		}

		public String[] getWhereArgs() {
			return whereArgs;
		}

		public void setWhereArgs(String[] whereArgs) {
			this.whereArgs = whereArgs;
		}

		public ContentValues getValues() {
			return values;
		}

		public void setValues(ContentValues values) {
			this.values = values;
		}
		
		
	}
}
