/*
 * One shared scheduled pool runs the app's background and delayed work; getExecutor hands out the
 * same pool that execute, submit and schedule use.
 */
package com.solvinia.android.util.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The process-wide pool for background work and delayed tasks.
 */
public class ThreadPoolManager {

	private static final ThreadPoolManager instance = new ThreadPoolManager();

	/**
	 * The pool keeps four threads, so at most four tasks run at once and further ones wait in the
	 * queue.
	 */
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	public static ScheduledExecutorService getExecutor() {
		return instance.executor;
	}

	public void execute(Runnable command) {
		executor.execute(command);
	}

	public Future<?> submit(Runnable task) {
		return executor.submit(task);
	}

	public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
		return executor.schedule(command, delay, unit);
	}
}
