/*
 * Writes a collection of beans through the DAO that ProcessorRegistry returns for processorClass.
 * The writes share one transaction with an optional follow-up task, and the DAO is then told
 * through writeBatch. execute() owns the transaction, while execute(database) only loops saveBean
 * and leaves transaction handling to its caller.
 */
package com.solvinia.android.db;

import android.database.sqlite.SQLiteDatabase;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.auth.ServerBean;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.database.task.Task;
import com.solvinia.android.util.Logger;

import java.util.Collection;

public class SaveBatchTask<E extends ServerBean> extends Task {

	private static final String TAG = "ContentValuesSaveExecuteRobin";
	private static final boolean DEBUG = false;
	private byte cmd;
	private Collection<E> beans;
	private Task nextTask;
	private Class<Commands> processorClass;

	public SaveBatchTask(byte cmd, Collection<E> beans, Class<Commands> processorClass, Task nextTask) {
		this.cmd = cmd;
		this.beans = beans;
		this.processorClass = processorClass;
		this.nextTask = nextTask;
	}

	@Override
	public boolean execute() throws Exception {
		final BeanDao dao = (BeanDao) ProcessorRegistry.getOrCreateProcessor(processorClass);
		// With no DAO, or with a null or empty collection, nothing is written and writeBatch is
		// not called.
		if (dao == null) {
			Logger.w(TAG, "no processor obj.");
		} else if (beans == null || beans.isEmpty()) {
			Logger.w(TAG, "objList null or Empty. cmd:" + cmd);
		} else {
			SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
			// All saves and nextTask share one transaction. Any exception is printed, rolls all
			// of them back and is passed on to the caller.
			database.beginTransaction();
			try {
				execute(database);
				if (nextTask != null) {
					// The follow-up task gets the same database handle, so its writes commit or
					// roll back with the batch.
					nextTask.execute(database);
				}
				database.setTransactionSuccessful();
				// writeBatch gets a null single bean plus the collection, after the transaction is
				// marked successful but before endTransaction commits it.
				dao.writeBatch(cmd, null, beans);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				database.endTransaction();
			}
		}

		// Returns false whenever it completes without an exception.
		return false;
	}

	@Override
	public boolean execute(SQLiteDatabase database) throws Exception {
		BeanDao dao = (BeanDao) ProcessorRegistry.getOrCreateProcessor(processorClass);
		for (E e : beans) {
			// saveBean results, including -1 for beans that map to no values, are ignored.
			dao.saveBean(e, database);
		}
		return false;
	}
}
