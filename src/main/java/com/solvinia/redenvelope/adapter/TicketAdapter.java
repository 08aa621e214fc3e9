/*
 * Lists PBRedPacketTicket items as rows with contents, price and received state, reusing a
 * TicketViewHolder stored on each recycled view. Each bind tags the row with its position and
 * makes the adapter its click listener. A tap then looks up that ticket and opens
 * ActRedEnvelopeDetail with it under the "ticket" extra.
 */
package com.solvinia.redenvelope.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.circle.util.CircleImageLoadingListener;
import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.redenvelope.ui.ActRedEnvelopeDetail;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import solvinia.protobuf.circle.Circle.PBRedPacketTicket;

import java.util.List;

public class TicketAdapter extends BaseListAdapter<PBRedPacketTicket>
		implements OnClickListener {

	class TicketViewHolder {
		ImageView pic;
		TextView content;
		TextView price;
		TextView state;
	}

	public TicketAdapter(List<PBRedPacketTicket> list, Context context) {
		super(list, context);
	}

	@Override
	public void onClick(View v) {
		// getView sets this tag on every bound row, so it holds the row's current position.
		int position = (Integer) v.getTag(R.id.id_position);
		PBRedPacketTicket ticket = getItem(position);
		if (ticket != null) {
			Intent intent = new Intent(this.getContext(),
					ActRedEnvelopeDetail.class);
			intent.putExtra("ticket", ticket);
			this.getContext().startActivity(intent);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TicketViewHolder holder;
		if (convertView == null) {
			holder = new TicketViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.red_envelope_hasrob_item, null);
			holder.pic = (ImageView) convertView
					.findViewById(R.id.iv_packet_pic);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_packet_content);
			holder.price = (TextView) convertView
					.findViewById(R.id.tv_packet_price);
			holder.state = (TextView) convertView
					.findViewById(R.id.tv_packet_state);
			convertView.setTag(R.id.id_views_holder, holder);
		} else {
			holder = (TicketViewHolder) convertView
					.getTag(R.id.id_views_holder);
		}
		// Re-tagged on every bind because recycled rows move to new positions.
		convertView.setTag(R.id.id_position, position);
		convertView.setOnClickListener(this);

		PBRedPacketTicket ticket = getItem(position);

		// A null item leaves the recycled row's earlier texts in place.
		if (ticket != null) {
			holder.content.setText(ticket.getCotent());
			holder.price.setText("¥" + String.valueOf(ticket.getCost()));
			// A positive receivedAt marks the ticket as received; zero or negative shows it as not
			// received.
			if (ticket.getReceivedAt() > 0) {
				holder.state.setText("已领取");

			} else {
				holder.state.setText("未领取");
			}
		}
		return convertView;
	}

	/**
	 * 加载图片
	 */
	public void loadPicture(String url, ImageView imageView) {
		// Same loading path as RedEnvelopeAdapter's loadPicture, but with the rounded display
		// options.
		ImageLoader imageLoader = ImageOptionsManager.getInstance()
				.getImageLoader();
		DisplayImageOptions options = ImageOptionsManager.getInstance()
				.getRoundedOptions();
		imageLoader.displayImage(url, imageView, options,
				new CircleImageLoadingListener());
	}

}
