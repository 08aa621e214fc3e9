package com.solvinia.android.view.download;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.http.download.LoadListener;
import com.solvinia.android.util.Logger;

/**
 * Loads one image at a time into a view through PhotoLoader. Results for a url other than the
 * last one given to load are dropped.
 */
public class ImageLoader2<T extends ImageView> implements LoadListener<Bitmap> {

	private static final String TAG = "ImageLoader2";

	private T view;
	private String url;
	private LoadCallback callback;

	/**
	 * Drawable shown while loading. The loadable views pass it as their target width (for example
	 * LoadableImageView's loading id); 0 or less shows nothing.
	 */
	private int loadingResId;

	/**
	 * Drawable shown when loading fails. The loadable views pass it as their target height, and
	 * LoadableUserAvatar later through setFailResId; 0 or less leaves the view empty.
	 */
	private int failResId;

	/**
	 * Drawable shown for an empty url; 0 or less falls back to the fail drawable.
	 */
	private int placeholderResId;

	private boolean cacheable;

	/**
	 * True while PhotoLoader.load runs, which is when a memory cache hit is delivered.
	 */
	private boolean inLoadCall;

	public void setTargetWidth(int loadingResId) {
		this.loadingResId = loadingResId;
	}

	public void setTargetHeight(int failResId) {
		this.failResId = failResId;
	}

	public void setFailResId(int failResId) {
		this.failResId = failResId;
	}

	public void setPlaceholderResId(int placeholderResId) {
		this.placeholderResId = placeholderResId;
	}

	/**
	 * When false, a loaded bitmap is dropped from PhotoLoader's memory cache after it is shown.
	 */
	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public void setView(T view) {
		this.view = view;
	}

	public T getView() {
		return view;
	}

	public void setCallback(LoadCallback callback) {
		this.callback = callback;
	}

	public void load(String url) {
		this.url = url;
		inLoadCall = true;
		try {
			PhotoLoader.getInstance().load(url, this);
		} finally {
			inLoadCall = false;
		}
	}

	/**
	 * Draws beneath the view's image; subclasses add their loading indicators here.
	 */
	public void draw(Canvas canvas) {
	}

	/**
	 * Returns false when url is no longer the one this loader wants.
	 */
	public boolean startLoading(String url) {
		if (!isCurrent(url)) {
			return false;
		}
		if (loadingResId > 0) {
			view.setImageResource(loadingResId);
		} else {
			// drops the previous image while the new one loads
			view.setImageDrawable(null);
		}
		return true;
	}

	public boolean finishLoading(Bitmap bitmap, boolean fromCache, String url) {
		if (bitmap == null || !isCurrent(url)) {
			return false;
		}
		Logger.d(TAG, "Show " + url + (fromCache ? " from memory" : ""));
		view.setImageBitmap(bitmap);
		if (!cacheable) {
			PhotoLoader.getInstance().evict(url);
		}
		if (callback != null) {
			callback.onImageLoaded(view);
		}
		return true;
	}

	public boolean failLoading(String url) {
		if (!isCurrent(url)) {
			return false;
		}
		if (TextUtils.isEmpty(url) && placeholderResId > 0) {
			view.setImageResource(placeholderResId);
		} else if (failResId > 0) {
			view.setImageResource(failResId);
		} else {
			view.setImageDrawable(null);
		}
		return true;
	}

	private boolean isCurrent(String url) {
		return view != null && TextUtils.equals(url, this.url);
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void onStart(String url) {
		startLoading(url);
	}

	@Override
	public void onError(String url, Exception ex) {
		failLoading(url);
	}

	@Override
	public boolean onLoaded(String url, Bitmap obj) {
		return finishLoading(obj, inLoadCall, url);
	}

	@Override
	public void onProgress(String url, int progress) {
	}

	public interface LoadCallback {
		void onImageLoaded(ImageView imageView);
	}
}
