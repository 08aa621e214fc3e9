/*
 * Broadcasts upload state and progress to registered listeners from one shared instance. The last
 * state text and progress value are kept, so a newly registered listener is told them at once.
 * Listeners are held weakly, so one no longer referenced elsewhere can drop out without being
 * unregistered.
 */
package com.solvinia.android.http.client2;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class StateNotifier {
	private static final boolean DEBUG = false;
	private static volatile StateNotifier instance;
	private static final String TAG = StateNotifier.class.getSimpleName();
	private WeakHashMap<StateListener, String> listeners;
	private String state;
	private long progress;

	private StateNotifier() {
		listeners = new WeakHashMap<StateListener, String>();
		state = "";
		progress = 0;
	}

	public static StateNotifier getInstance() {
		if (instance == null) {
			// Double-checked locking on the volatile instance, with TAG as the lock object.
			synchronized (TAG) {
				if (instance == null) instance = new StateNotifier();
			}
		}
		return instance;
	}

	public void register(StateListener listener, String context) {
		// A null or empty context means the listener is not registered and gets no initial
		// callback.
		if (TextUtils.isEmpty(context)) return;
		synchronized (listeners) {
			listeners.put(listener, context);
		}
		listener.onProgressChanged(state, progress);
	}

	public void unregister(StateListener listener) {
		if (listener == null) return;
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void notifyProgress(String context, long pro) {
		state = context;
		progress = pro;
		Set<StateListener> ls;
		synchronized (listeners) {
			// The snapshot is taken under the lock so callbacks run outside it and may register or
			// unregister without disturbing iteration.
			ls = new HashSet<StateListener>(listeners.keySet());
		}
		if (ls != null) {
			for (StateListener l : ls) {
				l.onProgressChanged(state, progress);
			}
		}
	}

	public void notifyState(String file) {
		state = file;
		Set<StateListener> ls;
		synchronized (listeners) {
			ls = new HashSet<StateListener>(listeners.keySet());
		}
		for (StateListener l : ls) {
			l.onStateChanged(state);
		}
	}
}
