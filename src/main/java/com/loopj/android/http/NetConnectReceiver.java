/*
 * Watches for network changes and restarts the push connection once mobile or Wi-Fi comes back and
 * the WebSocket manager reports it is closed. The restart is done by startPushService, which
 * starts the push service with a connect action, but only for a logged-in user. As a connection
 * listener, onDisconnected calls startPushService again until retryCount reaches 10, and
 * onConnected resets the counter and unregisters this object from the manager. As a response
 * callback, each response starts the same service with a sync action.
 */
package com.loopj.android.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.db.MessageSender;
import com.solvinia.android.net.ConnectionListener;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.service.SolviniaBaiduPushService;

public class NetConnectReceiver extends BroadcastReceiver implements ConnectionListener,ResponseCallback {
	/**
	 * Starts at 1 and counts disconnects: the first nine disconnects each raise it and restart the
	 * service, so after the ninth it is 10. From then on every disconnect only shows the error
	 * toast, until onConnected resets it.
	 */
	private int retryCount = 1;
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprs = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network means there is no connection at all, so only a long toast is shown
		// and no reconnect is tried.
		if (activeNetInfo == null) {
			Toast.makeText(context, "网络连接异常", Toast.LENGTH_LONG).show();
		} else {
			// devices without a mobile radio report no mobile network info
			if (((gprs != null && gprs.isConnected()) || (wifi != null && wifi
					.isConnected()))) {
				// Reconnects only when the socket is closed, so an open socket is not started
				// again on every connectivity broadcast.
				if (WebSocketManager.getInstance().isClosed()) {
					startPushService();
				}
			}
		}
	}

	@Override
	public void onConnected() {
		// Resetting to 1 gives a later drop the full retry budget again.
		retryCount = 1;
		 WebSocketManager.getInstance().removeListener(this);
	}

	public void startPushService(){
		// When the session has not passed login, this does nothing and no service is started.
		if (UserSession.getInstance().isLoginPass()){
			Intent intent = new Intent(AppContextHolder.getAppContext(), SolviniaBaiduPushService.class);
		intent.setAction("com.solvinia.android.action_start_ws_connect");
		intent.putExtra("switch_jpush", true);
		AppContextHolder.getAppContext().startService(intent);
		}
	}
	@Override
	public void onDisconnected(int reason) {
		// Checked before the increment, so the counter stops at 10 and stays there.
		if (retryCount == 10) {
			Toast.makeText(AppContextHolder.getAppContext(), "服务器连接异常，请稍后重试！",
					Toast.LENGTH_LONG).show();
		} else {
			retryCount++;
			startPushService();
		}
	}

	/**
	 * Delegates to the registry, which returns an existing processor or creates one. The generic
	 * bound ties the return type to the class passed in.
	 */
	protected <PROCESSOR extends MessageSender> PROCESSOR getProcessor(Class<PROCESSOR> processorClass) {
		return ProcessorRegistry.getOrCreateProcessor(processorClass);
	}

	@Override
	public void onResponse(Message2 message) throws Exception {
		// Any response, whatever its content, starts the service with the sync action.
		Intent intent = new Intent(AppContextHolder.getAppContext(),SolviniaBaiduPushService.class);
		intent.setAction("com.solvinia.android.action_start_sync");
		AppContextHolder.getAppContext().startService(intent);
	}
	@Override
	public void onError(String errMsg, Object args, int reqCode) {
		
	}

}
