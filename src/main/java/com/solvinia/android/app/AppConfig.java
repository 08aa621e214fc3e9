/*
 * Supplies app-wide settings: a startup hook that turns logging on or off from a bool resource,
 * getters that read server endpoints and paths from string resources through the shared
 * application context, and constants for naming media files. The URL builders call the per-part
 * getters on every call and cache nothing, so a resource value takes effect the next time a URL is
 * built.
 */
package com.solvinia.android.app;

import android.content.Context;

import com.solvinia.android.ResourceIds;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.Logger;

import java.io.File;

public class AppConfig {
	public static final String CHARSET_NAME = "UTF-8";
	
	/** application init **/
	public static void init(Context ctx) {
		initLogger(ctx);
	}

	private static void initLogger(Context ctx) {
		// switch logging on or off from a bool resource
		Logger.setEnabled(ctx.getResources().getBoolean(ResourceIds.BoolRes.logEnabled));
	}

	public static String getProtocol() {
		return AppContextHolder.getContext().getString(ResourceIds.StringRes.protocol);
	}

	public static String getHost() {
		return AppContextHolder.getContext().getString(ResourceIds.StringRes.host);
	}

	public static String getPort() {
		return AppContextHolder.getContext().getString(ResourceIds.StringRes.port);
	}

	public static String getMainUrl() {
		return getProtocol() + "://" + getHost() + ":" + getPort();
	}

	public static String getSecondaryProtocol() {
		return AppContextHolder.getContext().getString(ResourceIds.StringRes.secondaryProtocol);
	}

	public static String getSecondaryHost() {
		return AppContextHolder.getContext().getString(ResourceIds.StringRes.secondaryHost);
	}

	public static String getSecondaryPort() {
		return AppContextHolder.getContext().getString(ResourceIds.StringRes.secondaryPort);
	}

	public static String getSecondaryPath() {
		return AppContextHolder.getContext().getString(ResourceIds.StringRes.secondaryPath);
	}

	public static String getSecondaryUrl() {
		// The path is appended right after the port with no separator, so the path resource must
		// begin with "/" for a well-formed URL.
		return getSecondaryProtocol() + "://" + getSecondaryHost() + ":" + getSecondaryPort() + getSecondaryPath();
	}

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, well within int range.
	 */
	public static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
	public static final String VOICE_PREFIX = "voice_";
	public static final String AMR_SUFFIX = ".amr";

	public static final String IMAGE_PREFIX = "img_";
	public static final String JPG_SUFFIX = ".jpg";
	
	public static final int MAX_IMAGE_SIZE = 1280;

	
	public static String getDownloadPath() {
		return AppContextHolder.getContext().getString(ResourceIds.StringRes.downloadPath);
	}

	public static String getKeepAliveAction() {
		return AppContextHolder.getContext().getString(ResourceIds.StringRes.uploadPath);
	}

	public static String getCacheDirPath() {
		return AppContextHolder.getContext().getExternalCacheDir().getAbsolutePath();
	}

	/**
	 * Returns null when the external cache directory is unavailable or not writable, so callers
	 * must check for it; otherwise the name is prefix + current millis + suffix, e.g. "img_" and
	 * ".jpg" at 123456 ms give img_123456.jpg. The file is only named here, not created on disk.
	 */
	public static File createTimestampedFile(String prefix, String suffix) {
        File path = AppContextHolder.getContext().getExternalCacheDir();

        if (path == null || !path.canWrite())
            return null;
        else
            return new File(path, prefix + String.valueOf(System.currentTimeMillis()) + suffix);
	}
}
