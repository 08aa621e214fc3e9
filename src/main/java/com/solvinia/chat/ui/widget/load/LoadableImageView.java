/*
 * General image view that rewrites relative image URLs to point at their thumbnail under img/
 * before passing them to the base loader. Its size hooks return the loading and failure drawable
 * IDs, which callers can replace through the two setters.
 */
package com.solvinia.chat.ui.widget.load;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.view.download.BaseLoadableImageView;
import com.huhoochat.R;

/**
 * 图片加载组件
 */
public class LoadableImageView extends BaseLoadableImageView {

	public static String TAG = "LoadableImageView";
	// 图片的本地路径
	public static final String IMAGE_DIR = "img/";

	private int loadingResId = R.drawable.ic_image_download;
	private int failResId = R.drawable.ic_image_download_fail;

	public LoadableImageView(Context context) {
		super(context);
	}

	public LoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public LoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置图片地址，相对地址总是加载缩略图
	 * 
	 * @param imageUrl
	 */
	public void setImageUrl(String imageUrl, boolean download) {
		// The placeholder resource is reset to 0 before each new source is set.
		setPlaceholderResId(0);
		if (!TextUtils.isEmpty(imageUrl)
				&& !imageUrl.contains(PhotoLoader.PREFIX)) {
			// Relative URLs always load the thumbnail, so "u/1/p.jpg" becomes
			// "img/u/1/thumbnail/p.jpg".
			super.setSource(IMAGE_DIR + toThumbnailUrl(imageUrl));
		} else {
			super.setSource(imageUrl);
		}

	}

	public static String toThumbnailUrl(String imageUrl) {
		// Inserts thumbnail/ after the last slash. A URL with no slash comes back unchanged, so
		// "p.jpg" stays "p.jpg", and a null argument throws.
		int index = imageUrl.lastIndexOf("/");
		if (index != -1) {
			imageUrl = new StringBuilder(imageUrl.subSequence(0, index + 1))
					.append("thumbnail/")
					.append(imageUrl.subSequence(index + 1, imageUrl.length()))
					.toString();
		}
		return imageUrl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solvinia.android.view.download.BaseLoadableImageView#getTargetWidth()
	 */
	@Override
	protected int getTargetWidth() {
		// Returns the loading drawable ID, which setLoadingResId can change; the height hook
		// returns the failure drawable ID instead.
		return loadingResId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solvinia.android.view.download.BaseLoadableImageView#getTargetHeight()
	 */
	@Override
	protected int getTargetHeight() {
		return failResId;
	}

	public void setLoadingResId(int resId) {
		loadingResId = resId;
	}

	public void setFailResId(int resId) {
		failResId = resId;
	}

}
