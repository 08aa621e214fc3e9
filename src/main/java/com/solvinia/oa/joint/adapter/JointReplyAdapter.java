/*
 * Adapter over a list of row maps that draws either the joint list layout or the reply layout,
 * chosen by layoutId. Callers pass maps with "title", "time", "author" and "headpic" keys, plus an
 * optional "reply" key for the joint layout. update swaps the context, data and layout together
 * and refreshes the list. getView stores the layout id in each row's ViewHolder so that rows
 * inflated for a different layout are not reused.
 */
package com.solvinia.oa.joint.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.huhoochat.R;

import java.util.HashMap;
import java.util.List;

public class JointReplyAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> data;
	private LayoutInflater inflater;
	/**
	 * Holds only the holder from the latest getView call, since each call overwrites it.
	 */
	private ViewHolder holder;
	private int layoutId;

	public JointReplyAdapter(Context context, List<HashMap<String, Object>> data, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
		this.data = data;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// The data list must not be null, or this throws a NullPointerException.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view built for a different layout, for example after update has switched
		// layouts, is replaced by a newly inflated one.
		if (convertView == null || ((ViewHolder) convertView.getTag()).layoutId != layoutId) {
			holder = new ViewHolder();
			holder.layoutId = layoutId;
			convertView = inflater.inflate(layoutId, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// the same adapter serves both the joint list item and the reply item layouts
		if (layoutId == R.layout.oa_view_listitem_joint) {
			// The child views are looked up again on every call, not only when the row is new.
			holder.descView = (TextView) convertView.findViewById(R.id.jointDesc);
			holder.timeView = (TextView) convertView.findViewById(R.id.jointTime);
			holder.authorView = (TextView) convertView.findViewById(R.id.jointAuthor);
			holder.headView = (ImageView) convertView.findViewById(R.id.jointHead);

			ImageView flagView = (ImageView) convertView.findViewById(R.id.jointFlag);

			holder.descView.setText((CharSequence) data.get(position).get("title"));
			holder.timeView.setText((CharSequence) data.get(position).get("time"));
			holder.authorView.setText((CharSequence) data.get(position).get("author"));

			// "reply" is optional. When it is absent, the flag is hidden.
			// When present it must be an Integer, and 1 shows the flag.
			if (data.get(position).get("reply") != null) {
				if ((int) data.get(position).get("reply") == 1) {
					flagView.setVisibility(View.VISIBLE);
				} else {
					flagView.setVisibility(View.GONE);
				}
			} else {
				flagView.setVisibility(View.GONE);
			}
		} else if (layoutId == R.layout.oa_view_listitem_joint_reply) {
			holder.descView = (TextView) convertView.findViewById(R.id.app_joint_reply_reply);
			holder.timeView = (TextView) convertView.findViewById(R.id.app_joint_reply_time);
			holder.authorView = (TextView) convertView.findViewById(R.id.app_joint_reply_name);
			holder.headView = (ImageView) convertView.findViewById(R.id.app_joint_reply_headpic);

			holder.descView.setText((CharSequence) data.get(position).get("title"));
			holder.timeView.setText((CharSequence) data.get(position).get("time"));
			holder.authorView.setText((CharSequence) data.get(position).get("author"));
		}
		// Both layouts take the avatar from "headpic"; the cast fails if that key holds anything
		// other than a String or null.
		String url = (String) data.get(position).get("headpic");
		ImageOptionsManager.getInstance().getImageLoader().displayImage(url, holder.headView,
				ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());

		return convertView;
	}

	/**
	 * Because the layout can change here, getView checks the layout id stored in each holder.
	 */
	public void update(Context context, List<HashMap<String, Object>> data, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
		this.data = data;
		this.notifyDataSetChanged();
	}

	class ViewHolder {
		TextView descView;
		TextView timeView;
		TextView authorView;
		ImageView headView = null;
		/**
		 * The layout this row was inflated with, compared against the adapter's current layout.
		 */
		int layoutId;
	}

}
