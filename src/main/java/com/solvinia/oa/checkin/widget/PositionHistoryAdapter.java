/*
 * Shows one row per position check-in history entry: a time, a date and the place name. The
 * check-in time is stored as a string of seconds, and both labels are built from it.
 */
package com.solvinia.oa.checkin.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.util.DateUtil;
import com.solvinia.oa.checkin.bean.PositionHistoryListItem;
import com.huhoochat.R;

import java.util.List;

public class PositionHistoryAdapter extends BaseListAdapter<PositionHistoryListItem> {

    public PositionHistoryAdapter(List<PositionHistoryListItem> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem comes from BaseListAdapter and reads from the list given to the constructor.
        PositionHistoryListItem item = getItem(position);
        PositionHistoryViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.oa_view_list_item_position_history, null);
            holder = new PositionHistoryViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.dateText = (TextView) convertView.findViewById(R.id.date);
            holder.positionText = (TextView) convertView.findViewById(R.id.position);
            convertView.setTag(holder);

        } else {
            holder = (PositionHistoryViewHolder) convertView.getTag();
        }
        // record_checkin_at has to be a numeric string of seconds; Long.parseLong throws on
        // anything else, and multiplying by 1000 gives milliseconds for the formatters.
        holder.timeText.setText(DateUtil.formatTime(Long.parseLong(item.getRecord_checkin_at()) * 1000));
        holder.dateText.setText(DateUtil.formatDate(Long.parseLong(item.getRecord_checkin_at()) * 1000));
        // The place name is shown exactly as stored.
        holder.positionText.setText(item.getRecord_checkin_pname());

        return convertView;
    }

    private class PositionHistoryViewHolder {
        TextView timeText;
        TextView dateText;
        TextView positionText;
    }

}
