package com.solvinia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part that Android plays on a device: starting the services the app asks for and
 * letting the main looper run while the network answers.
 */
public final class Host {

	/**
	 * How long to wait for what the app does in the background: the given time, stretched for
	 * slow machines (-Dtest.patience=factor, 3 by default). Waits end as soon as their condition
	 * holds.
	 */
	public static long patience(long millis) {
		return millis * Long.getLong("test.patience", 3);
	}

	/** Runs every service start the app has asked for so far. */
	public static void runStartedServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(type, intent).create().startCommand(0, 1);
		}
	}

	/** Lets the main looper and started services run until the activity starts another one. */
	public static Intent awaitNextActivity(Activity activity, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + Host.patience(timeoutMillis);
		while (System.currentTimeMillis() < end) {
			runStartedServices();
			ShadowLooper.idleMainLooper();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}
}
