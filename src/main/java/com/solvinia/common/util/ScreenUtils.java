package com.solvinia.common.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Screen size and unit conversions.
 */
public class ScreenUtils {

	/**
	 * Returns {width, height} of the display in pixels.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/**
	 * Converts dp to pixels, e.g. 48 dp is 144 px on a 3x display.
	 */
	public static float dpToPx(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static float dipToPx(float dip, Context context) {
		return dpToPx(dip, context);
	}

	public static float dp2px(float dp, Context context) {
		return dpToPx(dp, context);
	}

	/**
	 * Width in pixels of text drawn with textView's paint.
	 */
	public static int measureTextWidth(TextView textView, String text) {
		return (int) Math.ceil(textView.getPaint().measureText(text));
	}
}
