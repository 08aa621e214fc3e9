package com.solvinia.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.solvinia.android.SolviniaApplication;
import com.solvinia.android.app.ProcessorRegistry;

import java.io.File;

/**
 * Holds the application context for code that has none at hand; the Application fills it first
 * thing in onCreate.
 */
public class AppContextHolder {

	private static final AppContextHolder instance = new AppContextHolder();

	private static Context context;

	public static void init(Context appContext) {
		context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
	}

	public static AppContextHolder getInstance() {
		return instance;
	}

	public static Context getContext() {
		return context;
	}

	public static Context getAppContext() {
		return context;
	}

	public static Context get() {
		return context;
	}

	public static ContentResolver getContentResolver() {
		return context.getContentResolver();
	}

	/** The app's tables are read through its content providers. */
	public static ContentResolver getDatabase() {
		return getContentResolver();
	}

	/** Whether the app is in front of the user: one of its activities is started. */
	public static boolean isAppForeground(Context ctx) {
		return ((SolviniaApplication) ctx.getApplicationContext()).isAppShown();
	}

	/** Whether the user is still in the app (an activity of it is shown). */
	public static boolean isAppRunning(Context ctx) {
		return isAppForeground(ctx);
	}

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int getVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Free bytes where downloads are kept. */
	public static long getAvailableSpace() {
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		StatFs stat = new StatFs(dir.getPath());
		return stat.getAvailableBytes();
	}

	/** Drops the per-user objects kept in memory, as on log-out. */
	public void clearCache() {
		ProcessorRegistry.clearCache();
	}
}
