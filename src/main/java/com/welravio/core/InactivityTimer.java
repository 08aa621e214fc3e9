package com.welravio.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the activity after a while without any scan, so the camera does not
 * stay on and drain the battery.
 */
final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
	}

	/** Restarts the countdown. */
	void onActivity() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	void onResume() {
		onActivity();
	}

	void onPause() {
		handler.removeCallbacks(finishTask);
	}

	void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
