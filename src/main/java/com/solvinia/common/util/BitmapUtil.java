package com.solvinia.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.util.FileUtil;

import java.io.File;

/**
 * Bitmap helpers for showing avatars and sending photos.
 */
public class BitmapUtil {

	/**
	 * Returns the avatar form of bitmap: its centred square cut to a circle, e.g. a 200x100 bitmap
	 * gives a 100x100 circle from its middle. bitmap itself is left unchanged.
	 */
	public static Bitmap process(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);

		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix shift = new Matrix();
		shift.setTranslate(-(width - size) / 2f, -(height - size) / 2f);
		shader.setLocalMatrix(shift);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}

	public static Bitmap processBitmap(Bitmap bitmap) {
		return process(bitmap);
	}

	public static Bitmap toAvatarBitmap(Bitmap bitmap) {
		return process(bitmap);
	}

	/**
	 * Rewrites the photo at path as a JPEG whose longer side is at most AppConfig.MAX_IMAGE_SIZE.
	 */
	public static void compressImage(String path) {
		File file = new File(path);
		FileUtil.resizeImageFile(file, file, AppConfig.MAX_IMAGE_SIZE);
	}
}
