/*
 * Builds every label once, in the constructor, for days 1 through today of the current month. The
 * wheel's adapter and the confirm button both read that same labels array. The wheel is created
 * before buildContent, which places it between the title and the buttons. Wheel index i always
 * stands for day i + 1.
 */
package com.solvinia.oa.checkin.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.common.util.DateUtil;

import java.util.Calendar;

/**
 * Picks a day of the current month, from the 1st up to today, on a wheel. The listener gets the
 * day of the month and its label: "今天" for today, otherwise "M月d日 " plus the weekday.
 */
public class DateSelectDialog extends Dialog {

	public interface DateSelectListener {
		void onDateSelected(int day, String label);
	}

	private static final String TODAY = "今天";

	private final DateSelectListener listener;
	private final String[] labels;
	private final WheelView wheel;

	public DateSelectDialog(Context context, DateSelectListener listener) {
		super(context);
		this.listener = listener;
		// Must come before setContentView, because Android rejects window features once the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A single Calendar read fixes the year, month and today for the dialog's whole life, even
		// if it stays open past midnight.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 for the labels and getWeekDay.
		int month = cal.get(Calendar.MONTH) + 1;
		int today = cal.get(Calendar.DAY_OF_MONTH);
		// One label per day so far: on the 5th, labels has 5 entries, from index 0 (day 1) to
		// index 4 ("今天").
		labels = new String[today];
		for (int day = 1; day <= today; day++) {
			// For example, in March with today the 5th, day 2 gives "3月2日 " followed by its
			// weekday.
			labels[day - 1] = day == today ? TODAY : month + "月" + day + "日 " + DateUtil.getWeekDay(year, month, day);
		}

		wheel = new WheelView(context);
		wheel.setAdapter(new WheelAdapter() {
			@Override
			public String getItem(int index) {
				// An index out of range gives null instead of throwing.
				return index >= 0 && index < labels.length ? labels[index] : null;
			}

			@Override
			public int getItemsCount() {
				return labels.length;
			}

			@Override
			public int getMaximumLength() {
				// The length of the longest label, counted in chars.
				int max = 0;
				for (String label : labels) {
					max = Math.max(max, label.length());
				}
				return max;
			}
		});
		// Starts on the last entry, which is today.
		wheel.setCurrentItem(labels.length - 1);
		setContentView(buildContent(context));
	}

	private View buildContent(Context context) {
		int padding = dp(context, 12);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(context);
		title.setText("选择日期");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setGravity(Gravity.CENTER);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button confirm = new Button(context);
		confirm.setText("确定");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index maps back to the day by adding 1, so index 4 gives day 5. The dialog
				// is dismissed before the listener runs.
				int index = wheel.getCurrentItem();
				dismiss();
				if (listener != null) {
					listener.onDateSelected(index + 1, labels[index]);
				}
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	/**
	 * Converts dp to pixels with the screen density; the cast truncates, so 12 dp at density 1.5
	 * gives 18 px.
	 */
	private static int dp(Context context, int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
