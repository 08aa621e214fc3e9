/*
 * Tracks whether the app has gone to the background and stops or starts ProcessorRegistry to
 * match. A pause schedules a check after DELAY_MS; if the app is then not running, inBackground
 * becomes true and the registry is stopped. A resume cancels a pending check and posts a task that
 * clears inBackground and starts the registry. All state is static, so every instance routes into
 * the same state; both transitions are skipped while forResult is set or the login check fails.
 */
package com.solvinia.android.ui.lifecycle;

import android.app.Activity;
import android.os.Handler;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.Logger;

public class BackgroundManager {

	private static final String TAG = BackgroundManager.class.getSimpleName();
	private static final int DELAY_MS = 2000;

	private static Handler handler = new Handler();
	private static Runnable foregroundRunnable;
	private static Runnable backgroundRunnable;
	/**
	 * Starts null, which passes the check in postForeground, so the first resume also runs the
	 * foreground step.
	 */
	private static Boolean inBackground;
	private static boolean forResult = false;

	public void onActivityStarted(Activity activity) {
	}
	
	public void onAppResumed() {
		PhotoLoader.getInstance().resume();
		if (ProcessorRegistry.getInstance().isEnabled()) {
			postForeground();
		}
	}

	public void onAppPaused() {
		if (ProcessorRegistry.getInstance().isActive()) {
			scheduleBackground();
		}
	}

	public void onActivityStopped(Activity activity) {
	}

	/**
	 * Only a true inBackground blocks scheduling; null and false both go ahead.
	 */
	private static void scheduleBackground() {
		if (forResult) {
			Logger.log(TAG,"b Not for Result");
			return;
		}
		if (!UserSession.getInstance().isLoginPass()) {
			Logger.log(TAG,"b Not Login");
			return;
		}

		if (Boolean.TRUE.equals(inBackground)) {
			Logger.log(TAG,"isAlreay in BackGround");
			return;
		}
		postBackground(DELAY_MS);
	}

	/**
	 * Acts only when inBackground is true: it reposts the check with no delay, so the registry is
	 * stopped again at once if the app is still not running.
	 */
	public static void cancelBackgroundCheck() {
		if (Boolean.TRUE.equals(inBackground)) {
			postBackground(0);
		}
	}

	/**
	 * The runnable is created once and reused; removing it before posting keeps at most one check
	 * pending. Example: pauses at 0 ms and at 1500 ms give a single check at 3500 ms.
	 */
	private static void postBackground(long delay) {
		if (backgroundRunnable == null) {
			backgroundRunnable = new Runnable() {
				@Override
				public void run() {
					if (AppContextHolder.isAppRunning(AppContextHolder.getContext())) {
						Logger.log(TAG ,"App is Still Running");
					} else {
						Logger.log(TAG,"startbackground");
						inBackground = true;
						ProcessorRegistry.getInstance().onStop();
					}
				}
			};
		}
		handler.removeCallbacks(backgroundRunnable);
		handler.postDelayed(backgroundRunnable, delay);

	}

	public static void postForeground() {
		if (forResult) {
			Logger.log(TAG,"b Not for Result");
			return;
		}
		if (!UserSession.getInstance().isLoginPass()) {
			Logger.log(TAG,"f Not Login");
			return;
		}

		if (Boolean.FALSE.equals(inBackground)) {
			Logger.log(TAG,"is Not in BackGround");
			return;
		}
		// Drops a pending check so it cannot stop the registry after the foreground step has run.
		if (backgroundRunnable != null) {
			handler.removeCallbacks(backgroundRunnable);
		}

		if (foregroundRunnable == null) {
			foregroundRunnable = new Runnable() {
				@Override
				public void run() {
					Logger.log(TAG,"startForground");
					inBackground = false;
					ProcessorRegistry.getInstance().onStart();
				}
			};
		}
		handler.postDelayed(foregroundRunnable, 0);

	}

	public static void setForResult(boolean forResult) {
		BackgroundManager.forResult = forResult;
	}
	
}
