/*
 * Binds lists of string-keyed maps to one of several row layouts, chosen by the resource id. Rows
 * read "title", "time", "author" and "headpic", plus "reply", "back" or "status" depending on the
 * layout. The constructor copies the caller's list, while updateData keeps the given list itself
 * and may switch the layout. Each ViewHolder records the layout it was inflated from, so a
 * recycled row from another layout is inflated again. Any exception while binding is printed, and
 * the row is returned as far as it was bound.
 */
package com.solvinia.oa.costcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.util.Logger;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OACostControlAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> data;
	private int resource;
	/**
	 * Shared across getView calls and overwritten on each one.
	 */
	private ViewHolder holder;
	private LayoutInflater mInflater;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param cardList
	 *            数据源
	 */
	public OACostControlAdapter(Context context, List<HashMap<String,Object>> cardList, int resource) {
		this.context = context;
		this.resource = resource;
		// A copy, so later edits to cardList do not appear until updateData is called.
		this.data = new ArrayList<HashMap<String, Object>>();
		if (cardList != null) {
			data.addAll(cardList);
		}
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			// A row whose holder names another layout, left over after updateData changed
			// resource, is inflated again instead of reused.
			if (view == null || ((ViewHolder) view.getTag()).resource != resource) {
				holder = new ViewHolder();
				holder.resource = resource;
				view = mInflater.inflate(resource, null);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Views are looked up on every bind; the holder fields are refreshed, not cached.
			if (resource == R.layout.oa_view_joint_list_item) {
				holder.tvTitle = (TextView) view.findViewById(R.id.jointDesc);
				holder.tvTime = (TextView) view.findViewById(R.id.jointTime);
				holder.tvAuthor = (TextView) view.findViewById(R.id.jointAuthor);
				holder.ivHead = (LoadableUserAvatar) view.findViewById(R.id.jointHead);
				ImageView iv = (ImageView) view.findViewById(R.id.jointFlag);
				holder.tvTitle.setText((CharSequence) data.get(position).get("title"));
				holder.tvTime.setText((CharSequence) data.get(position).get("time"));
				holder.tvAuthor.setText((CharSequence) data.get(position).get("author"));
				// An Integer 1 shows the flag and any other number, or a missing key, hides it.
				if (data.get(position).get("reply") != null) {
					// A value that is not an Integer throws here, and the outer catch leaves the
					// row half bound.
					if ((Integer)data.get(position).get("reply") == 1)
						iv.setVisibility(View.VISIBLE);
					else
						iv.setVisibility(View.GONE);
				} else {
					iv.setVisibility(View.GONE);
				}
			} else if (resource == R.layout.oa_view_applistitem) {
				holder.tvTitle = (TextView) view.findViewById(R.id.approval_title);
				holder.tvBack = (TextView) view.findViewById(R.id.approval_back_status);
				holder.tvTime = (TextView) view.findViewById(R.id.approval_time);
				holder.tvAuthor = (TextView) view.findViewById(R.id.approval_user);
				holder.ivHead = (LoadableUserAvatar) view.findViewById(R.id.approval_headpic);
				holder.tvTitle.setText((CharSequence) data.get(position).get("title"));
				holder.tvTime.setText((CharSequence) data.get(position).get("time"));
				holder.tvAuthor.setText((CharSequence) data.get(position).get("author"));
				// A missing key yields "null", which holds no keyword and so produces an empty
				// tag. A value such as "urgent,back" gives "[紧急][回退]".
				String backString = String.valueOf(data.get(position).get("back"));
				if (!"".equals(backString) && backString != null) {
					StringBuilder temp = new StringBuilder();
					if (backString.contains("urgent"))
						temp.append("[" + "紧急" + "]");
					if (backString.contains("major"))
						temp.append("[" + "催办" + "]");
					if (backString.contains("back"))
						temp.append("[" + "回退" + "]");
					holder.tvBack.setText(temp.toString());
					// Posted so it runs after layout, when the tag's measured width is known.
					holder.tvBack.post(new ChangeTextWidthRun(holder.tvTitle, holder.tvBack));
				}
			} else if(resource == R.layout.oa_view_appmine_listitem){
				// The index chosen below, 0 to 3, picks one of these icons.
				int[] status_icons = { R.drawable.approval_status_0, R.drawable.approval_status_1, R.drawable.approval_status_2, R.drawable.approval_status_3 };
				holder.tvTitle = (TextView) view.findViewById(R.id.approval_mine_title);
				holder.tvBack = (TextView) view.findViewById(R.id.approval_back_status);
				holder.tvTime = (TextView) view.findViewById(R.id.approval_mine_time);
				ImageView status = (ImageView)view.findViewById(R.id.approval_mine_status);
				holder.ivHead = (LoadableUserAvatar) view.findViewById(R.id.approval_mine_headpic);
				holder.tvTitle.setText((CharSequence)data.get(position).get("title"));
				holder.tvTime.setText((CharSequence) data.get(position).get("time"));
				int index = 0;
				// "disagree" contains "agree", so it is tested first
				if(String.valueOf(data.get(position).get("status")).contains("wait"))
					index = 0;
				else if(String.valueOf(data.get(position).get("status")).contains("disagree"))
					index = 2;
				else if(String.valueOf(data.get(position).get("status")).contains("agree"))
					index = 1;
				else if(String.valueOf(data.get(position).get("status")).contains("back"))
					index = 3;
				status.setImageResource(status_icons[index]);
				String backString = String.valueOf(data.get(position).get("back"));
			} else if (resource == R.layout.oa_view_joint_reply_list_item) {
				holder.tvTitle = (TextView) view.findViewById(R.id.app_joint_reply_reply);
				holder.tvTime = (TextView) view.findViewById(R.id.app_joint_reply_time);
				holder.tvAuthor =(TextView) view.findViewById(R.id.app_joint_reply_name);
				holder.ivHead = (LoadableUserAvatar) view.findViewById(R.id.app_joint_reply_headpic);
				
				holder.tvTitle.setText((CharSequence) data.get(position).get("title"));
				holder.tvTime.setText((CharSequence) data.get(position).get("time"));
				holder.tvAuthor.setText((CharSequence) data.get(position).get("author"));
			} else if(resource ==R.layout.oa_view_approval_replys_list_item){
				holder.tvTitle = (TextView) view.findViewById(R.id.tVapp_approval_reply_item_reply);
				holder.tvTime = (TextView) view.findViewById(R.id.tVapp_approval_reply_item_time);
				holder.tvAuthor =(TextView) view.findViewById(R.id.tVapp_approval_reply_item_name);
				holder.ivHead = (LoadableUserAvatar) view.findViewById(R.id.iVapp_approval_reply_item_headpic);
				
				holder.tvTitle.setText((CharSequence) data.get(position).get("title"));
				holder.tvTime.setText((CharSequence) data.get(position).get("time"));
				holder.tvAuthor.setText((CharSequence) data.get(position).get("author"));
			}
			// Applies to every layout, so each row map needs a "headpic" String; any other type
			// throws and is caught.
			String head = (String) data.get(position).get("headpic");
			holder.ivHead.setSource(head);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * resource records which layout the row was inflated from, for the reuse check in getView.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvBack;
		TextView tvTime;
		TextView tvAuthor;
		LoadableUserAvatar ivHead;
		int resource;
	}

	/**
	 * Caps the title at its parent's width minus the tag's measured width, so the tag stays
	 * visible beside it.
	 */
	private class ChangeTextWidthRun implements Runnable {
		private TextView tvBack;
		private TextView tvTitle;

		public ChangeTextWidthRun(TextView tvTitle, TextView tvBack) {
			this.tvTitle = tvTitle;
			this.tvBack = tvBack;
		}

		public void run() {
			// Skipped while the title is detached from a parent.
			if (tvTitle.getParent() != null) {
				int w = ((View) tvTitle.getParent()).getWidth();
				int w1 = tvBack.getMeasuredWidth();
				tvTitle.setMaxWidth(w - w1);
			}
		}
	}

	/**
	 * Keeps a reference to the caller's list rather than copying it, unlike the constructor. A new
	 * resource makes existing rows inflate again on their next bind.
	 */
	public void updateData(Context context, List<HashMap<String, Object>> data, int resource) {
		this.context = context;
		this.resource = resource;
		this.data = data;
		this.notifyDataSetChanged();
		Logger.log("-----------------------------", "--------------------------");
	}
}
