/*
 * Shows one image, loaded by Universal Image Loader from a URI carried in the fragment arguments.
 * The loader, its display options and an application context are static and shared by every
 * instance. The constructor builds the options once and sets up the loader only if a context is
 * already known. onCreate fills in the context from the activity when needed and calls
 * initImageLoader, which initialises the shared loader at most once. setUpView bounds the view to
 * the screen size and starts the load, and FadeInImageListener fades an image in only the first
 * time its URI finishes loading.
 */
package com.solvinia.chat.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solvinia.android.ui.ControlFragment;
import com.huhoochat.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageDetailFragment extends ControlFragment {
	private String imageUri;
	private ImageView imageView;
	/**
	 * Shared by all instances; stays null until initImageLoader runs with a context.
	 */
	private static ImageLoader imageLoader;
	private static DisplayImageOptions displayOptions;
	/**
	 * Used for the loader configuration and for the window service in setUpView. The first
	 * non-null value set is kept and never replaced.
	 */
	private static Context appContext;

	public static ImageDetailFragment newInstance(String imageUri, Context context) {
		// Only the first context ever given is stored; contexts passed in later calls are ignored.
		if (appContext == null) {
			appContext = context;
		}
		final ImageDetailFragment f = new ImageDetailFragment();

		final Bundle args = new Bundle();
		// The URI travels in the arguments bundle and is read back in onCreate.
		args.putString("image_uri", imageUri);
		f.setArguments(args);

		return f;
	}

	public ImageDetailFragment() {
		if (displayOptions == null) {
			// Built once for all instances. It sets placeholders for loading, for an empty URI and
			// for failure, turns off memory and disc caching, applies EXIF orientation and rounds
			// the corners with a radius of 20.
			displayOptions = new DisplayImageOptions.Builder()
			                                        .showImageOnLoading(R.drawable.ic_image_download)
			                                        .showImageForEmptyUri(R.drawable.ic_image_download_fail)
			                                        .showImageOnFail(R.drawable.ic_image_download_fail).cacheInMemory(false).cacheOnDisc(false)
			                                        .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
		}

		// With no context known yet, loader setup waits until onCreate.
		if (appContext != null) {
			initImageLoader();
		}
	}

	private static void initImageLoader() {
		// This guard makes ImageLoader.init run only once on the shared singleton.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			// Loader threads run two below normal priority, and only one size of each image is
			// kept in memory. Disc cache files are named by an MD5 of the URI, and the newest
			// queued request is processed first.
			ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(appContext).threadPriority(Thread.NORM_PRIORITY - 2)
			                                                                                                    .denyCacheImageMultipleSizesInMemory()
			                                                                                                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
			                                                                                                    .tasksProcessingOrder(QueueProcessingType.LIFO)
			                                                                                                    .writeDebugLogs()
			                                                                                                    .build();
			imageLoader.init(imageLoaderConfiguration);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (appContext == null) {
			appContext = getActivity().getApplicationContext();
		}
		initImageLoader();
		// Missing arguments give an empty URI, which the options show as the empty-URI drawable.
		imageUri = getArguments() != null ? getArguments().getString("image_uri") : "";
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_img_detail;
	}

	@Override
	protected void setUpView(View view) {
		imageView = (ImageView) view.findViewById(R.id.iv_img_detail);

		// Bounds the image view to the default display's size in pixels, read from the shared
		// context.
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display  display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHigh = size.y;
		imageView.setMaxHeight(screenHigh);
		imageView.setMaxWidth(screenWidth);
		
		imageLoader.displayImage(imageUri, imageView, displayOptions, new FadeInImageListener());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private static class FadeInImageListener extends SimpleImageLoadingListener {

		// URIs that have already been faded in once
		static final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is neither faded nor recorded, so a later successful load of that URI
			// still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains is a linear scan of the shared list, so each check grows with the
				// number of distinct URIs shown.
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					loadedUris.add(imageUri);
				}
			}
		}
	}
}
