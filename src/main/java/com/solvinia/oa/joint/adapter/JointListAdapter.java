/*
 * Adapter for a list of opinjoint records, with every row built from one list-item layout. The
 * item list and the inflater come from BaseListAdapter. addItem and the two remove methods change
 * that list and call notifyDataSetChanged so the list view refreshes. getView reuses row views
 * through a ViewHolder kept in each view's tag.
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
import com.solvinia.oa.joint.bean.opinjoint;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Iterator;

public class JointListAdapter extends BaseListAdapter<opinjoint> {

	public JointListAdapter(ArrayList<opinjoint> items, Context context) {
		super(items, context);
	}

	/**
	 * New records go to index 0, so they appear at the top. A null record or a null list is
	 * ignored.
	 */
	public void addItem(opinjoint joint) {
		if ((items != null) && (joint != null)) {
			items.add(0, joint);
			notifyDataSetChanged();
		}
	}

	/**
	 * Matches on cot_id rather than object identity, so a separate copy of a record removes the
	 * stored one. Only the first match is removed.
	 */
	public boolean removeItem(opinjoint joint) {
		if ((joint != null) && (items != null)) {
			Iterator<opinjoint> iter = items.iterator();
			while (iter.hasNext()) {
				opinjoint item = iter.next();
				if (item.cot_id == joint.cot_id) {
					// The list is changed during iteration, but the method returns at once, so the
					// iterator is never advanced again and raises no
					// ConcurrentModificationException.
					items.remove(item);
					notifyDataSetChanged();
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Works like removeItem but takes the id directly. It returns false when no item has that id
	 * or the list is null.
	 */
	public boolean removeItemById(int cot_id){
		if (items != null) {
			Iterator<opinjoint> iter = items.iterator();
			while (iter.hasNext()) {
				opinjoint item = iter.next();
				if (item.cot_id == cot_id) {
					items.remove(item);
					notifyDataSetChanged();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		opinjoint item = getItem(position);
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
		// The content view is hidden on every row but still takes up its space, because INVISIBLE
		// keeps the layout.
		holder.contentView.setVisibility(View.INVISIBLE);
		// Each text is set from the item. A blank value clears the text the reused row view
		// already held.
		if (!ViewUtil.isBlank(item.cot_title))
			holder.titleView.setText(item.cot_title);
		else
			holder.titleView.setText("");
		if (!ViewUtil.isBlank(item.cot_worker_name))
			holder.authorView.setText("发布人:" + item.cot_worker_name);
		else
			holder.authorView.setText("");
		if (!ViewUtil.isBlank(item.task_create_time))
			holder.dateView.setText(formatDate(item.task_create_time));
		else
			holder.dateView.setText("");
		ImageOptionsManager.getInstance().getImageLoader().displayImage(
				item.cot_worker_avatar,
				holder.avatarView,
				ImageOptionsManager.getInstance().getRoundedOptions(),
				new FadeInOnceImageListener());
		// Only a value of 1 shows the needs-reply icon. Any other value hides it with GONE, which
		// also frees its space.
		if (1 == item.cot_need_reply)
			holder.needReplyView.setVisibility(View.VISIBLE);
		else
			holder.needReplyView.setVisibility(View.GONE);
		return convertView;
	}

	private class ViewHolder {
		TextView titleView;
		TextView contentView;
		TextView authorView;
		TextView dateView;
		ImageView needReplyView;
		ImageView avatarView;
	}

	/**
	 * Parses the stored "yyyy-MM-dd HH:mm:ss" string and reformats it through DateUtil for
	 * display.
	 */
	private CharSequence formatDate(String date) {
		return DateUtil.format(DateUtil.parse(date, "yyyy-MM-dd HH:mm:ss"));
	}
}
