/*
 * Runs an AsyncTask with parameters of the task's own input type.
 */
package com.welravio.common;

import android.os.AsyncTask;

public interface AsyncExecutor {
	public <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... params);

}
