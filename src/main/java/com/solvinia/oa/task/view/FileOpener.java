/*
 * Maps file extensions to MIME types and launches a viewer app for a local file. The table is
 * filled once, when an instance is built. getMimeType and isOpenable both take the text from the
 * last dot onward, lower-cased with the dot kept, and look it up there. openFile sends an
 * ACTION_VIEW intent with the file's URI and type, or shows a toast when the type is unknown or no
 * app can handle it.
 */
package com.solvinia.oa.task.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

public class FileOpener {
	private HashMap<String, String> mimeTypes = new HashMap<String, String>();
	private static FileOpener instance;

	private FileOpener() {
		initMimeTypes();
	}

	public static FileOpener getInstance() {
		if (instance == null) {
			return new FileOpener();
		} else {
			return instance;
		}
	}

	public void openFile(Context context, File file) {
		try {
			Intent intent = new Intent();
			// NEW_TASK allows the intent to start from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			Log.i("fileopen", "openFile: filename" + file.toString());
			String type = getMimeType(file);
			if (type.equals("*/*")) {
				Log.i("fileopen", "openFile: false");
				Toast.makeText(context, "不支持打开此类附件.", Toast.LENGTH_LONG).show();
			} else {
				intent.setDataAndType(Uri.fromFile(file), type);
				context.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "本机未安装此类软件", Toast.LENGTH_LONG).show();
		}

	}

	private String getMimeType(File file) {
		String mimeType = "*/*";
		String filename = file.getName();
		// With no dot there is no extension, so the wildcard type is returned.
		int dotindex = filename.lastIndexOf(".");
		if (dotindex < 0) {
			return mimeType;
		}
		// The suffix keeps its dot: Notes.TXT gives .txt, which maps to text/plain.
		String suffix = filename.substring(dotindex, filename.length())
				.toLowerCase();

		Log.i("fileopen", "getMIMEType:" + suffix);
		if (suffix == "") {
			return mimeType;
		}

		mimeType = mimeTypes.get(suffix) == null ? "*/*" : mimeTypes.get(suffix);
		return mimeType;
	}

	/**
	 * True only when the suffix has an entry in the table; archive.zip has none and gives false.
	 */
	public boolean isOpenable(String filename) {
		int dotindex = filename.lastIndexOf(".");
		if (dotindex < 0) {
			return false;
		}
		String suffix = filename.substring(dotindex, filename.length())
				.toLowerCase();
		Log.i("fileopen", "isOpenable:" + suffix);
		if (suffix == "") {
			return false;
		}

		String type = mimeTypes.get(suffix);
		return (type != null);

	}

	private void initMimeTypes() {
		// Keys are lower case with a leading dot so they match the suffixes built above.
		mimeTypes.put(".3gp", "video/3gpp");
		mimeTypes.put(".apk", "application/vnd.android.package-archive");
		mimeTypes.put(".asf", "video/x-ms-asf");
		mimeTypes.put(".avi", "video/x-msvideo");
		mimeTypes.put(".bmp", "image/bmp");
		mimeTypes.put(".c", "text/plain");
		mimeTypes.put(".conf", "text/plain");
		mimeTypes.put(".cpp", "text/plain");
		mimeTypes.put(".doc", "application/msword");
		mimeTypes
				.put(".docx",
						"application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		mimeTypes.put(".xls", "application/vnd.ms-excel");
		mimeTypes
				.put(".xlsx",
						"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		mimeTypes.put(".gif", "image/gif");
		mimeTypes.put(".htm", "text/html");
		mimeTypes.put(".html", "text/html");
		mimeTypes.put(".java", "text/plain");
		mimeTypes.put(".jpeg", "image/jpeg");
		mimeTypes.put(".jpg", "image/jpeg");
		mimeTypes.put(".log", "text/plain");
		mimeTypes.put(".m3u", "audio/x-mpegurl");
		mimeTypes.put(".m4a", "audio/mp4a-latm");
		mimeTypes.put(".m4b", "audio/mp4a-latm");
		mimeTypes.put(".m4p", "audio/mp4a-latm");
		mimeTypes.put(".m4u", "video/vnd.mpegurl");
		mimeTypes.put(".m4v", "video/x-m4v");
		mimeTypes.put(".mov", "video/quicktime");
		mimeTypes.put(".mp2", "audio/x-mpeg");
		mimeTypes.put(".mp3", "audio/x-mpeg");
		mimeTypes.put(".mp4", "video/mp4");
		mimeTypes.put(".mpe", "video/mpeg");
		mimeTypes.put(".mpeg", "video/mpeg");
		mimeTypes.put(".mpg", "video/mpeg");
		mimeTypes.put(".mpg4", "video/mp4");
		mimeTypes.put(".mpga", "audio/mpeg");
		mimeTypes.put(".ogg", "audio/ogg");
		mimeTypes.put(".pdf", "application/pdf");
		mimeTypes.put(".png", "image/png");
		mimeTypes.put(".pps", "application/vnd.ms-powerpoint");
		mimeTypes.put(".ppt", "application/vnd.ms-powerpoint");
		mimeTypes
				.put(".pptx",
						"application/vnd.openxmlformats-officedocument.presentationml.presentation");
		mimeTypes.put(".prop", "text/plain");
		mimeTypes.put(".rc", "text/plain");
		mimeTypes.put(".sh", "text/plain");
		mimeTypes.put(".txt", "text/plain");
		mimeTypes.put(".wav", "audio/x-wav");
		mimeTypes.put(".wma", "audio/x-ms-wma");
		mimeTypes.put(".wmv", "video/x-ms-wmv");
		mimeTypes.put(".wps", "application/vnd.ms-works");
		mimeTypes.put(".xml", "text/plain");

		mimeTypes.put("", "*/*");
	}

}
