/*
 * Image view that loads its picture from a URI through a lazily created ImageLoader2, which draws
 * before the view's own content. Subclasses give the target size and may enable caching; the
 * placeholder and load callback are passed to the loader.
 */
package com.solvinia.android.view.download;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Base class to auto-load images.
 */
public abstract class BaseLoadableImageView extends ImageView implements LoadableSource {

	protected ImageLoader2<ImageView> loader;
	protected final String tag = "LoadableImageView";

	private int placeholderResId = 0;

	//base loading callback
	protected ImageLoader2.LoadCallback callback;

	public BaseLoadableImageView(Context context) {
		super(context);
	}

	public BaseLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public BaseLoadableImageView(Context context, AttributeSet attrs,
			int defaultStyle) {
		super(context, attrs, defaultStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// A failure in the loader's drawing is printed and dropped so the image is still
			// drawn.
			if (loader != null) loader.draw(canvas);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onDraw(canvas);
	}

	@Override
	public void setSource(String uri) {
		// Target size, caching and placeholder are copied only when the loader is first built, so
		// setPlaceholderResId and shouldCache must be settled before the first setSource.
		if (loader == null) {
			loader = new ImageLoader2<ImageView>();
			loader.setTargetWidth(this.getTargetWidth());
			loader.setTargetHeight(this.getTargetHeight());
			loader.setCacheable(this.shouldCache());
			loader.setPlaceholderResId(this.placeholderResId);
			loader.setView(this);
		}

		loader.load(uri);
		// The callback is handed over after the load starts and on each setSource, so setCallback
		// takes effect from the next setSource.
		loader.setCallback(callback);
	}
	
	//default to false
	protected boolean shouldCache() {
		return false;
	}
	
	protected abstract int getTargetWidth();

	protected abstract int getTargetHeight();

	protected void setPlaceholderResId(int placeholderResId) {
		this.placeholderResId = placeholderResId;
	}

	public void setCallback(ImageLoader2.LoadCallback callback) {
		this.callback = callback;
	}
}
