package com.solvinia.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.DeviceInfo;

/**
 * Toasts, the soft keyboard and a few device facts.
 */
public class ToastUtils {

	/** A short toast over the application context. */
	public static void show(String text) {
		Toast.makeText(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String text) {
		show(text);
	}

	/** Hides the soft keyboard from the activity's focused view, if any. */
	public static void hideSoftInput(Activity activity) {
		hideSoftInput(activity.getCurrentFocus());
	}

	public static void hideSoftInput(Dialog dialog) {
		hideSoftInput(dialog.getCurrentFocus());
	}

	private static void hideSoftInput(View focused) {
		if (focused == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) focused.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
	}

	public static void hideKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	public static void hideSoftKeyboard(Activity activity) {
		hideSoftInput(activity);
	}

	public static void hideInput(Activity activity) {
		hideSoftInput(activity);
	}

	/** Focuses view and shows the soft keyboard for it. */
	public static void showSoftInput(Activity activity, View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showKeyboard(Activity activity, View view) {
		showSoftInput(activity, view);
	}

	/** Whether the text, trimmed, is empty. */
	public static boolean isEmpty(EditText editText) {
		return TextUtils.isEmpty(editText.getText().toString().trim());
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Height of the status bar in pixels, 0 when the system does not define it. */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** The device id sent with check-ins. */
	public static String getDeviceId() {
		return DeviceInfo.getDeviceUuid(AppContextHolder.getContext());
	}

	/** Whether the GPS location provider is switched on. */
	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Opens the system location settings, where GPS is switched on. */
	public static void openSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
