package com.solvinia.android.http.download;

import java.io.File;

/**
 * Downloads files by url and hands them on as they are, keeping the most recent ones at hand.
 */
public class DownloadManager extends ObjLoader<File> {

	private static final int CACHE_LIMIT = 20;

	private static DownloadManager instance;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	private DownloadManager() {
	}

	public void download(String url, LoadListener<File> listener) {
		load(url, listener);
	}

	public void removeListener(LoadListener<File> listener) {
		removeCallback(listener);
	}

	@Override
	protected File decodeFile(File file) {
		return file;
	}

	@Override
	protected int getCacheLimit() {
		return CACHE_LIMIT;
	}
}
