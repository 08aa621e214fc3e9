/*
 * Binds a timeline of waves in which each row pairs a date header with a wave view built by
 * WaveItemFactory. getView inflates the row shell once, keeps its holder under the
 * R.id.id_views_holder tag, and on reuse hands the previous wave view back to the new WaveItem.
 * isNewDay decides whether the header shows by comparing the calendar day with the row above.
 * bindDate then fills the header as a today or yesterday label, or as day, month and, outside the
 * current year, year. Taps on rows with a stored wave open the detail screen for every wave type
 * except the red packet type.
 */
package com.solvinia.circle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.circle.bean.ui.WaveInfo;
import com.solvinia.circle.ui.activity.ActSolviniaWaveDetail;
import com.solvinia.circle.ui.adapter.waveitem.WaveItem;
import com.solvinia.circle.ui.adapter.waveitem.WaveItemFactory;
import com.solvinia.common.adapter.BaseListAdapter;
import com.huhoochat.R;

import solvinia.protobuf.circle.Circle.PBWave;

import java.util.Date;
import java.util.List;

public class WaveTimelineAdapter extends BaseListAdapter<WaveInfo> {

	public WaveTimelineAdapter(List<WaveInfo> items, Context context) {
		super(items, context);
	}

	private class TimelineViewHolder {
		// today / yesterday label
		TextView timeText;
		// Day
		TextView dayText;
		// Month
		TextView monthText;
		// Year
		TextView yearText;
		// time line container
		public View timeContainer;
		// date container
		View dateContainer;
		// content container
		LinearLayout contentContainer;
		// content view
		View waveView;
	}

	public static int VIEW_TYPE_COUNT = 4;
	public static int TYPE_NONE = 0;
	public static int TYPE_ITEM_A = 1;
	public static int TYPE_ITEM_B = 2;
	public static int TYPE_ITEM_C = 3;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final WaveInfo info = this.getItem(position);
		// A new WaveItem is built on each bind; only its view is carried between binds, through
		// the holder.
		WaveItem item = WaveItemFactory
				.createWaveItem(info, this.getContext());
		final TimelineViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.getContext()).inflate(
					R.layout.circle_view_system_sender_timeline, null);
			holder = new TimelineViewHolder();
			// time line container
			holder.timeContainer = convertView
					.findViewById(R.id.time_container);
			// time text on the center of line
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.dayText = (TextView) convertView.findViewById(R.id.day);
			holder.monthText = (TextView) convertView.findViewById(R.id.month);
			holder.yearText = (TextView) convertView.findViewById(R.id.year);

			// content container
			holder.contentContainer = (LinearLayout) convertView
					.findViewById(R.id.content_container);
			// date container: day month year
			holder.dateContainer = convertView
					.findViewById(R.id.date_container);

			// A fresh row has no wave view to reuse, so the item builds one.
			holder.waveView = item.getView(null);

			// save
			convertView.setTag(R.id.id_views_holder, holder);
		} else {
			holder = (TimelineViewHolder) convertView
					.getTag(R.id.id_views_holder);
			// Reuse hands over the old wave view; getItemViewType limits this to rows of the same
			// group.
			holder.waveView = item.getView(holder.waveView);
		}

		// Rows without a stored wave never show a header; INVISIBLE keeps its space in the layout.
		if (info.getDbWave() != null && info.getDbWave().getWave() != null
				&& this.isNewDay(position, info)) {
			holder.timeContainer.setVisibility(View.VISIBLE);
			this.bindDate(holder, info);
		} else {
			holder.timeContainer.setVisibility(View.INVISIBLE);
		}

		// Clearing first detaches a reused wave view from this container, since adding a view that
		// still has a parent throws.
		holder.contentContainer.removeAllViews();
		holder.contentContainer.addView(holder.waveView);

		// setOnClickListener below makes the view clickable again, so the row ends up clickable.
		convertView.setClickable(false);
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Rows with type 2 do not open the detail screen.
				if (info != null && info.getDbWave() != null
						&& info.getDbWave().getWave() != null
						&& info.getType() != PBWave.Type.Type_RedPacket_VALUE) {
					Intent i = new Intent(getContext(), ActSolviniaWaveDetail.class);
					i.putExtra("wave_id", info.getDbWave().getWave().getId());
					i.putExtra("author_id", info.getDbWave().getWave()
							.getSystemSender().getId());
					getContext().startActivity(i);
				}
			}
		});

		return convertView;
	}

	/**
	 * Whether the item at the position falls on another day than the item before it.
	 */
	public boolean isNewDay(int position, WaveInfo info) {
		long time = info.getDbWave().getWave().getCreatedAt();

		// With no usable row above, including at position 0, the comparison is against time 0. The
		// first row therefore shows a header unless it falls on that same date.
		long preTime = 0;
		if (position > 0) {
			WaveInfo preInfo = this.getItem(position - 1);
			if (preInfo != null && preInfo.getDbWave() != null
					&& preInfo.getDbWave().getWave() != null) {
				preTime = preInfo.getDbWave().getWave().getCreatedAt();
			}
		}

		// Fields are read in the default time zone, so 23:50 on one day and 00:10 the next differ
		// in date and give true.
		Date date = new Date(time);
		Date preDate = new Date(preTime);
		return (date.getYear() != preDate.getYear()
				|| date.getMonth() != preDate.getMonth() || date.getDate() != preDate
					.getDate());
	}

	/**
	 * Shows the wave's date in the time line.
	 */
	public void bindDate(TimelineViewHolder holder, WaveInfo info) {
		long time = info.getDbWave().getWave().getCreatedAt();
		long now = System.currentTimeMillis();

		Date date = new Date(time);
		Date nowDate = new Date(now);
		int cur_year = nowDate.getYear() + 1900;
		int cur_month = nowDate.getMonth() + 1;
		int cur_day = nowDate.getDate();

		int year = date.getYear() + 1900;
		int month = date.getMonth() + 1;
		int day = date.getDate();
		boolean is_cur_year = (year == cur_year);
		boolean today = false;
		String todayTime = "";

		// Today and yesterday are found only within the same year and month. On the 15th a wave
		// from the 14th gets the yesterday label, while on the 1st a wave from the last day of the
		// month before shows its date.
		if (is_cur_year && month == cur_month) {
			if (cur_day - day == 1) {
				today = true;
				todayTime = "昨天";
			}
			if (cur_day - day == 0) {
				today = true;
				todayTime = "今天";
			}
		}

		// Each branch sets both the label and the date container, since a recycled holder may be
		// showing either.
		if (today == true) {
			holder.dateContainer.setVisibility(View.GONE);
			holder.timeText.setVisibility(View.VISIBLE);
			holder.timeText.setText(todayTime);
		} else {
			String dayString = String.valueOf(day);

			// Days below 10 get a leading zero, so the 5th shows as 05.
			if (day < 10) {
				dayString = "0" + dayString;
			}

			String monthString = "";
			switch (month) {
			case 1:
				monthString = "一月";
				break;
			case 2:
				monthString = "二月";
				break;
			case 3:
				monthString = "三月";
				break;
			case 4:
				monthString = "四月";
				break;
			case 5:
				monthString = "五月";
				break;
			case 6:
				monthString = "六月";
				break;
			case 7:
				monthString = "七月";
				break;
			case 8:
				monthString = "八月";
				break;
			case 9:
				monthString = "九月";
				break;
			case 10:
				monthString = "十月";
				break;
			case 11:
				monthString = "十一月";
				break;
			case 12:
				monthString = "十二月";
				break;
			}

			holder.timeText.setVisibility(View.GONE);
			holder.dateContainer.setVisibility(View.VISIBLE);
			// The year, with its suffix, is shown only for waves outside the current year.
			if (is_cur_year) {
				holder.yearText.setVisibility(View.GONE);
				holder.dayText.setText(dayString);
				holder.monthText.setText(monthString);
			} else {
				holder.yearText.setVisibility(View.VISIBLE);
				holder.yearText.setText(String.valueOf(year) + "年");
				holder.dayText.setText(dayString);
				holder.monthText.setText(String.valueOf(monthString));
			}
		}

	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Same grouping as the list adapter: a null row or an unlisted type gives TYPE_NONE.
		if (this.getItem(position) == null) {
			return TYPE_NONE;
		} else {
			switch (this.getItem(position).getType()) {
			case PBWave.Type.Type_Normal_VALUE:
				return TYPE_ITEM_A;
			case PBWave.Type.Type_News_VALUE:
				return TYPE_ITEM_B;
			case PBWave.Type.Type_RedPacket_VALUE:
				return TYPE_ITEM_C;
			// Type 3 shares the recycled views of type 1.
			case PBWave.Type.Type_Notice_VALUE:
				return TYPE_ITEM_B;
			default:
				return TYPE_NONE;
			}
		}
	}

}
