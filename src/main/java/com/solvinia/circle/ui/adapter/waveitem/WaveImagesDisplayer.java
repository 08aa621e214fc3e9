/*
 * A LinearLayout that arranges a wave's pictures in one of three ways chosen by picture count: one
 * large image for one, a four-slot grid for two to four, or a nine-slot grid for five or more.
 * Every image view is inflated once in each constructor path. setImages hides all slots, then
 * turns on only those it fills. Loaded images come from the first URL list, while tap listeners
 * pass the second list and the tapped position to the gallery activity.
 */
package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvinia.circle.ui.activity.ActSolviniaImageGallery;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class WaveImagesDisplayer extends LinearLayout {

	/**
	 * Slot references filled by initViews, so they exist before setImages can run.
	 */
	private ImageViews views;

	public WaveImagesDisplayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public WaveImagesDisplayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public WaveImagesDisplayer(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Inflates the layout without a parent and adds it as this view's child. The slot lists are
	 * filled in layout order 1..n, which the index-based binding in setImages relies on.
	 */
	private void initViews(Context context) {

		View v = LayoutInflater.from(context)
				.inflate(R.layout.circle_view_image_displayer, null);

		views = new ImageViews();
		views.nineImages = new ArrayList<ImageView>();
		views.fourImages = new ArrayList<ImageView>();

		views.fourContainer = v.findViewById(R.id.image_container_four);
		views.nineContainer = v.findViewById(R.id.image_container_nice);

		views.nineImages.add((ImageView) v.findViewById(R.id.image_1_9));
		views.nineImages.add((ImageView) v.findViewById(R.id.image_2_9));
		views.nineImages.add((ImageView) v.findViewById(R.id.image_3_9));
		views.nineImages.add((ImageView) v.findViewById(R.id.image_4_9));
		views.nineImages.add((ImageView) v.findViewById(R.id.image_5_9));
		views.nineImages.add((ImageView) v.findViewById(R.id.image_6_9));
		views.nineImages.add((ImageView) v.findViewById(R.id.image_7_9));
		views.nineImages.add((ImageView) v.findViewById(R.id.image_8_9));
		views.nineImages.add((ImageView) v.findViewById(R.id.image_9_9));

		views.fourImages.add((ImageView) v.findViewById(R.id.image_1_4));
		views.fourImages.add((ImageView) v.findViewById(R.id.image_2_4));
		views.fourImages.add((ImageView) v.findViewById(R.id.image_3_4));
		views.fourImages.add((ImageView) v.findViewById(R.id.image_4_4));

		views.singleImage = (ImageView) v.findViewById(R.id.single_image);

		this.addView(v);
	}

	/**
	 * imageUrls holds the addresses loaded into the views, and urls is passed to the gallery. The
	 * count that picks the layout comes from urls, so both lists are expected to match in length
	 * and order. A null or empty urls hides the whole displayer.
	 */
	public void setImages(final ArrayList<String> imageUrls,
			final ArrayList<String> urls) {

		// Resetting first clears slots left visible by a previous, larger set of pictures.
		resetViews(views);
		if (urls != null && urls.size() > 0) {
			this.setVisibility(View.VISIBLE);
			int count = urls.size();
			// With one picture only imageUrls.get(0) is loaded, and the gallery opens at index 0.
			if (count == 1) {
				views.singleImage.setVisibility(View.VISIBLE);
				views.fourContainer.setVisibility(View.GONE);
				views.nineContainer.setVisibility(View.GONE);
				ImageOptionsManager
						.getInstance()
						.getImageLoader()
						.displayImage(
								imageUrls.get(0),
								views.singleImage,
								ImageOptionsManager.getInstance()
										.getCachedOptions(),
								new PlainFadeImageListener());

				views.singleImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getContext(),
								ActSolviniaImageGallery.class);
						intent.putExtra("image_uris", urls);
						intent.putExtra("current_index", 0);
						getContext().startActivity(intent);
					}
				});
			} else if (count <= 4) {

				views.singleImage.setVisibility(View.GONE);
				views.fourContainer.setVisibility(View.VISIBLE);
				views.nineContainer.setVisibility(View.GONE);
				int i = 0;
				// The slot index advances once per entry of imageUrls.
				for (String url : imageUrls) {
					views.fourImages.get(i).setVisibility(View.VISIBLE);
					ImageOptionsManager
							.getInstance()
							.getImageLoader()
							.displayImage(
									url,
									views.fourImages.get(i),
									ImageOptionsManager.getInstance()
											.getCachedOptions(),
									new PlainFadeImageListener());

					final int position = i;
					views.fourImages.get(i).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getContext(),
											ActSolviniaImageGallery.class);
									intent.putExtra("image_uris",
											urls);
									intent.putExtra(
											"current_index",
											position);
									getContext().startActivity(intent);
								}
							});
					i++;
				}
			} else if (count > 4) {
				views.singleImage.setVisibility(View.GONE);
				views.fourContainer.setVisibility(View.GONE);
				views.nineContainer.setVisibility(View.VISIBLE);
				int i = 0;
				for (final String url : urls) {
					views.nineImages.get(i).setVisibility(View.VISIBLE);
					ImageOptionsManager
							.getInstance()
							.getImageLoader()
							.displayImage(
									url,
									views.nineImages.get(i),
									ImageOptionsManager.getInstance()
											.getCachedOptions(),
									new PlainFadeImageListener());
					// A final copy of the index for the listener; each slot opens the gallery at
					// its own position.
					final int position = i;
					views.nineImages.get(i).setOnClickListener(
							new OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getContext(),
											ActSolviniaImageGallery.class);
									intent.putExtra("image_uris",
											urls);
									intent.putExtra(
											"current_index",
											position);
									getContext().startActivity(intent);
								}
							});
					i++;
				}
			}

		} else {
			this.setVisibility(View.GONE);
		}

		return;
	}

	/**
	 * Hides every slot and the single image but leaves the two grid containers alone; each branch
	 * of setImages sets those explicitly.
	 */
	private void resetViews(ImageViews views) {

		for (ImageView v : views.nineImages) {
			v.setVisibility(View.GONE);
		}
		for (ImageView v : views.fourImages) {
			v.setVisibility(View.GONE);
		}
		views.singleImage.setVisibility(View.GONE);
	}

	/**
	 * Slot references; both lists are in layout order, so list index equals gallery position.
	 */
	private class ImageViews {
		ImageView singleImage;
		List<ImageView> nineImages;
		List<ImageView> fourImages;

		View fourContainer;
		View nineContainer;
	}

}
