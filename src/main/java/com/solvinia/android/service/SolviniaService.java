/*
 * Background service driven by intent actions that opens or closes the WebSocket connection and
 * starts the data observer. onStartCommand passes each non-null intent to handleAction. A
 * recognised action returns 1 (START_STICKY); anything else falls back to the default result. The
 * observer is created and installed at most once per service instance, either on connect for a
 * logged-in session or on a sync request.
 */
package com.solvinia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.net.WebSocketManager;

public class SolviniaService extends Service {
    public static final String ACTION_START_WS_CONNECT = "com.solvinia.android.action_start_ws_connect";
    public static final String ACTION_STOP_WS_CONNECT = "com.solvinia.android.action_stop_ws_connect";
    public static final String ACTION_START_SYNC = "com.solvinia.android.action_start_sync";

	private SolviniaObserver observer;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && handleAction(intent)) {
			return 1;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	protected boolean handleAction(Intent intent) {
		String action = intent.getAction();

		if (ACTION_START_WS_CONNECT.equals(action)) {
			connectWs(intent);
			// The observer starts here only for a logged-in session; otherwise ACTION_START_SYNC
			// starts it later.
			if (UserSession.getInstance().isLoginPass()) {
				startObserver();
			}

			return true;
		} else if (ACTION_STOP_WS_CONNECT.equals(action)) {
			disconnectWs(intent);
			return true;
		} else if (ACTION_START_SYNC.equals(action)) {
			startObserver();
			return true;
		}

		return false;
	}

	protected void connectWs(Intent intent) {
		WebSocketManager.getInstance().connect();
	}

	protected void disconnectWs(Intent intent) {
		// 1000 is the normal-closure status code of the WebSocket protocol.
		WebSocketManager.getInstance().close(1000, "close connect by service.");
	}

	private void startObserver() {
		if (observer == null) {
			observer = createObserver();
			SolviniaObserver.install(observer);
		}
	}

	/**
	 * Subclasses override this to supply the observer that startObserver installs.
	 */
	protected SolviniaObserver createObserver() {
		SolviniaObserver observer = null;

		return observer;
	}

}
