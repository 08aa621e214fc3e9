/*
 * Fills each announcement row from the AnnListItem at the given position, reusing recycled row
 * views through a ViewHolder kept in the view's tag so the four TextView lookups happen once per
 * inflated row. The creation time string is parsed with a fixed pattern and reformatted through
 * DateUtil before it is shown.
 */
package com.solvinia.oa.annoucement.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.util.DateUtil;
import com.solvinia.oa.annoucement.bean.AnnListItem;
import com.huhoochat.R;

import java.util.List;

public class AnnouncementListAdapter extends BaseListAdapter<AnnListItem> {
	
	public AnnouncementListAdapter(List<AnnListItem> items,Context context) {
		super(items, context);
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		AnnListItem annBean = items.get(position);
		// A null convertView means no recycled row is available; only then is the layout inflated
		// and the holder built and tagged, which the else branch relies on when it reads the tag
		// back.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.oa_view_listitem_annoucement, null);
			viewHolder = new ViewHolder();
			viewHolder.authorView = (TextView)convertView.findViewById(R.id.annoucement_listAuthor_textview);
			viewHolder.contentView = (TextView)convertView.findViewById(R.id.annoucement_listContent_textview);
			viewHolder.titleView = (TextView)convertView.findViewById(R.id.annoucement_listTitle_textview);
			viewHolder.dateView = (TextView)convertView.findViewById(R.id.annoucement_listDate_textview);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// All four fields are rewritten on every call, so a recycled row never keeps text from its
		// previous item.
		viewHolder.contentView.setText(annBean.getNotice_excerpt());
		viewHolder.authorView.setText("发布人:"+annBean.getNotice_worker_name());
		viewHolder.titleView.setText(annBean.getNotice_title());
		String dateStr = formatDate(annBean.getNotice_create_time());
		viewHolder.dateView.setText(dateStr);
		return convertView;		
	}
	
	@SuppressLint("SimpleDateFormat")
	private String formatDate(String dateString){
		Long formatDateLong = DateUtil.parse(dateString, "yyyy-MM-dd HH:mm:ss");
		return DateUtil.format(formatDateLong);
	}
	
	private class ViewHolder {
		TextView titleView;
		TextView contentView;
		TextView dateView;
		TextView authorView;
	}
}
