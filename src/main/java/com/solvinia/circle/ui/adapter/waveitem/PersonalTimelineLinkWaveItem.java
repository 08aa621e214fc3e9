/*
 * Binds a compact link card for personal timelines. getView inflates or recycles the layout and
 * keeps a TimelineLinkViewHolder in the view's plain tag. It then fills the title and picture from
 * the first link in the wave body. Tapping the card opens ActSolviniaCircleWebView with the link
 * url plus a type=1 parameter.
 */
package com.solvinia.circle.ui.adapter.waveitem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.ui.activity.ActSolviniaCircleWebView;
import com.solvinia.circle.util.WaveTextParser;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.image.PlainFadeImageListener;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle;

/**
 * Compact link card for personal timelines, showing only the link's title and picture. The factory
 * uses it for type 1 and 3.
 */
public class PersonalTimelineLinkWaveItem extends WaveItem {

	/**
	 * Holds the three views of the compact card, looked up once per inflated layout.
	 */
	private class TimelineLinkViewHolder {
		View linkContainer;
		ImageView linkImage; // 链接图片
		TextView linkTitle;
	}

	public PersonalTimelineLinkWaveItem(WaveInfo info, Context context) {
		super(info, context);
	}

	@Override
	public View getView(View contentView) {

		final TimelineLinkViewHolder holder;
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.cirlce_view_link_wave_item_persinaltimeline, null);
			holder = new TimelineLinkViewHolder();
			holder.linkContainer = contentView.findViewById(R.id.link_container);
			holder.linkImage = (ImageView) contentView.findViewById(R.id.link_image);
			holder.linkTitle = (TextView) contentView.findViewById(R.id.link_title);
			contentView.setTag(holder);
		} else {
			// Recycled views carry the holder stored by setTag above, so the cast only holds for
			// views this item inflated.
			holder = (TimelineLinkViewHolder) contentView.getTag();
		}

		// waveInfo, the stored wave and its body must all be present; otherwise nothing is rebound
		// and the listener is not replaced.
		if (waveInfo != null && waveInfo.getDbWave() != null && waveInfo.getDbWave().getWave() != null && waveInfo.getDbWave().getWave().getBody() != null) {
			final Circle.PBWaveBody.Item.Link link = WaveTextParser.findFirstLink(waveInfo.getDbWave().getWave().getBody().getItemsList());
			if (link != null) {
				if (link.getTitle() != null) {
					holder.linkTitle.setText(link.getTitle());
				}

				if (link.getPictureUrl() != null) {
					ImageOptionsManager.getInstance().getImageLoader().displayImage(link.getPictureUrl(), holder.linkImage, ImageOptionsManager.getInstance().getCircleLinkOptions(), new PlainFadeImageListener());
				}
			} else {
				holder.linkTitle.setText(null);
				holder.linkImage.setImageDrawable(null);
			}

			// The listener captures this bind's link. A tap with no link is ignored; otherwise the
			// url gets &type=1 appended, e.g. ?id=7 becomes ?id=7&type=1.
			holder.linkContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (link == null) {
						return;
					}
					Intent intent = new Intent(PersonalTimelineLinkWaveItem.this.context, ActSolviniaCircleWebView.class);
					intent.putExtra("URL", link.getUrl() + "&type=1");
					PersonalTimelineLinkWaveItem.this.context.startActivity(intent);
				}
			});
		}
		return contentView;
	}

}
