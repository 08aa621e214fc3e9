/*
 * Keeps one process-wide observer that refreshes data whenever the WebSocket connection comes up.
 * install stores the instance and registers it as a connection listener. Registering, connecting
 * and refreshAsync each post doRefresh to the thread pool, which calls the subclass's onRefresh
 * only while needsRefresh is set. A disconnect sets the flag again, so the next connect refreshes
 * once more.
 */
package com.solvinia.android.service;

import android.content.Context;

import com.solvinia.android.net.ConnectionListener;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.concurrent.ThreadPoolManager;

/**
 * 需要监听内容的子类定制
 *
 */
public abstract class SolviniaObserver implements ConnectionListener {

	protected static final String TAG = "SolviniaObserver";
	private static SolviniaObserver instance;

	/**
	 * Starts true so the first refresh after install runs.
	 */
	protected boolean needsRefresh = true;

	public SolviniaObserver(Context context) {
	}

	public static void install(SolviniaObserver observer) {
		instance = observer;
		instance.register();
	}

	public static SolviniaObserver getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Solvinia Observer instance Null");
		}

		return instance;
	}

	public void register() {
		// A refresh is posted only when addListener reports that the listener was added.
		if (WebSocketManager.getInstance().addListener(this)) {
			refreshAsync();
		}
	}

	public void unregister() {
		WebSocketManager.getInstance().removeListener(this);
	}

	protected abstract void onRefresh();

	protected void doRefresh() {
		Logger.log(TAG, "doRefresh");

		// The check and the clear happen under the instance lock, so concurrent refresh tasks call
		// onRefresh at most once per reset of the flag.
		synchronized (this) {
			if (needsRefresh) {
				needsRefresh = false;

				onRefresh();
			}
		}
	}

	public static void refreshAsync() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Reads the static instance when the task runs, not when it was posted.
					if (instance != null) {
						instance.doRefresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		ThreadPoolManager.getInstance().execute(runnable);
	}

	@Override
	public void onConnected() {
		refreshAsync();
	}

	@Override
	public void onDisconnected(int code) {
		this.needsRefresh = true;
	}

}
