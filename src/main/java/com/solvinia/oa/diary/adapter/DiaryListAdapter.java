/*
 * Adapts a list of diary entries to list rows showing title, author, formatted creation time and a
 * rounded avatar. Rows are recycled through a view holder stored in the row's tag. removeDiary
 * lets callers drop an entry by log_id and refresh the list.
 */
package com.solvinia.oa.diary.adapter;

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
import com.solvinia.oa.diary.bean.OpDiary;
import com.huhoochat.R;

import java.util.Date;
import java.util.List;

public class DiaryListAdapter extends BaseListAdapter<OpDiary> {

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated;
	 * contentView is declared but not looked up.
	 */
	private class DiaryViewHolder {

		TextView titleView;

		TextView dateView;

		TextView authorView;

		ImageView avatar;

		TextView contentView;
	}

	public DiaryListAdapter(List<OpDiary> items, Context c) {
		super(items, c);
	}

	/**
	 * Matches by log_id rather than object identity and removes only the first match. Returning
	 * straight after remove keeps the for-each loop from advancing over the list it just modified.
	 * A null argument or no match returns false without notifying.
	 */
	public boolean removeDiary(OpDiary diary) {
		if (diary != null) {
			for (OpDiary d : items) {
				if (d.log_id == diary.log_id) {
					items.remove(d);
					this.notifyDataSetChanged();
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		OpDiary diary = items.get(position);
		DiaryViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.oa_diarylist_item, null);
			holder = new DiaryViewHolder();
			holder.authorView = (TextView) convertView
					.findViewById(R.id.diaryList_author_textview);

			holder.titleView = (TextView) convertView
					.findViewById(R.id.diaryList_title_textview);

			holder.dateView = (TextView) convertView
					.findViewById(R.id.diaryList_date_textview);

			holder.avatar = (ImageView) convertView
					.findViewById(R.id.diaryList_avator_imageview);

			convertView.setTag(holder);
		} else {
			holder = (DiaryViewHolder) convertView.getTag();
		}

		// Blank fields clear the view so a recycled row shows no stale text.
		if (!ViewUtil.isBlank(diary.log_title)) {
			holder.titleView.setText(diary.log_title);
		} else {
			holder.titleView.setText("");
		}

		if (!ViewUtil.isBlank(diary.worker_name)) {
			holder.authorView.setText("作者:" + diary.worker_name);
		} else {
			holder.authorView.setText("");
		}
		if (!ViewUtil.isBlank(diary.created)) {
			holder.dateView.setText(formatDate(diary.created));
		} else {
			holder.dateView.setText("");
		}

		// Starts an image load for every bind, including recycled rows, so the avatar view is
		// retargeted to the current entry's URL.
		ImageOptionsManager.getInstance().getImageLoader().displayImage(diary.headpic_url, holder.avatar, ImageOptionsManager.getInstance().getRoundedOptions(), new FadeInOnceImageListener());

		return convertView;

	}

	/**
	 * Expects the server format "yyyy-MM-dd HH:mm:ss"; parsing and the relative display text are
	 * both delegated to DateUtil.
	 */
	private CharSequence formatDate(String date) {
		Date createdDate = DateUtil.parseDate(date, "yyyy-MM-dd HH:mm:ss");
		return DateUtil.toDisplayText(createdDate);
	}

}
