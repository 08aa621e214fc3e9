package com.welravio.core;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore.Images;

/**
 * Lets the user choose an image from the gallery; the chosen image's content
 * uri comes back to the activity's onActivityResult.
 */
final class ImagePicker {

	private ImagePicker() {
	}

	static void pickImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}
}
