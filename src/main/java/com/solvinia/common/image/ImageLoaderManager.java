package com.solvinia.common.image;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solvinia.common.config.ImageOptionsManager;

/**
 * The shared ImageLoader and the options for showing a single full-size image. The loader is the
 * one configured by ImageOptionsManager.
 */
public class ImageLoaderManager {

	private static ImageLoaderManager instance;

	private ImageLoaderManager() {
	}

	public synchronized static ImageLoaderManager getInstance() {
		if (instance == null) {
			instance = new ImageLoaderManager();
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return ImageOptionsManager.getInstance().getImageLoader();
	}

	/** Memory and disk cached, not rounded. */
	public DisplayImageOptions getDisplayOptions() {
		return ImageOptionsManager.getInstance().getPlainOptions();
	}
}
