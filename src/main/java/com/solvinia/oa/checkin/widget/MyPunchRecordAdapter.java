/*
 * Shows one list row per personal punch record: the check type, a date, a time, an icon and a
 * status message. When the record has a check time, the date and time come from that timestamp.
 * When it has none, the date comes from the item's date string and the time stays blank. The check
 * status then chooses the icon, the time colour and the message, and the reason text is added to
 * the message when there is one.
 */
package com.solvinia.oa.checkin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.checkin.bean.MyPunchRecordItem;
import com.huhoochat.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyPunchRecordAdapter extends BaseListAdapter<MyPunchRecordItem> {

    public MyPunchRecordAdapter(List<MyPunchRecordItem> items, Context context) {
        super(items, context);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // items and inflater are supplied by BaseListAdapter, which keeps the list given to the
        // constructor.
        MyPunchRecordItem item = items.get(position);
        MyPunchViewHolder holder = null;
        // Every row uses one layout, so any recycled view's tag can be cast straight to this
        // holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.oa_view_listitem_checkinhistory, null);

            holder = new MyPunchViewHolder();
            holder.infoText = (TextView) convertView.findViewById(R.id.checkhistory_info_txt);
            holder.typeText = (TextView) convertView.findViewById(R.id.checkhistory_checktype_tv);
            holder.dateText = (TextView) convertView.findViewById(R.id.date_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.checkhistory_time_tv);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.checkhistory_info_icon);
            convertView.setTag(holder);
        } else {
            holder = (MyPunchViewHolder) convertView.getTag();
        }
        String kqType = item.getCheckType();
        // A blank check type clears the text, so a recycled row does not keep the previous
        // record's type.
        if (!ViewUtil.isBlank(kqType)) {
            holder.typeText.setText(kqType);
        } else {
            holder.typeText.setText("");
        }

        // A checkAt of 0 means there is no punch time, so the branch below builds the date from
        // the item's date string.
        if (item.getCheck().getCheckAt() != 0) {
            long checkTime = item.getCheck().getCheckAt() * 1000;
            // The formatted text has a single "-" between the date part and the "HH:mm" part.
            // Splitting on it gives two parts, and the second part is the clock time shown in
            // timeText.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日-HH:mm");
            String dateText = format.format(new Date(checkTime));
            String[] strs = dateText.trim().split("-");
            String time = "";
            if (strs.length == 2) {
                String datas = strs[0];
                time = strs[1];
            }
            // The date part of the split is not used; the date label comes from formatCheckDate,
            // and seconds become milliseconds by multiplying by 1000.
            holder.dateText.setText(DateUtil.formatCheckDate(item.getCheck().getCheckAt() * 1000));
            holder.timeText.setText(time);

        } else {
            // The item's date is compared as a string with today's date string, and a match shows
            // the word for today.
            if (item.getDate().equals(DateUtil.getTodayDate())) {
                holder.dateText.setText("今天");
            } else {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                // getYear takes the text before the first "-" and Integer.valueOf parses it, so
                // the date string must start with a numeric year.
                if (year == Integer.valueOf(getYear(item.getDate()))) {
                    holder.dateText.setText(formatMonthDay(item.getDate()));
                } else {
                    holder.dateText.setText(item.getDate());
                }

            }
            // With no punch time, the time is cleared here; status 1 below then sets it to the
            // missing-punch text.
            holder.timeText.setText("");
        }

        // Statuses 2 and 3 compare kqType, which may be null. Status 1 replaces the time with the
        // missing-punch text.
        int status = (int) item.getCheck().getStatus();
        String reason = "";
        if (!TextUtils.isEmpty(item.getCheck().getOpText())) {
            reason = item.getCheck().getOpText();
        }
        // 1 未打卡, 2 准时, 3 迟到/早退, 4 外出
        switch (status) {
            case 2:
                holder.statusIcon.setImageResource(R.drawable.ic_oa_check_normal);
                // Each status sets its own time colour, so a recycled row takes on the current
                // status colour.
                holder.timeText.setTextColor(Color.parseColor("#2ba600"));
                if ("上班".equals(kqType)) {
                    holder.infoText.setText("准时打卡,再接再厉!");
                } else {
                    holder.infoText.setText("准时打卡,明天见!");
                }
                break;
            case 1:
                holder.statusIcon.setImageResource(R.drawable.ic_oa_check_abscent);
                holder.timeText.setTextColor(Color.parseColor("#ff0000"));
                if (TextUtils.isEmpty(reason)) {
                    holder.infoText.setText("未打卡");
                } else {
                    holder.infoText.setText("未打卡 - " + reason);
                }
                holder.timeText.setText("未打卡");
                break;
            case 4:
                holder.statusIcon.setImageResource(R.drawable.ic_oa_check_outside);
                holder.timeText.setTextColor(Color.parseColor("#66ccff"));
                if (TextUtils.isEmpty(reason)) {
                    holder.infoText.setText("外出打卡");
                } else {
                    holder.infoText.setText("外出打卡 - " + reason);
                }
                break;
            case 3:
                holder.statusIcon.setImageResource(R.drawable.ic_oa_check_late);
                holder.timeText.setTextColor(Color.parseColor("#ff6000"));
                // Status 3 means late when the type is the on-duty text and early leave for any
                // other type.
                if ("上班".equals(kqType)) {
                    if (TextUtils.isEmpty(reason)) {
                        holder.infoText.setText("迟到");
                    } else {
                        holder.infoText.setText("迟到 - " + reason);
                    }
                } else {
                    if (TextUtils.isEmpty(reason)) {
                        holder.infoText.setText("早退");
                    } else {
                        holder.infoText.setText("早退 - " + reason);
                    }
                }
                break;

        }

        return convertView;
    }

    private class MyPunchViewHolder {
        ImageView statusIcon;
        TextView timeText;
        TextView dateText;
        TextView typeText;
        TextView infoText;
    }

    /**
     * The date is expected as three "-"-separated parts; for example, parts 03 and 07 after the
     * year give "03月07日".
     */
    private String formatMonthDay(String date) {
        String[] datas = date.split("-");

        return datas[1] + "月" + datas[2] + "日";
    }

    private String getYear(String date) {
        String[] datas = date.split("-");

        return datas[0];
    }

}
