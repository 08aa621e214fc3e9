/*
 * Adapter for a list of opoutjoint records, drawn with the same row layout and ViewHolder fields
 * as JointListAdapter. getView fills the title, author, date and avatar from each item and reuses
 * row views through the view's tag.
 */
package com.solvinia.oa.joint.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.common.util.image.FadeInOnceImageListener;
import com.solvinia.oa.joint.bean.opoutjoint;
import com.huhoochat.R;

import java.util.ArrayList;

public class OutJointListAdapter extends BaseListAdapter<opoutjoint> {

	public OutJointListAdapter(ArrayList<opoutjoint> items, Context context) {
		super(items, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reads from items directly rather than through getItem.
		opoutjoint item = items.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.oa_listitem_joint, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.jointList_title_textview);
			holder.contentView = (TextView) convertView.findViewById(R.id.jointList_content_textview);
			holder.authorView = (TextView) convertView.findViewById(R.id.jointList_author_textview);
			holder.dateView = (TextView) convertView.findViewById(R.id.jointList_date_textview);
			holder.needReplyView = (ImageView) convertView.findViewById(R.id.jointList_needsReply_imageview);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.jointList_avator_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// As in JointListAdapter, the content view stays hidden but keeps its space, and blank
		// fields clear any text left over from a reused row.
		holder.contentView.setVisibility(View.INVISIBLE);
		if (!ViewUtil.isBlank(item.cot_title))
			holder.titleView.setText(item.cot_title);
		else
			holder.titleView.setText("");
		if (!ViewUtil.isBlank(item.cot_worker_name))
			holder.authorView.setText("发布人:" + item.cot_worker_name);
		else
			holder.authorView.setText("");
		// The stored time string is parsed with "yyyy-MM-dd HH:mm:ss" and then reformatted for
		// display.
		if (!ViewUtil.isBlank(item.cot_create_time))
			holder.dateView.setText(DateUtil.format(DateUtil.parse(item.cot_create_time, "yyyy-MM-dd HH:mm:ss")));
		else
			holder.dateView.setText("");
		// Unlike JointListAdapter, the needs-reply icon is always hidden here, whatever value the
		// item holds.
		holder.needReplyView.setVisibility(View.GONE);
		ImageOptionsManager.getInstance().getImageLoader().displayImage(item.cot_worker_avatar, holder.avatarView,
				ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());
		return convertView;
	}

	/**
	 * Holds the child views found once when a row is inflated, so rebinding a reused row skips
	 * findViewById.
	 */
	private class ViewHolder {
		TextView titleView;
		TextView contentView;
		TextView authorView;
		TextView dateView;
		ImageView needReplyView;
		ImageView avatarView;
	}
}
