/*
 * A Serializable holder for one calendar date and time, plus per-day values (weekday, lunar day,
 * count, tag id), all read and written through accessors.
 */
package com.solvinia.oa.pwp.vo;

import java.io.Serializable;

public class ScheduleDateTag implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances be read back by any build whose fields
     * match.
     */
    private static final long serialVersionUID = 4941629205860962257L;

    private int year;
    private int month;
    private int day;
    private int weekday;
    private int lunarDay;
    private int hour;
    private int minute;
    private int second;
    private int count;
    private int tagId;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ScheduleDateTag() {

    }

    /**
     * Sets only the six date and time parts. Weekday, lunarDay, count and tagId stay 0 until their
     * setters run, and month is stored as passed, with no range check.
     */
    public ScheduleDateTag(int year, int month, int day, int hour, int minute, int second) {
        this.year = year;
        this.day = day;
        this.month = month;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public int getLunarDay() {
        return lunarDay;
    }

    public void setLunarDay(int lunarDay) {
        this.lunarDay = lunarDay;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    /**
     * tagId has a setter but no getter in this class, so nothing here reads it back.
     */
    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

}
