package com.solvinia.android.http.download;

import java.io.InputStream;

/**
 * HttpDownloader casts every listener of a content: job to this type, so those listeners must
 * implement it.
 */
public interface StreamDownloadListener extends DownloadListener {
	/**
	 * 如果图片存的时候 就不会返回文件全路径 而是 content:// 开头的一个URI
	 * 
	 * @param is
	 */
	void onStream(InputStream is);
}
