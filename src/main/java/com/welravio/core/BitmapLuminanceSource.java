/*
 * Converts every pixel to an 8-bit grey level once, in the constructor, into one row-major array.
 * Rows and the whole matrix are then served from that array to zxing.
 */
package com.welravio.core;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Gives zxing the grey levels of an Android bitmap's pixels.
 */
final class BitmapLuminanceSource extends LuminanceSource {

	private final byte[] luminances;

	BitmapLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		luminances = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			int r = (pixel >> 16) & 0xff;
			int g = (pixel >> 8) & 0xff;
			int b = pixel & 0xff;
			int alpha = (pixel >>> 24) & 0xff;
			// transparent areas count as white
			int gray = (r * 299 + g * 587 + b * 114) / 1000;
			// Blends towards white by alpha: alpha 0 gives 255 and alpha 255 keeps gray. Gray 0 at
			// alpha 128 gives (0+255*127)/255 = 127.
			gray = (gray * alpha + 255 * (255 - alpha)) / 255;
			luminances[i] = (byte) gray;
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (y < 0 || y >= getHeight()) {
			throw new IllegalArgumentException("Requested row is outside the image: " + y);
		}
		int width = getWidth();
		if (row == null || row.length < width) {
			row = new byte[width];
		}
		// Row y starts at offset y*width, so row 2 of a 100-wide image is indexes 200 to 299.
		System.arraycopy(luminances, y * width, row, 0, width);
		return row;
	}

	@Override
	public byte[] getMatrix() {
		return luminances;
	}
}
