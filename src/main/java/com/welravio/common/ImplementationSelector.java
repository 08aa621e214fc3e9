package com.welravio.common;

import android.os.Build;
import android.util.Log;

import java.util.Collections;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Picks, at run time, the implementation of an interface that fits the
 * device's API level, falling back to a default one.
 */
public abstract class ImplementationSelector<T> {

	private static final String TAG = ImplementationSelector.class.getSimpleName();

	private final Class<T> type;
	private final T defaultImplementation;
	// minimum API level -> class name, newest first
	private final SortedMap<Integer, String> implementations = new TreeMap<Integer, String>(
			Collections.<Integer> reverseOrder());

	protected ImplementationSelector(Class<T> type, T defaultImplementation) {
		this.type = type;
		this.defaultImplementation = defaultImplementation;
	}

	protected final void addImplementation(int minApiLevel, String className) {
		implementations.put(minApiLevel, className);
	}

	/**
	 * Returns an instance of the newest registered implementation the device
	 * supports and that can be loaded, else the default one.
	 */
	public final T build() {
		for (Map.Entry<Integer, String> entry : implementations.entrySet()) {
			if (Build.VERSION.SDK_INT < entry.getKey()) {
				continue;
			}
			try {
				Class<? extends T> clazz = Class.forName(entry.getValue()).asSubclass(type);
				return clazz.getConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				Log.w(TAG, "Can't use " + entry.getValue(), e);
			} catch (ClassCastException e) {
				Log.w(TAG, entry.getValue() + " is not a " + type.getName(), e);
			}
		}
		return defaultImplementation;
	}
}
