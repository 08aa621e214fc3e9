/*
 * Loads objects of type T by URL through a bounded in-memory cache. load answers from the cache on
 * a hit; on a miss a LoadCallback queues the URL with HttpDownloader, whose download thread calls
 * back, decodes the file or content-URI stream, caches the result and posts it to the main thread
 * through handler. Callbacks are held weakly and skipped when their getUrl no longer matches the
 * loaded URL. Subclasses supply decodeFile and getCacheLimit, and may override decode and
 * onRecycle.
 */
package com.solvinia.android.http.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.solvinia.android.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ObjLoader<T> {
	private final static String TAG = "ObjLoader";

	private ObjLoader<T>.LoadableObjCache cache = new LoadableObjCache();

	/**
	 * Runs on the download thread from LoadCallback.onComplete; a thrown error or a null result
	 * reaches the listener as onError.
	 */
	protected abstract T decodeFile(File file) throws Throwable;

	/**
	 * Used for content URIs; returning null here makes such loads end in onError unless a subclass
	 * overrides it.
	 */
	protected T decode(InputStream in) throws Exception {
		return null;
	}
	
	/**
	 * Read on every insertion; with a limit of 2, a third distinct URL evicts the least recently
	 * used entry.
	 */
	protected abstract int getCacheLimit();

	/**
	 * Called when an entry is evicted or replaced by a different object, not by removeFromCache.
	 */
	protected void onRecycle(T obj) {
	}

	/**
	 * Main-looper handler, so downloaded results reach listeners on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * onStart, and onLoaded on a cache hit, run on the caller's thread before load returns.
	 */
	public void load(final String url, LoadListener<T> callback) {
		if (TextUtils.isEmpty(url)) {
			// An empty URL fails at once with a null exception and without onStart.
			callback.onError(url, null);
			return;
		}

		callback.onStart(url);

		T obj = cache.get(url);
		
		Logger.i(TAG, " cache size"+cache.size());
		
		// Each miss queues its own LoadCallback; HttpDownloader folds requests for the same URL
		// into one job with several listeners.
		if (obj == null) {
			// requires more work
			new LoadCallback(callback, url).start();

			Logger.i(TAG, "Load started " + url);
		} else {
			if (callback.onLoaded(url, obj)) {
				Logger.i(TAG, "Loaded from cache " + url);
			} else {
				Logger.e(TAG, "Loaded from cache but not used " + url);
			}
		}
	}

	/**
	 * Drops url's object from the cache without recycling it, since a view may still show it.
	 */
	protected void removeFromCache(String url) {
		cache.remove(url);
	}

	protected int getCacheSize() {
		return this.cache.size();
	}
	
	double getMemorySize() {
		return 0.0;
	}

	private class LoadableObjCache {
		private Cache map = new Cache();

		/**
		 * Insertion-ordered map; get moves a hit to the tail, so the eldest entry is the least
		 * recently used.
		 */
		private class Cache extends LinkedHashMap<String, T> {
			private static final long serialVersionUID = -5799711774094074561L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, T> eldest) {
				boolean remove = false;

				int sz = this.size();
				// Example: limit 3, a fourth put makes size 4, so the eldest is recycled and
				// dropped.
				if (sz <= getCacheLimit()) {
					remove = false;
				} else {
					T obj = eldest.getValue();
					if (obj != null) {
						Logger.i(TAG, "Recycle " + eldest.getKey());
						onRecycle(obj);
					}
					remove = true;
				}

				return remove;
			}

		}

		public void unregister(LoadListener<T> loadCallback) {
		}

		public LoadableObjCache() {

		}

		public void put(String key, T object) {
			Logger.i(TAG, "Add to cache " + key);
			synchronized (this) {
				T current = map.get(key);
				// Putting the same object again does not recycle it.
				if (current != null && current != object) {
					onRecycle(current);
				}

				map.put(key, object);
			}
		}

		public T get(String key) {
			T obj = null;
			synchronized (this) {
				obj = map.get(key);
				if (obj != null) {
					map.remove(key); // remove and reinsert
					map.put(key, obj);
				}
			}

			return obj;
		}

		public void remove(String key) {
			synchronized (this) {
				map.remove(key);
			}
		}

		public int size() {
			synchronized (this) {
				return map.size();
			}
		}

	}

	private class LoadCallback implements StreamDownloadListener {
		/**
		 * Weak so a pending download does not keep the listener alive; once it is collected the
		 * result is dropped.
		 */
		private WeakReference<LoadListener<T>> callbackRef;
		private String url;

		public LoadCallback(LoadListener<T> callback, String url) {
			callbackRef = new WeakReference<LoadListener<T>>(callback);
			this.url = url;
		}

		public void start() {
			HttpDownloader.getInstance().download(this.url, this);
		}

		@Override
		public void onComplete(String url, File file) {
			LoadListener<T> callback = callbackRef.get();
			try {
				// If the listener now wants another URL, e.g. after being reused, nothing is
				// decoded or delivered.
				if (callback != null && url.equals(callback.getUrl())) {
					// Another callback for the same URL may have cached the object already, in
					// which case decoding is skipped.
					T obj = cache.get(url);
					if (obj == null) {
						Logger.i(TAG, "Before: " + getMemorySize());
						obj = decodeFile(file);
						cache.put(url, obj);
						Logger.i(TAG, "After: " + getMemorySize());
					} else {
						Logger.w(TAG, "onComplete already in cache " + url);
					}

					if (obj != null) {
						handler.post(new CompleteRunnable(callback, url, obj));
					} else {
						Logger.e(TAG, "onComplete cannot get obj " + url);
						handler.post(new FailRunnable(callback, url,
								new Exception()));
					}

				} else {
					Logger.w(TAG, "container null:" + (callback == null )+ " , url equal:" + (callback != null && url.equals(callback.getUrl())));
					Logger.w(TAG, "onComplete not wanted " + url);
				}
			} catch (Throwable ex) {
				// Decode failures, including Error subclasses, are wrapped and delivered as
				// onError.
				handler.post(new FailRunnable(callback, url, new Exception(ex)));
			}
		}

		@Override
		public void onStream(InputStream in) {
			LoadListener<T> callback = callbackRef.get();
			try {
				if (callback != null && url.equals(callback.getUrl())) {
					T obj = cache.get(url);
					if (obj == null) {
						Logger.i(TAG, "Before: " + getMemorySize());
						obj = decode(in);
						cache.put(url, obj);
						Logger.i(TAG, "After: " + getMemorySize());
					} else {
						Logger.w(TAG, "onComplete already in cache " + url);
					}

					if (obj != null) {
						handler.post(new CompleteRunnable(callback, url, obj));
					} else {
						Logger.e(TAG, "onComplete cannot get obj " + url);
						handler.post(new FailRunnable(callback, url,
								new Exception()));
					}

				} else {
					Logger.w(TAG, "container null:" + (callback == null )+ " , url equal:" + (callback != null && url.equals(callback.getUrl())));
					Logger.w(TAG, "onComplete not wanted " + url);
				}
			} catch (Throwable ex) {
				handler.post(new FailRunnable(callback, url, new Exception(ex)));
			}
		}

		@Override
		public void onFail(String url, Exception ex) {
			LoadListener<T> callback = callbackRef.get();
			if (callback == null || !url.equals(callback.getUrl())) {
				Logger.w(TAG, "onFail not wanted " + url);
				return;
			}

			Logger.e(TAG, "onFail " + url);
			handler.post(new FailRunnable(callback, url, ex));
		}

		@Override
		public void onProgress(String url, int progress) {
			LoadListener<T> callback = callbackRef.get();
			if (callback == null || !url.equals(callback.getUrl())) {
				Logger.w(TAG, "container null:" + (callback == null )+ " , url equal:" + (callback != null && url.equals(callback.getUrl())));
				Logger.w(TAG, "onProgress not wanted " + url);
				return;
			}

			handler.post(new ProgressRunnable(callback, url, progress));
		}

	}

	private class FailRunnable implements Runnable {
		private LoadListener<T> callback;
		private String url;
		private Exception ex;

		public FailRunnable(LoadListener<T> callback, String url, Exception ex) {
			this.callback = callback;
			this.url = url;
			this.ex = ex;
		}

		@Override
		public void run() {
			try {
				// Exceptions from the listener are caught so they do not escape the main-thread
				// message.
				this.callback.onError(this.url, ex);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class CompleteRunnable implements Runnable {
		private LoadListener<T> callback;
		private String url;
		private T obj;

		public CompleteRunnable(LoadListener<T> callback, String url, T obj) {
			this.callback = callback;
			this.url = url;
			this.obj = obj;
		}

		@Override
		public void run() {
			// A false return is only logged; the object stays in the cache.
			if (callback.onLoaded(url, obj)) {
				Logger.i(TAG, "Loaded " + url);
			} else {
				Logger.w(TAG, "completeRun no longer wanted" + url);
			}
		}
	}

	private class ProgressRunnable implements Runnable {

		private LoadListener<T> callback;
		private String url;
		private int progress;

		public ProgressRunnable(LoadListener<T> callback, String url,
				int progress) {
			this.callback = callback;
			this.url = url;
			this.progress = progress;
		}

		@Override
		public void run() {
			callback.onProgress(this.url, this.progress);
		}

	}

	public void removeCallback(LoadListener<T> loadCallback) {
		cache.unregister(loadCallback);
	}
}
