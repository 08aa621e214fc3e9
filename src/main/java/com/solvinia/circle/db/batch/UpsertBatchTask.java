/*
 * Queues a background task on DatabaseTaskExecutor that writes a list of rows to one table as
 * upserts. For each item it first tries an update with the item's where clause, and inserts the
 * same values only when no row was changed. After all items have run, each given URI is notified.
 * The private constructor means tasks are created only through enqueue.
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

public class UpsertBatchTask extends Task {

	public static void enqueue(String tableName, List<UpsertItem> items, List<Uri> notifyUris){
		UpsertBatchTask task = new UpsertBatchTask(tableName, items, notifyUris);
		DatabaseTaskExecutor.getInstance().execute(task);
	}
	
	private String tableName;
	private List<UpsertItem> items;
	private List<Uri> notifyUris;
	
	private UpsertBatchTask(String tableName, List<UpsertItem> items, List<Uri> notifyUris){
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
		int count = 0;
		for (UpsertItem item : items) {
			// update returns the number of rows changed. For example, values for wave id 7 with
			// the clause "_wave_id=?" and ["7"] changes 0 rows when no such row exists.
			count = db.update(tableName, item.getValues(), item.getWhereClause(), item.getWhereArgs());
			// no matching row was updated, so insert it
			if(count <= 0){
				// The new row holds only what the values contain, so the column used in the where
				// clause must be among them if the next upsert is to find this row.
				db.insert(tableName, null, item.getValues());
			}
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
	 * One upsert: the values to write, and the clause with its arguments that finds an existing
	 * row.
	 */
	public static class UpsertItem{
		String whereClause;
		String[] whereArgs;
		ContentValues values;
		
		public UpsertItem(String whereClause, String[] whereArgs, ContentValues values){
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
