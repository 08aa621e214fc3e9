/*
 * Maps byte ids to handler classes and hands out one shared instance per class from an LRU cache
 * keyed by canonical class name. A subclass is installed through setInstance and fills the id map
 * in registerProcessors, which runs once, lazily, on the first getProcessor call. The static
 * helpers reach the cache through the installed instance, so setInstance must be called before
 * them.
 */
package com.solvinia.android.app;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.db.Commands;
import com.solvinia.android.db.PushHandler;
import com.solvinia.android.http.client2.RequestDispatcher;

import java.util.HashMap;
import java.util.Map;

public abstract class ProcessorRegistry {
	private static ProcessorRegistry instance;

	public static void setInstance(ProcessorRegistry registry) {
		instance = registry;
	}

	public static ProcessorRegistry getInstance() {
		return instance;
	}

	/**
	 * getCacheSize is called while the object is being constructed, before any subclass
	 * constructor body runs, so an override must not rely on subclass fields.
	 */
	private LruCache<String, Commands> processorCache = new LruCache<String, Commands>(getCacheSize());
	private volatile Map<Byte, Class<? extends PushHandler>> processorMap;

	public PushHandler getProcessor(Byte id) {
		if (processorMap == null) {
			initProcessors();
		}
		// An id with no registered class yields null.
		return processorMap.get(id) != null ? getOrCreateProcessor(processorMap.get(id)) : null;
	}

	/**
	 * Builds into a local map and publishes it to the volatile field only when complete, so a
	 * reader never sees a half-filled map.
	 */
	private synchronized void initProcessors() {
		if (processorMap == null) {
			Map<Byte, Class<? extends PushHandler>> processorMap = new HashMap<Byte, Class<? extends PushHandler>>();
			registerProcessors(processorMap);
			this.processorMap = processorMap;
		}
	}

	protected void registerProcessors(Map<Byte, Class<? extends PushHandler>> processorMap) {
	}

	private LruCache<String, Commands> getProcessorCache() {
		return processorCache;
	}

	/**
	 * Synchronized on the class, so two threads never create the same class twice; if
	 * instantiation fails the trace is printed, nothing is cached and null is returned.
	 */
	synchronized public static <PROCESSOR extends Commands> PROCESSOR getOrCreateProcessor(Class<PROCESSOR> processorClazz) {
		Commands processor = getInstance().getProcessorCache().get(processorClazz.getCanonicalName());
		if (processor == null) {
			try {
				processor = processorClazz.newInstance();
				getInstance().getProcessorCache().put(processorClazz.getCanonicalName(), processor);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return (PROCESSOR) processor;
	}

	public static void clearCache() {
		getInstance().getProcessorCache().evictAll();
	}

	public abstract boolean isEnabled();

	public abstract void onStart();

	public abstract boolean isActive();

	public abstract void onStop();

	protected int getCacheSize() {
		return 30;
	}

	public DatabaseHelper openDatabase(Context context, String name) {
		return new DatabaseHelper(context, name);
	}

	public RequestDispatcher createHttpClient() {
		return new RequestDispatcher();
	}
}
