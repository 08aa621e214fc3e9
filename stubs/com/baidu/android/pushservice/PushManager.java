/*
 * Stand-in for the push SDK's client: binding completes locally. startWork hands the app's push
 * receiver a bind result with this device's channel id; stopWork unbinds. No message is pushed.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

public class PushManager {

	private static boolean stopped;

	public static void startWork(Context context, int loginType, String apiKey) {
		stopped = false;
		// the push service's user and channel ids are numbers; this device's stand in for them
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		long channel = device == null ? 1 : Math.abs((long) device.hashCode()) + 1;
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_BIND).setPackage(context.getPackageName());
		intent.putExtra("error_code", 0);
		intent.putExtra("app_id", apiKey);
		intent.putExtra("user_id", String.valueOf(channel));
		intent.putExtra("channel_id", String.valueOf(channel));
		context.sendBroadcast(intent);
	}

	public static void resumeWork(Context context) {
		stopped = false;
	}

	public static void stopWork(Context context) {
		if (!stopped) {
			stopped = true;
			context.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION_UNBIND).setPackage(context.getPackageName()));
		}
	}
}
