package com.solvinia.android.http.download;

public interface LoadListener<T> {
	/**
	 * Each result's url is compared with this value, and a mismatch drops the result.
	 */
	String getUrl();
	
	/**
	 * 即将加载时调用
	 * @param url
	 */
	void onStart(String url);

	/**
	 * 加载失败时调用
	 * @param url
	 * @param ex
	 */
	void onError(String url, Exception ex);

	/**
	 * Returning false only gets logged by ObjLoader. The object stays cached.
	 */
	boolean onLoaded(String url, T obj);

	void onProgress(String url, int progress);
}
