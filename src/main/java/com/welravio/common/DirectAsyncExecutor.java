/*
 * Runs an AsyncTask by calling the task's own execute method with the given parameters.
 */
package com.welravio.common;

import android.os.AsyncTask;

public final class DirectAsyncExecutor implements AsyncExecutor {

	@SuppressWarnings("unchecked")
	@Override
	public <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... params) {
			asyncTask.execute(params);
	}

}
