package com.solvinia.common;

import java.util.Stack;

import android.app.Activity;

/**
 * Process-wide stack of open activities. An activity is pushed when it registers and popActivity
 * finishes and removes the top one.
 */
public class ActivityStack {

	private static ActivityStack instance;
	private final Stack<Activity> activities = new Stack<Activity>();

	private ActivityStack() {
	}

	public synchronized static ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.push(activity);
	}

	public void add(Activity activity) {
		addActivity(activity);
	}

	/**
	 * Finishes and removes the top activity. Does nothing when the stack is empty.
	 */
	public synchronized void popActivity() {
		if (activities.isEmpty()) {
			return;
		}
		Activity activity = activities.pop();
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}
}
