package com.solvinia.android.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Device information implementation.
 */
public class DeviceInfo {

	/**
	 * Platform name, used as the prefix of the OS version string.
	 */
	public static final String PLATFORM_NAME = "Android";

	/**
	 * Get device model. The human-visible additional information about device.
	 * 
	 * @return Device model string.
	 */
	public static String getDeviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Keeps the maker from being repeated when the model already begins with it. The check is
		// case-sensitive.
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		}
		else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Null or empty input gives "". Only the first character is changed.
	 */
	private static String capitalize(String str) {
		if (str == null || str.length() == 0)
			return "";
		char first = str.charAt(0);
		if (Character.isUpperCase(first)) {
			return str;
		}
		else {
			return Character.toUpperCase(first) + str.substring(1);
		}
	}

	/**
	 * Get OS version string, made of the OS type and the OS version.
	 * 
	 * @return OS version string.
	 */
	public static String getOsVersion() {
		// No separator is added, e.g. RELEASE "4.4" gives "Android4.4".
		return PLATFORM_NAME + Build.VERSION.RELEASE;
	}

	/**
	 * Get UUID of the device. UUID has at most 36 characters. This UUID
	 * identifies the device uniquely in most cases.
	 * 
	 * Implementation notes. The identifier is generated from device IMEI,
	 * SIM serial number and Android ID.
	 * 
	 * @return Device UUID.
	 */
	public static String getDeviceUuid(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Concatenating with "" turns a null value into "null", so a missing ID still hashes to a
		// fixed value.
		final String tmDevice = "" + tm.getDeviceId();
		final String simSerial = "" + tm.getSimSerialNumber();
		final String androidId = "" + Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		long deviceId = androidId.hashCode();
		long data = ((long) tmDevice.hashCode() << 32);
		long simId = (data | simSerial.hashCode());

		// The same three inputs always give the same UUID. toString yields 36 characters: 32 hex
		// digits and 4 hyphens.
		UUID deviceUuid = new UUID(deviceId, simId);
		String uuid = deviceUuid.toString();

		return uuid;
	}
	
    public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Can return null when the number is not available.
        return tm.getLine1Number();
    }

}
