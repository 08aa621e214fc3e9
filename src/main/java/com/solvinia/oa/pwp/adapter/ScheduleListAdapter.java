/*
 * Binds a list of string-keyed maps to schedule rows, each showing a time, a title and a clock
 * icon. Rows reuse views through ViewHolder. ViewHolder also keeps the original backgrounds of the
 * two row layouts, so a recycled row can have them restored after it was tinted.
 */
package com.solvinia.oa.pwp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huhoochat.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 注解列表的适配器
 */

public class ScheduleListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<? extends Map<String, Object>> items;

	public ScheduleListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public ScheduleListAdapter(Context context,
			List<? extends Map<String, Object>> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * 重写BaseAdapter方法
	 */
	@Override
	public int getCount() {
		// Returns 0 for a null list or one whose toString is empty, and the list size otherwise.
		if (items == null || "".endsWith(items.toString()))
			return 0;

		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are drawn straight from items, so no item object or id is exposed.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.oa_view_pwp_list_view, null);
			// 获取到listview_item的各个控件，添加实例化处理
			holder.icon = (ImageView) convertView.findViewById(R.id.clock);
			holder.timeText = (TextView) convertView.findViewById(R.id.listTime);
			holder.titleText = (TextView) convertView.findViewById(R.id.listTitle);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.layoutFrist);
			// Captures the layouts' backgrounds as inflated, before any row tints them, so later
			// rows whose flag is not "0" can put them back.
			holder.headerBackground = backgroundState(holder.headerLayout);
			holder.contentBackground = backgroundState(holder.contentLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		// Each map needs "flag", "time" and "title", plus "timeFlag" when flag is not "0". A
		// missing key throws NullPointerException.
		map = items.get(i);
		// 对ListView中的各个控件添加数据操作
		if(map.get("flag").equals("0")) {
			// Flag "0" tints both layouts pale blue-green and shows the red clock icon.
			holder.headerLayout.setBackgroundColor(Color.rgb(219, 237, 237));
			holder.icon.setBackgroundResource(R.drawable.pwp_timered);
			holder.timeText.setText(map.get("time").toString());
			holder.titleText.setText(map.get("title").toString());
			holder.contentLayout.setBackgroundColor(Color.rgb(219, 237, 237));
		} else {
			// For any other flag, newDrawable gives each row its own copy of the saved background,
			// so no Drawable instance is shared between views.
			holder.headerLayout.setBackgroundDrawable(holder.headerBackground == null ? null : holder.headerBackground.newDrawable());
			holder.contentLayout.setBackgroundDrawable(holder.contentBackground == null ? null : holder.contentBackground.newDrawable());
			holder.timeText.setText(map.get("time").toString());
			holder.titleText.setText(map.get("title").toString());
			// timeFlag "0" picks the orange icon and "1" the green one; any other value leaves the
			// icon as it was on the reused view.
			if(map.get("timeFlag").equals("0")) {
				holder.icon.setBackgroundResource(R.drawable.pwp_timeorange);
			}
			if(map.get("timeFlag").equals("1")) {
				holder.icon.setBackgroundResource(R.drawable.pwp_timegreen);
			}
		}
		return convertView;
	}

	/**
	 * Returns the shareable state of a view's background, or null when the view has none.
	 */
	private static Drawable.ConstantState backgroundState(View view) {
		Drawable background = view.getBackground();
		return background == null ? null : background.getConstantState();
	}

	// 收集构建listView_item各个属性
	public final class ViewHolder {
		public TextView timeText;
		public TextView titleText;
		public ImageView icon;
		public FrameLayout frame;
		public LinearLayout contentLayout;
		public LinearLayout headerLayout;
		public Drawable.ConstantState headerBackground;
		public Drawable.ConstantState contentBackground;
	}
}
