/*
 * ImageLoader2 that tracks load state and, while loading, draws a rotating bitmap after whatever
 * the base loader draws. Each state change that the base class accepts invalidates the view so the
 * spinner appears or disappears on the next draw.
 */
package com.solvinia.android.view.download;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.solvinia.android.view.RotatingBitmapRenderer;

/**
 * An image loader which also provides a spinning view while downloading
 */
public class SpinnerImageLoader<T extends ImageView> extends ImageLoader2<T> {

	private static final int STATE_LOADING = 0;
	private static final int STATE_LOADED = 1;
	private static final int STATE_ERROR = 2;
	
	private RotatingBitmapRenderer renderer;
	/**
	 * Starts as loading, so the spinner shows even before startLoading is called.
	 */
	private int state = STATE_LOADING;
	private long lastDrawTime;

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		this.drawSpinner(canvas);
	}
	
	@Override
	public boolean startLoading( String url) {
		// State changes only when the base class reports success; otherwise the previous state
		// stays.
		if (super.startLoading(url)) {
			state = STATE_LOADING;
			this.getView().invalidate();
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean finishLoading(Bitmap bitmap, boolean fromCache, String url) {
		if (super.finishLoading(bitmap, fromCache, url) ) {
			state = STATE_LOADED;
			this.getView().invalidate();
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean failLoading(String url) {
		if (super.failLoading(url) ) {
			this.state = STATE_ERROR;
			this.getView().invalidate();
			
			return true;
		}
		
		return false;
	}
	
	private void drawSpinner(Canvas canvas) {
		// Only the loading state draws anything; loaded and error states add nothing.
		switch (state) {
		case STATE_LOADING:
			this.drawFrame(canvas);
			break;
		}
	}
	
	public void drawFrame(Canvas canvas) {
		if (renderer == null) {
			renderer = new RotatingBitmapRenderer();
		}
		
		boolean animate = true;
		
		long currentTime = System.currentTimeMillis();
		long timeElapsed = currentTime - lastDrawTime - RotatingBitmapRenderer.animationDuration;

		// timeElapsed is below -5 when under 145 ms have passed since the last advanced frame;
		// such draws show the bitmap without rotating it.
		if (timeElapsed < -5 && timeElapsed < 0) {
			animate = false;
		} else {
			lastDrawTime = currentTime;
		}
		
		renderer.drawRotating(this.getView(), canvas, this.getView().getMeasuredWidth(), this.getView().getMeasuredHeight(), 0, 0,
				animate);
	}
	
	/**
	 * Only the spinner bitmap cache is cleared; the base loader is not called.
	 */
	public void cancel() {
		if (this.renderer != null) {
			this.renderer.clearBitmap();
		}
	}
}
