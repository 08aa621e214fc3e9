/*
 * Builds the rows of a personal timeline, where each row pairs a date column with a wave view that
 * WaveItemFactory makes from the row's WaveInfo. The date column shows only on the first row of
 * each calendar day, as isNewDay decides. bindDate fills it with 今天, 昨天, or a day, month and
 * optional year. getItemViewType maps wave types to four view types so that rows of different
 * kinds are not recycled into each other, and tapping a row opens ActSolviniaWaveDetail.
 */
package com.solvinia.circle.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 个人主页适配器。
 * 
 */
public class PersonalTimelineAdapter extends BaseListAdapter<WaveInfo> {

  /**
   * The count must stay one more than the largest value getItemViewType returns (TYPE_ITEM_C, 3),
   * since list views expect types from 0 to count - 1.
   */
  public static int VIEW_TYPE_COUNT = 4;

  public static int TYPE_NONE = 0;

  public static int TYPE_ITEM_A = 1;

  public static int TYPE_ITEM_B = 2;

  public static int TYPE_ITEM_C = 3;

  public PersonalTimelineAdapter(List<WaveInfo> dataSet, Context context) {
    super(dataSet, context);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    final WaveInfo info = getItem(position);
    // A WaveItem is created on every bind. Its getView gets null for a new row or the holder's
    // previous wave view for a recycled row, and the result replaces the view the holder keeps.
    WaveItem waveItem = WaveItemFactory.createWaveItem(info, getContext());

    TimeViewHolder viewHolder;
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.circle_view_personal_timeline_item, null);
      viewHolder = new TimeViewHolder();

      viewHolder.timeContainer = convertView.findViewById(R.id.time_container);
      viewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
      viewHolder.dayText = (TextView) convertView.findViewById(R.id.day);
      viewHolder.monthText = (TextView) convertView.findViewById(R.id.month);
      viewHolder.yearText = (TextView) convertView.findViewById(R.id.year);
      viewHolder.contentContainer = (LinearLayout) convertView.findViewById(R.id.content_container);
      viewHolder.dateContainer = convertView.findViewById(R.id.date_container);

      viewHolder.waveView = waveItem.getView(null);

      // The holder is stored under the id_views_holder key, not in the plain tag.
      convertView.setTag(R.id.id_views_holder, viewHolder);
    } else {
      viewHolder = (TimeViewHolder) convertView.getTag(R.id.id_views_holder);
      viewHolder.waveView = waveItem.getView(viewHolder.waveView);
    }

    // 处理日期。
    if (!isNewDay(position, info)) {
      // INVISIBLE keeps the date column's space, so the content starts at the same offset as on
      // rows that show a date.
      viewHolder.timeContainer.setVisibility(View.INVISIBLE);
    } else {
      if (info.getDbWave() != null && info.getDbWave().getWave() != null) {
        viewHolder.timeContainer.setVisibility(View.VISIBLE);
        bindDate(viewHolder, info);
      } else {
        viewHolder.timeContainer.setVisibility(View.INVISIBLE);
      }
    }

    // Emptying the container first detaches the previous wave view; adding the same view again
    // while it still has this parent would throw.
    viewHolder.contentContainer.removeAllViews();
    viewHolder.contentContainer.addView(viewHolder.waveView);

    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Rows without a stored wave or wave abstract ignore taps; the wave id comes from the
        // abstract and the author from the wave.
        if (info == null || info.getDbWave() == null || info.getDbWave().getWave() == null
          || info.getDbWave().getWaveAbstract() == null) {
          return;
        }

        Intent intent = new Intent(getContext(), ActSolviniaWaveDetail.class);
        intent.putExtra("wave_id", info.getDbWave().getWaveAbstract().getWaveId());
        intent.putExtra("author_id", info.getDbWave().getWave().getSenderPassportId());
        getContext().startActivity(intent);
      }
    });

    return convertView;
  }

  /**
   * Compares this row's creation day with the previous row's by year, month and day of month, in
   * the device's default time zone. At position 0, or when the previous row lacks wave data, the
   * comparison is with time 0, so the row shows its date unless the wave is from that same day. A
   * row without its own wave data returns false.
   */
  public boolean isNewDay(int position, WaveInfo info) {

    if (info == null || info.getDbWave() == null || info.getDbWave().getWave() == null) {
      return false;
    }
    long waveTime = info.getDbWave().getWave().getCreatedAt();
    long lastWaveTime = 0;
    if (position > 0) {
      WaveInfo previousInfo = getItem(position - 1);
      if (previousInfo != null && previousInfo.getDbWave() != null && previousInfo.getDbWave().getWave() != null) {
        lastWaveTime = previousInfo.getDbWave().getWave().getCreatedAt();
      }
    }

    Date date = new Date(waveTime);
    Date dateLast = new Date(lastWaveTime);

    if (date.getYear() != dateLast.getYear() || date.getMonth() != dateLast.getMonth() || date.getDate() != dateLast.getDate()) {
      return true;
    }
    return false;
  }

  /**
   * Picks the label by comparing the creation time with now. In the same year and month, a one-day
   * gap gives 昨天 and no gap gives 今天. A wave made on the 9th and viewed on the 10th shows 昨天, but
   * one made on the last day of the previous month and viewed on the 1st gets the date form,
   * because the month differs.
   */
  public void bindDate(TimeViewHolder viewHolder, WaveInfo info) {

    long waveTime = info.getDbWave().getWave().getCreatedAt();
    long currentTime = System.currentTimeMillis();

    Date date = new Date(waveTime);
    Date currentDate = new Date(currentTime);

    int currentYear = currentDate.getYear() + 1900;
    int currentMonth = currentDate.getMonth() + 1;
    int currentDay = currentDate.getDate();

    int yearIdx = date.getYear() + 1900;
    int monthIdx = date.getMonth() + 1;
    int dayIdx = date.getDate();

    boolean isSameYear = yearIdx == currentYear ? true : false;
    boolean isSameMonth = monthIdx == currentMonth ? true : false;
    // 昨天或今天时显示文字而不是日期。
    boolean showRelativeDay = false;

    String time = "";
    if (isSameYear && isSameMonth) {
      showRelativeDay = currentDay - dayIdx == 1 ? true : false;
      if (showRelativeDay) {
        time = "昨天";
      }
      if (currentDay - dayIdx == 0) {
        showRelativeDay = true;
        time = "今天";
      }
    }

    if (showRelativeDay) {
      viewHolder.dateContainer.setVisibility(View.GONE);
      viewHolder.timeText.setVisibility(View.VISIBLE);
      viewHolder.timeText.setText(time);
    } else {
      // In the date form the day is padded to two digits, so 5 becomes "05", and the month is
      // shown by its Chinese name. The year line appears only for a wave from another year, as the
      // year number followed by 年.
      String dayText = String.valueOf(dayIdx);
      if (dayIdx < 10) {
        dayText = "0" + dayText;
      }

      String monthText = "";
      switch (monthIdx) {
        case 1:
          monthText = "一月";
          break;
        case 2:
          monthText = "二月";
          break;
        case 3:
          monthText = "三月";
          break;
        case 4:
          monthText = "四月";
          break;
        case 5:
          monthText = "五月";
          break;
        case 6:
          monthText = "六月";
          break;
        case 7:
          monthText = "七月";
          break;
        case 8:
          monthText = "八月";
          break;
        case 9:
          monthText = "九月";
          break;
        case 10:
          monthText = "十月";
          break;
        case 11:
          monthText = "十一月";
          break;
        case 12:
          monthText = "十二月";
          break;
        default:
          break;
      }

      viewHolder.timeText.setVisibility(View.GONE);
      viewHolder.dateContainer.setVisibility(View.VISIBLE);
      if (isSameYear) {
        viewHolder.yearText.setVisibility(View.GONE);
        viewHolder.dayText.setText(dayText);
        viewHolder.monthText.setText(monthText);
      } else {
        viewHolder.yearText.setVisibility(View.VISIBLE);
        viewHolder.yearText.setText(String.valueOf(yearIdx) + "年");
        viewHolder.dayText.setText(dayText);
        viewHolder.monthText.setText(String.valueOf(monthText));
      }
    }
  }

  @Override
  public int getViewTypeCount() {
    return VIEW_TYPE_COUNT;
  }

  /**
   * Normal waves map to TYPE_ITEM_A, news and notice waves share TYPE_ITEM_B, and red packets map
   * to TYPE_ITEM_C. Null items and any other type fall to TYPE_NONE.
   */
  @Override
  public int getItemViewType(int position) {

    int type = TYPE_NONE;

    if (getItem(position) == null) {
      return TYPE_NONE;
    }

    switch (getItem(position).getType()) {
      case PBWave.Type.Type_Normal_VALUE:
        type = TYPE_ITEM_A;
        break;

      case PBWave.Type.Type_News_VALUE:
        type = TYPE_ITEM_B;
        break;

      case PBWave.Type.Type_RedPacket_VALUE:
        type = TYPE_ITEM_C;
        break;

      case PBWave.Type.Type_Notice_VALUE:
        type = TYPE_ITEM_B;
        break;

      default:
        type = TYPE_NONE;
        break;
    }

    return type;
  }

  private class TimeViewHolder {
    public View timeContainer;

    TextView timeText;

    TextView dayText;

    TextView monthText;

    TextView yearText;

    View dateContainer;

    LinearLayout contentContainer;

    View waveView;
  }

}
