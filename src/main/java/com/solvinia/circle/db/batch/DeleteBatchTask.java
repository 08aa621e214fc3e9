/*
 * Queues a background task on DatabaseTaskExecutor that runs a list of deletes against one table.
 * It then notifies each given content URI so observers can reload. The constructor is private, so
 * enqueue is the only way to create the task. Each DeleteItem carries one where clause with its
 * arguments.
 */
package com.solvinia.circle.db.batch;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.database.DatabaseTaskExecutor;
import com.solvinia.android.database.DatabaseTaskExecutor.Task;
import com.solvinia.android.util.AppContextHolder;

import java.util.List;

public class DeleteBatchTask extends Task {
	
	public static void enqueue(String tableName, List<DeleteItem> items, List<Uri> notifyUris){
		DeleteBatchTask task = new DeleteBatchTask(tableName, items, notifyUris);
		DatabaseTaskExecutor.getInstance().execute(task);
	}
	
	private String tableName;
	private List<DeleteItem> items;
	private List<Uri> notifyUris;
	
	private DeleteBatchTask(String tableName, List<DeleteItem> items, List<Uri> notifyUris){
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
		// Items run in list order. An exception from one delete ends the loop before
		// notifyChanges, and an empty list still sends the notifications.
		for (DeleteItem item : items) {
			db.delete(tableName, item.getWhereClause(), item.getWhereArgs());
		}
		notifyChanges();
		return false;
	}
	
	/**
	 * A null URI list means no notifications are sent.
	 */
	private void notifyChanges(){
		if(notifyUris != null){
			for (Uri uri : notifyUris) {
				AppContextHolder.getContentResolver().notifyChange(uri, null);
			}
		}
	}
	
	/**
	 * One delete condition; the where arguments bind to the clause's placeholders in order.
	 */
	public static class DeleteItem{
		String whereClause;
		String[] whereArgs;
		
		public DeleteItem(String whereClause, String[] whereArgs){
			this.whereClause = whereClause;
			this.whereArgs = whereArgs;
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
	}

}
