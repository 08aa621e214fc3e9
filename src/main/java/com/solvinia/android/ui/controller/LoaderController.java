package com.solvinia.android.ui.controller;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.solvinia.android.ui.ControlFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * the controller with auto-management of Loader
 *
 */
public class LoaderController<F extends ControlFragment> extends BaseController<F> {

	/**
	 * Filled by initLoader (id to its args and callbacks) and created on first use. Ids are never
	 * removed, so onPause destroys them on every pause and onResume sets them up again.
	 */
	private Map<Integer, Object[]> loaderIds;

	protected void initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<?> callbacks) {
		if (loaderIds == null) {
			loaderIds = new HashMap<Integer, Object[]>();
		}
		loaderIds.put(id, new Object[] { args, callbacks });
		// Needs an attached fragment; getActivity is used without a null check.
		getActivity().getSupportLoaderManager().initLoader(id, args, callbacks);
	}

	protected void restartLoader(int id, Bundle args, LoaderManager.LoaderCallbacks callbacks) {
		// Destroying first makes initLoader build a new loader with the new args instead of
		// reusing the existing one with this id.
		destroyLoader(id);
		initLoader(id, args, callbacks);
	}

	protected void destroyLoader(int id) {
		Loader loader = getActivity().getSupportLoaderManager().getLoader(id);
		if (loader != null) {
			getActivity().getSupportLoaderManager().destroyLoader(id);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (loaderIds != null) {
			for (Map.Entry<Integer, Object[]> loader : new HashMap<Integer, Object[]>(loaderIds).entrySet()) {
				if (getActivity().getSupportLoaderManager().getLoader(loader.getKey()) == null) {
					initLoader(loader.getKey(), (Bundle) loader.getValue()[0], (LoaderManager.LoaderCallbacks<?>) loader.getValue()[1]);
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (loaderIds != null) {
			for (Integer id : loaderIds.keySet()) {
				// Loaders with id -1 survive pause; onResume sets all others up again.
				if ((int) id != -1) {
					destroyLoader((int) id);
				}
			}
		}
	}

}
