/*
 * Binds approval rows to a row layout without an icon: title, summary, date, current approver, a
 * status badge and a result badge. Rows are recycled through a view holder kept in the view's tag.
 * Each badge is hidden first and shown again only for a recognised code, so a recycled row never
 * keeps the previous item's badge.
 */
package com.solvinia.oa.approve.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class ApproveListAdapter extends
		BaseListAdapter<ApproveListItemUIBean> {

	public ApproveListAdapter(List<ApproveListItemUIBean> list, Context context) {
		super(list, context);
	}

	// 删除单条数据，并更新界面
	public boolean removeItem(ApproveListItemUIBean item) {
		if (item != null) {
			for (ApproveListItemUIBean listItem : items) {
				if (listItem.getId().equals(item.getId())) {
					items.remove(listItem);
					notifyDataSetChanged(); // 数据改变，需要动态更新
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The list is swapped, not copied, and the change is signalled.
	 */
	public void setItems(ArrayList<ApproveListItemUIBean> result) {
		this.items = result;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NoIconViewHolder viewHolder;
		final ApproveListItemUIBean bean = items.get(position);
		// A recycled view already carries its holder in the tag, so no findViewById calls are
		// repeated.
		if (convertView != null) {
			viewHolder = (NoIconViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(
					R.layout.oa_view_listitem_approve_noicon, null);
			viewHolder = new NoIconViewHolder();

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.approveListItemNoIcon_title_textView);
			viewHolder.stateIcon = (TextView) convertView
					.findViewById(R.id.approveListItemNoIcon_stateIcon_imageview);
			viewHolder.note = (TextView) convertView
					.findViewById(R.id.approveListItemNoIcon_note_textView);
			viewHolder.date = (TextView) convertView
					.findViewById(R.id.approveListItemNoIcon_date_textView);
			viewHolder.result = (TextView) convertView
					.findViewById(R.id.approveListItemNoIcon_result_imageview);
			viewHolder.currentApply = (TextView) convertView
					.findViewById(R.id.tv_current_apply);
			viewHolder.tag = (TextView) convertView.findViewById(R.id.tv_tag);

			convertView.setTag(viewHolder);
		}

		// 内容
		viewHolder.title.setText(bean.getName());

		// 备注
		viewHolder.note.setText(bean.getSummary());

		viewHolder.date.setText(bean.getDate());

		// 当前审批人
		if (TextUtils.isEmpty(bean.getCurrent_apply_wname())
				|| bean.getCurrent_apply_wname().equals("null")) {
			viewHolder.currentApply.setVisibility(View.GONE);
			viewHolder.tag.setVisibility(View.GONE);
		} else {
			viewHolder.currentApply.setVisibility(View.VISIBLE);
			viewHolder.tag.setVisibility(View.VISIBLE);
			viewHolder.currentApply.setText("["
					+ bean.getCurrent_apply_wname() + "]");
		}

		// 状态
		viewHolder.stateIcon.setVisibility(View.GONE);
		// A status that is not blank must hold a decimal integer. Only 2 shows the back badge; 1
		// and other codes leave it hidden, so "1" and "7" render alike.
		if (!ViewUtil.isBlank(bean.getStatus())) // 为空的话会抛出异常
			switch (Integer.valueOf(bean.getStatus())) {
			case 1:

				break;
			case 2: // 回退
				viewHolder.stateIcon.setVisibility(View.VISIBLE);
				viewHolder.stateIcon.setText("回退");
				viewHolder.stateIcon
						.setBackgroundResource(R.drawable.approve_text_back_bg);

				break;
			default:
				viewHolder.stateIcon.setVisibility(View.GONE);
				break;
			}

		// 结果
		viewHolder.result.setVisibility(View.GONE);
		// A result of -1 skips the block. Results 1 and 3 both show the agree badge, 2 shows
		// disagree, and any other value stays hidden, so a result of 0 shows nothing.
		if (bean.getApproval_result() != -1)
			switch (bean.getApproval_result()) {
			case 3:
			case 1: // 同意
				viewHolder.result.setVisibility(View.VISIBLE);
				viewHolder.result.setText("同意");
				viewHolder.result
						.setBackgroundResource(R.drawable.approve_text_agree_bg);
				break;
			case 2: // 不同意
				viewHolder.result.setVisibility(View.VISIBLE);
				viewHolder.result.setText("不同意");
				viewHolder.result
						.setBackgroundResource(R.drawable.approve_text_disagree_bg);
				break;

			default: // 不显示
				viewHolder.result.setVisibility(View.GONE);
				break;
			}
		return convertView;
	}

	// 无Icon的ViewHolder，作用是避免多次findviewbyid
	private class NoIconViewHolder {
		public TextView title;
		public TextView stateIcon;
		public TextView note;
		public TextView date;
		public TextView result;
		public TextView currentApply;
		public TextView tag;
	}
}
