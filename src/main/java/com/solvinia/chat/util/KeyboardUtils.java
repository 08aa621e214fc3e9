/*
 * Shows or hides the soft keyboard through the system InputMethodManager, and skips the call when
 * that service is unavailable.
 */
package com.solvinia.chat.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {
	public static void hideKeyboard(Activity activity) {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			// Uses the decor view's window token, so the keyboard is hidden for the whole window,
			// whichever view has focus.
			inputManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	public static void showKeyboard(Activity activity, EditText edittext) {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			inputManager.showSoftInput(edittext, 0);
		}
	}
}
