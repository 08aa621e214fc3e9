/*
 * Maps the names that the core code uses to the app's generated resource ids, so the core refers
 * to these constants and not to the app's R class directly.
 */
package com.solvinia.android;

import com.huhoochat.R;

/**
 * The resources that the core reads by name.
 */
public final class ResourceIds {

	/**
	 * Each field is named exactly like its R.string resource, so a resource is found under its own
	 * name.
	 */
	public static final class StringRes {
		public static final int protocol = R.string.protocol;
		public static final int host = R.string.host;
		public static final int port = R.string.port;
		public static final int secondaryProtocol = R.string.secondaryProtocol;
		public static final int secondaryHost = R.string.secondaryHost;
		public static final int secondaryPort = R.string.secondaryPort;
		public static final int secondaryPath = R.string.secondaryPath;
		public static final int downloadPath = R.string.downloadPath;
		public static final int uploadPath = R.string.uploadPath;
		public static final int zero_size = R.string.zero_size;
		public static final int no_app_to_open_file = R.string.no_app_to_open_file;
	}

	public static final class BoolRes {
		public static final int logEnabled = R.bool.logEnabled;
	}
}
