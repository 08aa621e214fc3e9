/*
 * Backs a three-group list of team punch records. Positions run through the first group, then the
 * second, then the third, and getGroupType maps a position to its group. That group decides both
 * the item lookup in getItem and the wording chosen in getView. Each item is also treated as a
 * SectionItem: section type 0 draws a punch record row and section type 1 draws a header row. The
 * three setters replace a group's contents, and the group ends are worked out again from the list
 * sizes on every lookup, so a new position layout takes effect on the next getView.
 */
package com.solvinia.oa.checkin.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.common.util.DateUtil;
import com.solvinia.market.util.SectionItem;
import com.solvinia.oa.checkin.bean.DepartPunchRecordInfo;
import com.huhoochat.R;

import solvinia.protobuf.oa.kq.PhpKq;

import java.util.ArrayList;
import java.util.List;

public class DepartPunchRecordAdapter extends BaseAdapter {

    /**
     * These group constants are also the values getItemViewType returns; TYPE_INVALID is the
     * result for a position that lands in no group.
     */
    public static final int TYPE_GROUP_ONE = 1;
    public static final int TYPE_GROUP_TWO = 2;
    public static final int TYPE_GROUP_THREE = 3;
    public static final int TYPE_INVALID = 4;

    private Context context;

    /**
     * The adapter owns these lists and changes them only through the setters, which copy the
     * caller's elements in, so later changes to the caller's list do not reach the adapter.
     */
    private List<DepartPunchRecordInfo> firstGroup = new ArrayList<DepartPunchRecordInfo>();
    private List<DepartPunchRecordInfo> secondGroup = new ArrayList<DepartPunchRecordInfo>();
    private List<DepartPunchRecordInfo> thirdGroup = new ArrayList<DepartPunchRecordInfo>();

    /**
     * These are the inclusive last positions of each group in the combined position range, with -1
     * before any lookup. getGroupType overwrites them from the current sizes each time it runs.
     */
    private int firstGroupEnd = -1;
    private int secondGroupEnd = -1;
    private int thirdGroupEnd = -1;

    public DepartPunchRecordAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // Empty groups add nothing, so the count is zero when all three lists are empty.
        int count = 0;
        if (!CollectionUtils.isEmpty(firstGroup)) {
            count = count + firstGroup.size();
        }
        if (!CollectionUtils.isEmpty(secondGroup)) {
            count = count + secondGroup.size();
        }
        if (!CollectionUtils.isEmpty(thirdGroup)) {
            count = count + thirdGroup.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The position is changed to an index inside its group by subtracting the sizes of the
        // groups before it. For example, with 2 first-group and 0 second-group items, position 3
        // reads thirdGroup index 1.
        Object item = null;
        switch (getGroupType(position)) {
            case TYPE_GROUP_ONE:
                item = firstGroup.get(position);
                break;
            case TYPE_GROUP_TWO:
                // Only the first group sits before the second group, so its size alone is the
                // offset.
                int calPosition = 0;
                if (!CollectionUtils.isEmpty(firstGroup)) {
                    calPosition = calPosition + firstGroup.size();
                }
                item = secondGroup.get(position - calPosition);
                break;
            case TYPE_GROUP_THREE:
                int calPosition2 = 0;
                if (!CollectionUtils.isEmpty(firstGroup)) {
                    calPosition2 = calPosition2 + firstGroup.size();
                }
                if (!CollectionUtils.isEmpty(secondGroup)) {
                    calPosition2 = calPosition2 + secondGroup.size();
                }
                item = thirdGroup.get(position - calPosition2);
                break;
        }
        return item;
    }

    /**
     * getGroupType recomputes all three ends before it reads them, so this reset holds only until
     * the next position lookup.
     */
    public void resetGroupEnds() {
        this.firstGroupEnd = -1;
        this.secondGroupEnd = -1;
        this.thirdGroupEnd = -1;
    }

    /**
     * 获取当前条目属于哪个类型
     */
    private int getGroupType(int position) {
        int type = TYPE_INVALID;
        // Example: with group sizes 2, 0 and 3, the ends become 1, 1 and 4. Positions 0 and 1 map
        // to group one and positions 2 to 4 map to group three.
        if (position >= 0 && position <= getCount()) {
            // When firstGroup is empty, firstGroupEnd is set to -1, so the ranges start at 0.
            if (!CollectionUtils.isEmpty(firstGroup)) {
                firstGroupEnd = firstGroup.size() - 1;
            } else {
                firstGroupEnd = -1;
            }
            if (!CollectionUtils.isEmpty(secondGroup)) {
                secondGroupEnd = firstGroupEnd + secondGroup.size();
            } else {
                // An empty group repeats the previous end, so its range holds no positions and the
                // comparisons below move on to the next group.
                secondGroupEnd = firstGroupEnd;
            }
            if (!CollectionUtils.isEmpty(thirdGroup)) {
                thirdGroupEnd = secondGroupEnd + thirdGroup.size();
            } else {
                thirdGroupEnd = secondGroupEnd;
            }
            if (position <= firstGroupEnd) {
                type = TYPE_GROUP_ONE;
            } else if (position > firstGroupEnd && position <= secondGroupEnd) {
                type = TYPE_GROUP_TWO;
            } else if (position > secondGroupEnd && position <= thirdGroupEnd) {
                type = TYPE_GROUP_THREE;
            }
        }
        return type;
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it does not follow a record when a setter reorders or
        // replaces a group.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return getGroupType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is cast to SectionItem here and cast again to DepartPunchRecordInfo below, so
        // every group entry has to be usable as both types.
        Object item = getItem(position);
        // section type 0 is a punch record row, 1 is a section header row
        switch (((SectionItem) item).getSectionType()) {
            case 0: {
                DepartPunchViewHolder holders = null;
                // A recycled view is reused only when its id_type tag matches the row kind.
                // Otherwise a fresh record layout is inflated, because a header view's holder has
                // no avatar or text fields.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.oa_depart_punch_record_item, null);

                    holders = new DepartPunchViewHolder();
                    holders.avatar = (LoadableUserAvatar) convertView.findViewById(R.id.id_avatar);
                    holders.nameText = (TextView) convertView.findViewById(R.id.tv_worker_name);
                    holders.stateText = (TextView) convertView.findViewById(R.id.tv_worker_state);
                    holders.timeText = (TextView) convertView.findViewById(R.id.tv_punch_time);

                    convertView.setTag(R.id.id_views_holder, holders);
                    convertView.setTag(R.id.id_type, 0);
                } else {
                    if ((Integer) convertView.getTag(R.id.id_type) == 0) {
                        holders = (DepartPunchViewHolder) convertView.getTag(R.id.id_views_holder);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.oa_depart_punch_record_item, null);
                        holders = new DepartPunchViewHolder();
                        holders.avatar = (LoadableUserAvatar) convertView.findViewById(R.id.id_avatar);
                        holders.nameText = (TextView) convertView.findViewById(R.id.tv_worker_name);
                        holders.stateText = (TextView) convertView.findViewById(R.id.tv_worker_state);
                        holders.timeText = (TextView) convertView.findViewById(R.id.tv_punch_time);

                        convertView.setTag(R.id.id_views_holder, holders);
                        convertView.setTag(R.id.id_type, 0);
                    }
                }
                // The group picks the status wording: group one shows a missed punch with no time,
                // group two shows late or early with a time, and group three shows an outside
                // punch with a time.
                switch (getGroupType(position)) {
                    case TYPE_INVALID: {
                        break;
                    }
                    case TYPE_GROUP_ONE: {
                        DepartPunchRecordInfo departPunchRecordInfo = (DepartPunchRecordInfo) item;
                        PhpKq.PBFetchTeamKqRecordsResp.Record record = departPunchRecordInfo.getRecord();
                        holders.avatar.setSource(record.getAvatar());
                        holders.nameText.setText(record.getWname());
                        // A record type of "1" picks the on-duty text and any other value picks
                        // the off-duty text.
                        if (record.getType().equals("1")) {
                            holders.stateText.setText("上班未打卡");
                        } else {
                            holders.stateText.setText("下班未打卡");
                        }
                        // The time view is hidden here and shown again in the other groups,
                        // because a recycled row may arrive with it visible.
                        holders.timeText.setVisibility(View.GONE);
                        break;
                    }
                    case TYPE_GROUP_TWO: {
                        DepartPunchRecordInfo departPunchRecordInfo = (DepartPunchRecordInfo) item;
                        PhpKq.PBFetchTeamKqRecordsResp.Record record = departPunchRecordInfo.getRecord();
                        // When the check's opText is non-empty, it is added after " - " to the
                        // status; an empty opText leaves the plain status.
                        String reason = "";
                        if (!TextUtils.isEmpty(record.getCheck().getOpText())) {
                            reason = record.getCheck().getOpText();
                        }
                        holders.avatar.setSource(record.getAvatar());
                        holders.nameText.setText(record.getWname());
                        if (record.getType().equals("1")) {
                            if (TextUtils.isEmpty(reason)) {
                                holders.stateText.setText("上班迟到");
                            } else {
                                holders.stateText.setText("上班迟到 - " + reason);
                            }

                        } else {
                            if (TextUtils.isEmpty(reason)) {
                                holders.stateText.setText("下班早退");
                            } else {
                                holders.stateText.setText("下班早退 - " + reason);
                            }
                        }

                        PhpKq.Check check = record.getCheck();
                        long miniTime = check.getCheckAt();
                        holders.timeText.setVisibility(View.VISIBLE);
                        // checkAt is in seconds, and multiplying by 1000 gives the milliseconds
                        // formatPunchTime is passed.
                        holders.timeText.setText(DateUtil.formatPunchTime(miniTime * 1000));
                        break;
                    }
                    case TYPE_GROUP_THREE: {
                        DepartPunchRecordInfo departPunchRecordInfo = (DepartPunchRecordInfo) item;
                        PhpKq.PBFetchTeamKqRecordsResp.Record record = departPunchRecordInfo.getRecord();
                        String reason = "";
                        if (!TextUtils.isEmpty(record.getCheck().getOpText())) {
                            reason = record.getCheck().getOpText();
                        }
                        // 这里处理数据

                        holders.avatar.setSource(record.getAvatar());
                        holders.nameText.setText(record.getWname());

                        // As in group two, type "1" picks the on-duty outside-punch text.
                        if (record.getType().equals("1")) {
                            if (TextUtils.isEmpty(reason)) {
                                holders.stateText.setText("上班外出打卡");
                            } else {

                                holders.stateText.setText("上班外出打卡 - " + reason);
                            }

                        } else {
                            if (TextUtils.isEmpty(reason)) {
                                holders.stateText.setText("下班外出打卡");
                            } else {
                                holders.stateText.setText("下班外出打卡 - " + reason);
                            }
                        }

                        PhpKq.Check check = record.getCheck();
                        long miniTime = check.getCheckAt();
                        holders.timeText.setVisibility(View.VISIBLE);
                        // The seconds are converted to milliseconds in the same way as in group
                        // two.
                        holders.timeText.setText(DateUtil.formatPunchTime(miniTime * 1000));
                        break;
                    }
                }
                break;
            }
            // Header rows follow the same recycling rule, keyed on id_type 1, and inflate the
            // shared section layout.
            case 1: {
                DepartPunchViewHolder holders = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.common_view_list_section, null);
                    holders = new DepartPunchViewHolder();
                    holders.sectionName = (TextView) convertView.findViewById(R.id.id_name);
                    convertView.setTag(R.id.id_views_holder, holders);
                    convertView.setTag(R.id.id_type, 1);
                } else {
                    if ((Integer) convertView.getTag(R.id.id_type) == 1) {
                        holders = (DepartPunchViewHolder) convertView.getTag(R.id.id_views_holder);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.common_view_list_section, null);
                        holders = new DepartPunchViewHolder();
                        holders.sectionName = (TextView) convertView.findViewById(R.id.id_name);
                        convertView.setTag(R.id.id_views_holder, holders);
                        convertView.setTag(R.id.id_type, 1);
                    }
                }
                // The header shows only the item's section text.
                holders.sectionName.setText(((SectionItem) item).getSectionText());
                break;
            }
        }
        return convertView;
    }

    /**
     * Both row kinds share this holder: header rows fill only sectionName, and record rows fill
     * the other four fields.
     */
    class DepartPunchViewHolder {
        TextView sectionName;

        LoadableUserAvatar avatar;
        TextView nameText;
        TextView stateText;
        TextView timeText;

    }

    /**
     * The setters do not notify the list view, so the caller has to trigger a refresh after
     * replacing a group.
     */
    public synchronized void setFirstGroup(List<DepartPunchRecordInfo> firstGroup) {
        this.firstGroup.clear();
        this.firstGroup.addAll(firstGroup);
    }

    public synchronized void setSecondGroup(List<DepartPunchRecordInfo> secondGroup) {
        this.secondGroup.clear();
        this.secondGroup.addAll(secondGroup);
    }

    public synchronized void setThirdGroup(List<DepartPunchRecordInfo> thirdGroup) {
        this.thirdGroup.clear();
        this.thirdGroup.addAll(thirdGroup);
    }

}
