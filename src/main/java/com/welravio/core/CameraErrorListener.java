package com.welravio.core;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the activity when the camera error dialog is confirmed or cancelled.
 */
final class CameraErrorListener implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener {

	private final Activity activity;

	CameraErrorListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		activity.finish();
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activity.finish();
	}
}
