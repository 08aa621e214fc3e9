/*
 * Callbacks for one download URL: percent progress, then completion with the file or failure.
 */
package com.solvinia.android.http.download;

import java.io.File;

/**
 * 
 * 下载过程的各种状态
 * 
 */
public interface DownloadListener {

	void onComplete(String url, File file);

	void onFail(String url, Exception ex);

	void onProgress(String url, int progress);

}
