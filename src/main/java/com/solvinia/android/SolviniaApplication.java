package com.solvinia.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.config.ChatAppConfig;

/**
 * The app's Application: does the start-up that the rest of the code relies on.
 */
public class SolviniaApplication extends Application {

	private static SolviniaApplication instance;

	private int liveActivities;

	private int shownActivities;

	public static SolviniaApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppContextHolder.init(this);
		AppConfig.init(this);
		UserSession.setInstance(new UserSession(), this);
		ProcessorRegistry.setInstance(new ChatAppConfig());
		BaseController.initHandler();
		registerActivityLifecycleCallbacks(new ActivityCounter());
	}

	/** Whether an activity of the app is started, so that the user sees the app. */
	public boolean isAppShown() {
		return shownActivities > 0;
	}

	/** Whether an activity of the app has been created and is not yet destroyed. */
	public boolean isAppStarted() {
		return liveActivities > 0;
	}

	private class ActivityCounter implements ActivityLifecycleCallbacks {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			liveActivities++;
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			liveActivities--;
		}

		@Override
		public void onActivityStarted(Activity activity) {
			shownActivities++;
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
			shownActivities--;
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}
}
