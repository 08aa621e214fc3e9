package com.solvinia.oa.pwp.vo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Schedule entry that is also its own Comparator, so an instance can be passed to a sort to order
 * entries.
 */
public class ScheduleVO implements Serializable, Comparator<Object> {

    private static final long serialVersionUID = 1797875758130293966L;

    private String title;

    private int startHour;

    private int startMinute;

    private int endHour;

    private int endMinute;

    private String location;

    private String content;

    private long timestamp;

    private String note;

    private int status;

    private String reminder;
    private String repeatRule;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public ScheduleVO() {

    }

    /**
     * timestamp is a boxed Long unboxed into the long field, so passing null throws
     * NullPointerException.
     */
    public ScheduleVO(String title, int startHour, int startMinute, int endHour, int endMinute,
            String location, String content, String note, Long timestamp, int status) {
        this.title = title;
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.location = location;
        this.content = content;
        this.note = note;
        this.timestamp = timestamp;
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    /**
     * Both arguments are cast to ScheduleVO, so any other type throws ClassCastException. The
     * earlier timestamp sorts first. On equal timestamps the entry whose startHour is lower comes
     * first: for example, 9 against 14 gives -1, 14 against 9 gives 1, and 9 against 9 gives 0. A
     * null argument sorts before a non-null one, and two nulls give 0.
     */
    @Override
    public int compare(Object arg0, Object arg1) {
        ScheduleVO vo = (ScheduleVO) arg0;
        ScheduleVO vo1 = (ScheduleVO) arg1;
        if (null != vo && null != vo1) {
            if (vo.getTimestamp() <= vo1.getTimestamp()) {
                if (vo.getTimestamp() == vo1.getTimestamp()) {
                    return Integer.compare(vo.getStartHour(), vo1.getStartHour());
                } else {
                    return -1;
                }
            } else {
                return 1;
            }
        } else {
            return vo == vo1 ? 0 : (vo == null ? -1 : 1);
        }
    }

    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public String getRepeatRule() {
        return repeatRule;
    }

    public void setRepeatRule(String repeatRule) {
        this.repeatRule = repeatRule;
    }

    /**
     * The accessors below name values the edit screen keeps in the older slots: the kind (0 all
     * day, 1 timed) in status, the remind option in endHour, the repeat option in endMinute, the
     * colour (priority) in startMinute, the "9时30分" time text in note and the start in timestamp.
     * The schedule id travels in startHour.
     */
    private String scheduleDate;
    private int alarmType;
    private String endTime;

    public int getScheduleType() {
        return status;
    }

    public void setScheduleType(int scheduleType) {
        this.status = scheduleType;
    }

    public int getType() {
        return status;
    }

    public int getColorType() {
        return startMinute;
    }

    public int getRemindType() {
        return endHour;
    }

    public void setRemindType(int remindType) {
        this.endHour = remindType;
    }

    public int getRepeatType() {
        return endMinute;
    }

    public void setRepeatType(int repeatType) {
        this.endMinute = repeatType;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    /** The date text "start-end" (for a saved schedule "start-repeat text-end"). */
    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getDateText() {
        return scheduleDate;
    }

    public void setRangeText(String rangeText) {
        this.scheduleDate = rangeText;
    }

    public String getTimeRange() {
        return scheduleDate;
    }

    public long getTimeMillis() {
        return timestamp;
    }

    public void setTimeMillis(long timeMillis) {
        this.timestamp = timeMillis;
    }

    public void setTimeLabel(String timeLabel) {
        this.note = timeLabel;
    }

    public void setStartTime(String startTime) {
        this.note = startTime;
    }

    public String getTimeText() {
        return note;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

}
