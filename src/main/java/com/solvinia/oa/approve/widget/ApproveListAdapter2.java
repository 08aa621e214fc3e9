/*
 * Binds approval rows with an avatar, title, department name, summary, date and one badge that
 * both status and result write to. The avatar loads asynchronously through the shared image loader
 * with rounded options. IconLoadingListener fades an image in only the first time its URI is
 * shown. Tapping the avatar opens the search screen for that row's author and passes along the
 * current approveTab.
 */
package com.solvinia.oa.approve.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.util.BitmapUtil;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.approve.activity.ActSolviniaApproveSearch;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ApproveListAdapter2 extends BaseListAdapter<ApproveListItemUIBean> {

	/**
	 * Tab value passed to the search screen; set in the constructor and changeable with
	 * setApproveTab.
	 */
	private int approveTab;

	public ApproveListAdapter2(List<ApproveListItemUIBean> list,
			Context context, int approveTab) {
		super(list, context);
		this.approveTab = approveTab;
	}

	// 删除单条数据，并更新界面
	public boolean removeItem(ApproveListItemUIBean item) {
		if (item != null) {
			for (ApproveListItemUIBean listItem : items) {
				if (listItem.getId().equals(item.getId())) {
					items.remove(listItem);
					notifyDataSetChanged();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Unlike removeItem, this swaps the list without notifyDataSetChanged, so the caller must
	 * notify the adapter before the list redraws.
	 */
	public void setItems2(List<ApproveListItemUIBean> result) {
		this.items = result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IconViewHolder iconholder;

		final ApproveListItemUIBean bean = items.get(position);

		if (convertView != null) {
			iconholder = (IconViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(
					R.layout.oa_view_listitem_approve_withicon, null);
			iconholder = new IconViewHolder();

			iconholder.icon = (ImageView) convertView
					.findViewById(R.id.approveListItem_iconPortrait_imageView);

			iconholder.title = (TextView) convertView
					.findViewById(R.id.approveListItem_title_textView);
			iconholder.stateIcon = (TextView) convertView
					.findViewById(R.id.approveListItem_stateIcon_imageview);
			iconholder.name = (TextView) convertView
					.findViewById(R.id.approveListItem_name_textView);
			iconholder.note = (TextView) convertView
					.findViewById(R.id.approveListItem_note_textView);
			iconholder.date = (TextView) convertView
					.findViewById(R.id.approveListItem_date_textView);

			convertView.setTag(iconholder);
		}

		// 标题
		iconholder.title.setText(bean.getName());
		// The badge is reset before both switches, so a recycled row starts hidden.
		iconholder.stateIcon.setVisibility(View.GONE);

		// 状态
		if (!ViewUtil.isBlank(bean.getStatus())) // 为空的话会抛出异常
			switch (Integer.valueOf(bean.getStatus())) {
			case 1:

				break;
			case 2: // 回退
				iconholder.stateIcon.setVisibility(View.VISIBLE);
				iconholder.stateIcon.setText("回退");
				iconholder.stateIcon
						.setBackgroundResource(R.drawable.approve_text_back_bg);
				break;
			default:
				iconholder.stateIcon.setVisibility(View.GONE);
				break;
			}

		// 结果
		if (bean.getApproval_result() != -1)
			switch (bean.getApproval_result()) {
			case 1: // 同意
				iconholder.stateIcon.setVisibility(View.VISIBLE);
				iconholder.stateIcon.setText("同意");
				iconholder.stateIcon
						.setBackgroundResource(R.drawable.approve_text_agree_bg);
				break;
			case 2: // 不同意
				iconholder.stateIcon.setVisibility(View.VISIBLE);
				iconholder.stateIcon.setText("不同意");
				iconholder.stateIcon
						.setBackgroundResource(R.drawable.approve_text_disagree_bg);
				break;
			case 4: // 回退
				iconholder.stateIcon.setVisibility(View.VISIBLE);
				iconholder.stateIcon.setText("回退");
				iconholder.stateIcon
						.setBackgroundResource(R.drawable.approve_text_back_bg);
				break;
			default: // 不显示
				iconholder.stateIcon.setVisibility(View.GONE);
				break;
			}

		// 名称
		iconholder.name.setText(bean.getDeptsNName());

		// 备注
		iconholder.note.setText(bean.getSummary());

		// 时间
		iconholder.date.setText(bean.getDate());

		// 头像
		ImageOptionsManager
				.getInstance()
				.getImageLoader()
				.displayImage(bean.getIconPath(), iconholder.icon,
						ImageOptionsManager.getInstance().getRoundedOptions(),
						new IconLoadingListener());

		// The listener is replaced on every bind so it captures this row's bean, and a recycled
		// row opens the right author.
		iconholder.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ActSolviniaApproveSearch.class);
				i.putExtra("proposer_name", bean.getAuthor());
				i.putExtra("_approve_tab_tag", approveTab);
				context.startActivity(i);
			}
		});

		return convertView;
	}

	private class IconViewHolder {
		public ImageView icon;

		public TextView title;
		public TextView stateIcon;
		public TextView name;
		public TextView note;
		public TextView date;
	}

	public void setApproveTab(int approveTab) {
		this.approveTab = approveTab;
	}

	// 首次显示图片时淡入
	private static class IconLoadingListener extends SimpleImageLoadingListener {

		/**
		 * Static, so all adapters and listener instances share it. It grows by one entry per
		 * distinct URI and is not cleared here.
		 */
		static final List<String> loadedUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

			// A load with no bitmap leaves the view as it was.
			if (loadedImage == null) {
				return;
			}

			ImageView imageView = (ImageView) view;
			// Example: the first load of a URI fades in over 500 ms and records it. Later loads of
			// the same URI, even in another row, set the bitmap directly.
			boolean firstDisplay = !loadedUris.contains(imageUri);
			if (firstDisplay) {
				FadeInBitmapDisplayer.animate(imageView, 500); // 淡入
				loadedUris.add(imageUri); // 记录已显示过的URI
			}
			imageView.setImageBitmap(BitmapUtil.processBitmap(loadedImage)); // 显示图片

		}
	}

}
