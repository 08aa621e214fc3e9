/*
 * Converts epoch milliseconds into display strings. formatDate applies any SimpleDateFormat
 * pattern with the China locale. formatRelative turns the age of a timestamp into labels such as
 * hours ago, yesterday, days ago or a calendar date. The unit constants are public, non-final
 * statics, and formatRelative divides by them.
 */
package com.solvinia.circle.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    public static long secondMillis = 1000;
    public static long minuteMillis = 60 * secondMillis;
    public static long hourMillis = 60 * minuteMillis;
    public static long dayMillis = 24 * hourMillis;

    public static String formatDate(long timeMillis, String datePattern) {
        DateFormat sdf = new SimpleDateFormat(datePattern, Locale.CHINA);
        Date d = new Date(timeMillis);
        return sdf.format(d);
    }

    public static String formatRelative(long timeMillis) {
        long currentTime = System.currentTimeMillis();
        String result = "";

        Date date = new Date(currentTime);
        long diff = (currentTime - timeMillis);
        // Integer division truncates, so an age of 20 hours gives day 0 and 30 hours gives day 1.
        int day = (int) (diff / dayMillis);

        if (day == 0) {
            // For example, 90 minutes gives hour 1, which becomes "1小时前". Under a minute gives
            // "现在". A timestamp up to a day in the future also gives "现在", because the negative
            // quotients fail the checks that require a value above 0.
            int hour = (int) (diff / hourMillis);
            if (hour > 0) {
                result = String.valueOf(hour) + "小时前";
            } else {
                int minute = (int) (diff / minuteMillis);
                if (minute > 0) {
                    result = String.valueOf(minute) + "分钟前";
                } else {
                    result = "现在";
                }
            }
        } else {
            // diff / dayMillis is already a truncated long, so 47 hours still gives 1 ("昨天") and
            // 50 hours gives 2 ("2天前").
            day = Math.round(diff / dayMillis);
            if (day == 1) {
                result = "昨天";
            } else if (day > 1 && day < 29) {
                result = String.valueOf(day) + "天前";
            } else if (day >= 29) {
                Date createTime = new Date(timeMillis);
                // getYear returns the year minus 1900 on both sides, so the comparison still tells
                // whether the two dates fall in the same calendar year.
                int createYear = createTime.getYear();
                int currentYear = date.getYear();
                if (currentYear == createYear) {
                    result = new SimpleDateFormat("MM月dd日", Locale.CHINA).format(createTime);
                } else {
                    result = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(createTime);
                }
            } else {
                // Reached only when day is negative, meaning the timestamp is at least a full day
                // in the future.
                result = "时间解析错误";
            }
        }

        return result;
    }

}
