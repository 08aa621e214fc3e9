/*
 * Gesture image view that loads its image from a URI through a SpinnerImageLoader. The loader
 * draws first and the view's own content is painted over it; subclasses supply the target size.
 */
package com.solvinia.android.view.download;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.solvinia.android.view.gesture.GestureImageView;

public abstract class BaseLoadableGestureImageView extends GestureImageView implements LoadableSource {

	protected SpinnerImageLoader<GestureImageView> loader;
	
	public BaseLoadableGestureImageView(Context context) {
		super(context);
	}
	
	public BaseLoadableGestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public BaseLoadableGestureImageView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// A failure in the loader's drawing is printed and dropped, so the image itself is still
		// drawn.
		try {
			if (loader != null) loader.draw(canvas);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		super.onDraw(canvas);
	}
	
	@Override
	public void setSource(String uri) {
		// The loader and its target size are set once; later calls reuse it, so size changes after
		// the first load are not picked up.
		if ( loader == null ) {
			loader = new SpinnerImageLoader<GestureImageView>();
			loader.setTargetWidth(this.getTargetWidth());
			loader.setTargetHeight(this.getTargetHeight());
			loader.setView(this);
		}
		
		loader.load(uri);
	}
	
	/**
	 * With SpinnerImageLoader this clears the shared spinner bitmap cache.
	 */
	public void cancel() {
		if (loader != null) {
			loader.cancel();
		}
	}
	
	protected abstract int getTargetWidth();
	protected abstract int getTargetHeight();
}
