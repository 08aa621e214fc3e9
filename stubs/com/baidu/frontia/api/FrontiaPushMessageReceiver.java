/*
 * Stand-in for the push SDK's receiver: turns the stand-in PushManager's broadcasts into the
 * callbacks that the app implements.
 */
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
	public static final String ACTION_UNBIND = "com.baidu.android.pushservice.action.UNBIND";

	/**
	 * Only bind and unbind broadcasts reach a callback in this stub, whereas the SDK's receiver
	 * also calls onMessage and onNotificationClicked for pushed messages and clicked
	 * notifications.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_BIND.equals(intent.getAction())) {
			onBind(context, intent.getIntExtra("error_code", -1), intent.getStringExtra("app_id"),
					intent.getStringExtra("user_id"), intent.getStringExtra("channel_id"), null);
		} else if (ACTION_UNBIND.equals(intent.getAction())) {
			onUnbind(context, 0, null);
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);

	public abstract void onMessage(Context context, String message, String customContent);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContent);

	public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);
}
