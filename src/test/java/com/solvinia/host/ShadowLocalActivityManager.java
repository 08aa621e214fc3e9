package com.solvinia.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of an ActivityGroup's tabs, which Android plays on a device and Robolectric
 * can't on SDK 35 (its ActivityThread.startActivityNow fails): startActivity builds the tab's
 * activity inside the group (getParent() is the group, getIntent() the very intent handed in),
 * brings it to resumed and returns its window, whose decor view the group shows; the tab is then
 * the group's getCurrentActivity(). As on a device, the tab shown before is paused, and one
 * started again under the same id is replaced. Registered for every test in
 * robolectric.properties.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {

	@RealObject
	private LocalActivityManager real;
	private final Map<String, ActivityController<? extends Activity>> tabs = new HashMap<String, ActivityController<? extends Activity>>();
	private ActivityController<? extends Activity> resumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		if (resumed != null) {
			resumed.pause();
		}
		ActivityController<? extends Activity> old = tabs.remove(id);
		if (old != null) {
			old.stop().destroy();
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> tab = Robolectric.buildActivity(type, intent);
		Activity parent = ReflectionHelpers.getField(real, "mParent");
		shadowOf(tab.get()).setParent(parent);
		resumed = tab.create().start().postCreate(null).resume();
		tabs.put(id, tab);
		if (parent instanceof ActivityGroup) {
			shadowOf((ActivityGroup) parent).setCurrentActivity(tab.get());
		}
		return tab.get().getWindow();
	}
}
