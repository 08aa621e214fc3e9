package com.solvinia.host;

import android.app.Activity;
import android.content.Intent;

/**
 * One screen of the manifest, opened the way its callers open it.
 */
final class ScreenCase {

	interface Extras {
		void put(Intent intent);
	}

	final String activity;
	final Extras extras;
	/** Whether its callers open it with a user signed in. */
	boolean signedIn = true;

	ScreenCase(String activity, Extras extras) {
		this.activity = activity;
		this.extras = extras;
	}

	static ScreenCase signedOut(Class<? extends Activity> activity) {
		ScreenCase screen = new ScreenCase(activity.getName(), null);
		screen.signedIn = false;
		return screen;
	}

	static ScreenCase open(Class<? extends Activity> activity, Extras extras) {
		return new ScreenCase(activity.getName(), extras);
	}

	@Override
	public String toString() {
		return activity.substring(activity.lastIndexOf('.') + 1);
	}
}
