package com.solvinia.android.http;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.http.download.HttpDownloader;
import com.solvinia.android.http.download.LoadListener;
import com.solvinia.android.http.download.ObjLoader;
import com.solvinia.android.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads photos by url into bitmaps, keeping the most recent ones in memory.
 */
public class PhotoLoader extends ObjLoader<Bitmap> {

	/**
	 * Marks an absolute url; the views treat a source without it as a path relative to the
	 * download server.
	 */
	public static final String PREFIX = "http";

	/**
	 * Marks a remote url, which is not in the local image folder.
	 */
	public static final String URL_PREFIX = PREFIX;

	/**
	 * Part of the path of photos taken or picked for sending, which AppConfig.createTimestampedFile
	 * puts in the app's cache directory until they are uploaded.
	 */
	public static final String LOCAL_PHOTO_DIR = "/cache/";

	/**
	 * Marks an image whose url is a file on this device.
	 */
	public static final String LOCAL_TAG = LOCAL_PHOTO_DIR;

	private static final int CACHE_LIMIT = 30;

	private static PhotoLoader instance;

	/**
	 * ObjLoader holds listeners weakly, so preload listeners are kept here until they finish.
	 */
	private final Set<PreloadListener> preloads = new HashSet<PreloadListener>();

	/**
	 * Preloads that failed, retried by resume.
	 */
	private final Set<String> failedPreloads = new HashSet<String>();

	public static synchronized PhotoLoader getInstance() {
		if (instance == null) {
			instance = new PhotoLoader();
		}
		return instance;
	}

	private PhotoLoader() {
	}

	@Override
	protected Bitmap decodeFile(File file) throws Throwable {
		return ImageUtil.decodeFile(file, AppConfig.MAX_IMAGE_SIZE);
	}

	@Override
	protected int getCacheLimit() {
		return CACHE_LIMIT;
	}

	/**
	 * A null listener only preloads url.
	 */
	@Override
	public void load(String url, LoadListener<Bitmap> listener) {
		if (listener == null) {
			preload(url);
			return;
		}
		super.load(url, listener);
	}

	/**
	 * Downloads and decodes url into the memory cache without showing it anywhere.
	 */
	public void preload(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		PreloadListener listener = new PreloadListener(url);
		synchronized (preloads) {
			preloads.add(listener);
		}
		super.load(url, listener);
	}

	/**
	 * Drops url's bitmap from memory, so the next load reads its file again.
	 */
	public void evict(String url) {
		if (!TextUtils.isEmpty(url)) {
			removeFromCache(url);
		}
	}

	/**
	 * Called when the app comes back to the foreground: preloads that failed, e.g. while the
	 * network was down in the background, are started again.
	 */
	public void resume() {
		List<String> urls;
		synchronized (failedPreloads) {
			urls = new ArrayList<String>(failedPreloads);
			failedPreloads.clear();
		}
		for (String url : urls) {
			preload(url);
		}
	}

	/**
	 * True when url's image is already on this device, so a view can size itself to the image
	 * rather than to a loading placeholder.
	 */
	public static boolean shouldAdjustViewBounds(String url) {
		return !TextUtils.isEmpty(url) && HttpDownloader.getLocalPath(url) != null;
	}

	private class PreloadListener implements LoadListener<Bitmap> {
		private final String url;

		PreloadListener(String url) {
			this.url = url;
		}

		@Override
		public String getUrl() {
			return url;
		}

		@Override
		public void onStart(String url) {
		}

		@Override
		public void onError(String url, Exception ex) {
			finish();
			synchronized (failedPreloads) {
				failedPreloads.add(url);
			}
		}

		@Override
		public boolean onLoaded(String url, Bitmap obj) {
			finish();
			return true;
		}

		@Override
		public void onProgress(String url, int progress) {
		}

		private void finish() {
			synchronized (preloads) {
				preloads.remove(this);
			}
		}
	}
}
