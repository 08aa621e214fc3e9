/*
 * Draws one bitmap rotated about its centre onto a caller's canvas, and for animated calls turns
 * it a further 25 degrees and schedules a redraw of the view 150 ms later. The bitmap and paint
 * are static, so every instance shares them, and clearBitmap on one instance empties the cache for
 * all.
 */
package com.solvinia.android.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.huhoochat.R;
import com.solvinia.android.util.AppContextHolder;

/**
 *
 * 旋转的图片渲染，用于提供闪烁的提示或加载
 */
public class RotatingBitmapRenderer {

	public static final long animationDuration = 150; // 150ms
	
	private int centerX;
	private int centerY;
	private float scale;
	
	private Matrix matrix = null;
	
	private static Paint paint;
	private static Bitmap cachedBitmap;

	public RotatingBitmapRenderer() {
		cachedBitmap = this.getBitmap();
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}
	
	/**
	 * Centre and scale are fixed on the first call, when the matrix is created, and reused
	 * afterwards. An imageWidth of 0 falls back to the bitmap width, giving scale 1.
	 */
	public final void drawRotating(View view, Canvas canvas, int viewWidth, int viewHeight, int imageWidth, int imageHeight, 
			boolean animate) {
		Bitmap bitmap = this.getBitmap();
		
		viewWidth = Math.max(viewWidth, centerX * 2);
		viewHeight = Math.max(viewHeight, centerY * 2);
		
		if ( imageWidth <= 0 ) {
			imageWidth = bitmap.getWidth();
		}
		
		if (imageHeight <= 0 ) {
			imageHeight = bitmap.getHeight();
		}
		
		if (matrix == null) {
			matrix = new Matrix();
			
			centerX = bitmap.getWidth() / 2;
			centerY = bitmap.getHeight() / 2;
			scale = (float) imageWidth / bitmap.getWidth();
		}
		
		if (animate) {
			// Rotations accumulate in the matrix, so the image keeps turning across calls.
			matrix.postRotate(25, centerX, centerY );
		}
		
		canvas.save();
		canvas.scale(scale, scale);
		canvas.translate(viewWidth / 2 - centerX, viewHeight / 2 - centerY);
		canvas.drawBitmap(bitmap, matrix, paint);
		canvas.restore();
		
		if (animate) {
			view.postInvalidateDelayed(animationDuration);
		}
	}
	
	public Bitmap getBitmap() {
		if (cachedBitmap == null) {
			cachedBitmap = ((BitmapDrawable)AppContextHolder.getAppContext().getResources().getDrawable(R.drawable.rotatingBitmap)).getBitmap();
		}
		
		return cachedBitmap;
	}
	
	/**
	 * To save memory, clear the cached bitmap.
	 */
	public void clearBitmap() {
		// The next getBitmap reloads the drawable from resources.
		cachedBitmap = null;
	}
}
