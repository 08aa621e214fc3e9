package com.solvinia.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes image files into bitmaps.
 */
public class ImageUtil {

	/**
	 * Decodes file at full size. Returns null when the bitmap does not fit in memory or the file is
	 * no image.
	 */
	public static Bitmap decodeFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in);
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			in.close();
		}
	}

	/**
	 * Decodes file scaled down by a power of two until its longer side is at most maxSize, e.g. a
	 * 4000x3000 image with maxSize 1280 is decoded at 1000x750. Returns null when the file is no
	 * image.
	 */
	public static Bitmap decodeFile(File file, int maxSize) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = new FileInputStream(file);
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}

		int longer = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (maxSize > 0 && longer / sampleSize > maxSize) {
			sampleSize *= 2;
		}

		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		in = new FileInputStream(file);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
