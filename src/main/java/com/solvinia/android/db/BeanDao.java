/*
 * Base for table-specific DAOs: subclasses name the table, map a bean to ContentValues and receive
 * writeBatch notifications. Each public write method wraps its arguments in a SaveBeanTask or
 * SaveBatchTask carrying the subclass's class and hands it to DatabaseHelper.execute. The task
 * later looks the DAO up again and calls saveBean, getTableName or toContentValues on it.
 */
package com.solvinia.android.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.solvinia.android.bean.auth.ServerBean;
import com.solvinia.android.database.DatabaseHelper;

import java.util.Collection;

/**
 * in sqlite.
 */
public abstract class BeanDao<E extends ServerBean> extends MessageSender {

	protected static final boolean DEBUG = false;

	public abstract String getTableName();

	public abstract ContentValues toContentValues(E bean);

	public abstract void writeBatch(byte cmd, E bean, Collection<E> beans);

	/**
	 * 以replace方式写入bean.
	 *
	 * @return values为空时返回 -1, 否则为replace的结果.
	 */
	public long saveBean(E bean, SQLiteDatabase database) {
		ContentValues values = toContentValues(bean);
		// replace removes any row that clashes on a unique key before inserting, so saving the
		// same bean twice leaves one row.
		return values == null ? -1 : database.replace(getTableName(), null, values);
	}

	public void save(E bean) {
		// getClass() yields the concrete subclass, which the task uses to look this DAO up; the
		// raw cast fits the Class<Commands> parameter.
		runTask(new SaveBeanTask<E>(bean, (Class) getClass()));
	}

	public void insertIfAbsent(E bean, String where, String[] args) {
		runTask(new SaveBeanTask<E>(bean, where, args, (Class) getClass(), SaveBeanTask.CMD_INSERT_IF_ABSENT));
	}

	public void update(E bean, String where, String[] args) {
		runTask(new SaveBeanTask<E>(bean, where, args, (Class) getClass(), SaveBeanTask.CMD_UPDATE));
	}

	public void saveAll(byte cmd, Collection<E> beans) {
		batchSave(cmd, beans, null);
	}

	public void batchSave(byte cmd, Collection<E> beans, final SaveBeanTask nextTask) {
		runTask(new SaveBatchTask<E>(cmd, beans, (Class) getClass(), nextTask));
	}

	public void deleteWhere(String where, String[] whereArgs) {
		runTask(new SaveBeanTask(where, whereArgs, (Class) getClass(), SaveBeanTask.CMD_DELETE));
	}

	private void runTask(Runnable task) {
		DatabaseHelper.execute(task);
	}

	/**
	 * Builds a list for an IN clause, e.g. len 3 gives "?,?,?" with capacity 3*2-1 = 5; len below
	 * 1 throws.
	 */
	public static String makePlaceholders(int len) {
		if (len < 1) {
			throw new IllegalArgumentException("No placeholders");
		} else {
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	/**
	 * Same as makePlaceholders, except that len below 1 returns orValus instead of throwing.
	 */
	public static String makePlaceholdersOr(int len, String orValus) {
		if (len < 1) {
			return orValus;
		} else {
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}
}
