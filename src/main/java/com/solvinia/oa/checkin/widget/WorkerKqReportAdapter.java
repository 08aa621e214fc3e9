/*
 * Shows one row per worker attendance report, using the same row layout as the position history
 * list. The time, the date and the place name all come from the report's check.
 */
package com.solvinia.oa.checkin.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.util.DateUtil;
import com.huhoochat.R;

import solvinia.protobuf.oa.kq.PhpKq;

import java.util.List;

public class WorkerKqReportAdapter extends BaseListAdapter<PhpKq.PBFetchWorkerKqReportsResp.Report> {

    public WorkerKqReportAdapter(List<PhpKq.PBFetchWorkerKqReportsResp.Report> items, Context context) {
        super(items, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhpKq.PBFetchWorkerKqReportsResp.Report item = getItem(position);
        WorkerKqViewHolder holder = null;
        if (convertView == null) {
            // This layout shares view ids with the position history rows, so the holder looks up
            // the same time, date and position fields.
            convertView = inflater.inflate(R.layout.oa_view_list_item_position_history, null);
            holder = new WorkerKqViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.dateText = (TextView) convertView.findViewById(R.id.date);
            holder.positionText = (TextView) convertView.findViewById(R.id.position);
            convertView.setTag(holder);

        } else {
            holder = (WorkerKqViewHolder) convertView.getTag();
        }
        // checkAt is in seconds and is multiplied by 1000 to give milliseconds, and the date uses
        // formatCheckDate.
        holder.timeText.setText(DateUtil.formatTime(item.getCheck().getCheckAt() * 1000));
        holder.dateText.setText(DateUtil.formatCheckDate(item.getCheck().getCheckAt() * 1000));
        // The position field shows the check's place name.
        holder.positionText.setText(item.getCheck().getPname());

        return convertView;
    }

    private class WorkerKqViewHolder {
        TextView timeText;
        TextView dateText;
        TextView positionText;
    }

}
