/*
 * Renders a wave as a compact row of text plus pictures: one larger image when the wave has
 * exactly one picture, otherwise a strip of up to three thumbnails. Tapping an image opens the
 * gallery activity at that picture's index. getView inflates or reuses a row through a ViewHolder
 * stored as the view's default tag, then binds images and text from the wave body items. Reused
 * rows get every thumbnail hidden first, because bindImages only shows the slots it fills.
 */
package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.net.CircleHttp;
import com.solvinia.circle.ui.activity.ActSolviniaImageGallery;
import com.solvinia.circle.util.WaveTextParser;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;

import java.util.ArrayList;
import java.util.List;

public class WaveImageItem extends WaveItem {

	public WaveImageItem(WaveInfo waveInfo, Context context) {
		super(waveInfo, context);

	}

	@Override
	public View getView(View convertView) {

		ViewHolder holder;
		// New rows are inflated and searched once; the wave type is also stored under id_type
		// alongside the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.circle_view_personal_timeline_content_image, null);
			holder = new ViewHolder();
			holder.thumbnails = new ArrayList<ImageView>();
			holder.thumbnails.add((ImageView) convertView.findViewById(R.id.image_1));
			holder.thumbnails.add((ImageView) convertView.findViewById(R.id.image_2));
			holder.thumbnails.add((ImageView) convertView.findViewById(R.id.image_3));

			holder.singleImage = (ImageView) convertView.findViewById(R.id.single_image);
			holder.multiImagesContainer = convertView
					.findViewById(R.id.multi_images_container);
			holder.imageContainer = convertView.findViewById(R.id.image_container);

			holder.textContent = (TextView) convertView.findViewById(R.id.text_content);

			convertView.setTag(R.id.id_type, waveInfo.getType());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row may have shown three thumbnails while this wave has fewer;
			// single-image and text visibility are always set explicitly during binding.
			hideThumbnails(holder);
		}

		// A picture count of zero hides the whole image area, whatever bindImages later sets
		// inside it.
		if (waveInfo.getPictureCount() == 0) {
			holder.imageContainer.setVisibility(View.GONE);
		} else {
			holder.imageContainer.setVisibility(View.VISIBLE);
		}

		if (waveInfo.getDbWave() != null) {
			if (waveInfo.getDbWave().getWave() != null) {
				bindImages(holder);
				bindText(holder);
			}
		}
		
		return convertView;
	}

	/**
	 * Body items are merged into one spannable; an empty result hides the text view so no blank
	 * gap remains.
	 */
	private void bindText(ViewHolder holder) {
		SpannableStringBuilder ssb = WaveTextParser.toSpannable(waveInfo
				.getDbWave().getWave().getBody().getItemsList());

		if (!TextUtils.isEmpty(ssb)) {
			holder.textContent.setVisibility(View.VISIBLE);
			holder.textContent.setText(ssb);
		} else {
			holder.textContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Thumbnail URLs are built as downloadUrl plus the picture URL plus the "_thumbnail" suffix.
	 * The gallery instead receives the full list from getPictureUrls.
	 */
	private void bindImages(ViewHolder holder) {
		if (waveInfo.getPictureCount() == 1) {
			holder.singleImage.setVisibility(View.VISIBLE);
			holder.multiImagesContainer.setVisibility(View.GONE);
			for (Circle.PBWaveBody.Item item : waveInfo.getDbWave().getWave().getBody()
					.getItemsList()) {
				if (item.hasPictureUrl()) {
					ImageOptionsManager
							.getInstance()
							.getImageLoader()
							.displayImage(
									CircleHttp.downloadUrl + item.getPictureUrl()
											+ "_thumbnail",
									holder.singleImage,
									ImageOptionsManager.getInstance()
											.getCachedOptions(),
									new PlainFadeImageListener());
					// In the single-picture layout a tap always opens the gallery at index 0.
					holder.singleImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									ActSolviniaImageGallery.class);
							intent.putExtra("image_uris",
									waveInfo.getPictureUrls());
							intent.putExtra("current_index", 0);
							context.startActivity(intent);
						}
					});
				}
			}
		} else {
			holder.singleImage.setVisibility(View.GONE);
			holder.multiImagesContainer.setVisibility(View.VISIBLE);
			int i = 0;
			for (Circle.PBWaveBody.Item item : waveInfo.getDbWave().getWave().getBody()
					.getItemsList()) {
				// i counts only picture items, so the slot and the gallery index follow picture
				// order and skip text items. Example: items [text, pic A, text, pic B] put A in
				// slot 0 with index 0 and B in slot 1 with index 1. A fourth picture is not
				// displayed.
				if (item.hasPictureUrl() && i < 3) {
					holder.thumbnails.get(i).setVisibility(View.VISIBLE);
					ImageOptionsManager
							.getInstance()
							.getImageLoader()
							.displayImage(
									CircleHttp.downloadUrl + item.getPictureUrl()
											+ "_thumbnail", holder.thumbnails.get(i),
									ImageOptionsManager.getInstance().getCachedOptions(),
									new PlainFadeImageListener());
					// A final copy is needed because i keeps changing; each listener keeps its own
					// slot index.
					final int position = i;
					holder.thumbnails.get(i).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									ActSolviniaImageGallery.class);
							intent.putExtra("image_uris",
									waveInfo.getPictureUrls());
							intent.putExtra("current_index", position);
							context.startActivity(intent);
						}
					});
					i++;
				}
			}
		}
	}

	private void hideThumbnails(ViewHolder holder) {
		for (ImageView v : holder.thumbnails) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Cached on the row view; the order of thumbnails matches image_1 through image_3.
	 */
	private class ViewHolder {
		TextView textContent;
		ImageView singleImage;
		View multiImagesContainer;
		View imageContainer;

		List<ImageView> thumbnails;
	}
}
