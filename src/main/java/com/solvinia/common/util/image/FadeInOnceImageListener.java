/*
 * Image-loader callback that fades an ImageView in for 500 ms the first time a given URI finishes
 * loading, and then sets the loaded bitmap after passing it through BitmapUtil.process. Every
 * instance of this class shares one static synchronized list of URIs it has already seen, and
 * nothing here removes entries from it.
 */
package com.solvinia.common.util.image;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.solvinia.common.util.BitmapUtil;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 同一个图片只在首次显示时淡入
 */
public class FadeInOnceImageListener extends SimpleImageLoadingListener {
	static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			ImageView imageView = (ImageView) view;
			boolean firstDisplay = !loadedUrls.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500);
				loadedUrls.add(imageUri);
			}
			imageView.setImageBitmap(BitmapUtil.process(loadedImage));
		}
	}
}
