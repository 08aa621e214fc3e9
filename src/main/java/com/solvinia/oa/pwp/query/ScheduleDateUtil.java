/*
 * Turns 'yyyy-MM-dd HH:mm:ss' timestamps into short labels measured against the device clock, and
 * moves 'yyyy-MM-dd' dates by one day. formatDisplayTime picks a full date, a month/day with time,
 * a weekday name, 昨天 or the time alone. formatRelativeTime calls it only when two timestamps are
 * at least a minute apart. getShortWeekday builds a midnight timestamp and passes it through
 * getWeekdayName and toShortWeekday.
 */
package com.solvinia.oa.pwp.query;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 格式化时间显示
 */
public class ScheduleDateUtil {

    // 判断信息是否是今天的信息
    public static String formatDisplayTime(String time) {
        // Stays empty when the timestamp's date is after today, because no branch below assigns a
        // label for a later year, month or day.
        String result = "";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String formatTime = "";
        int month = 0, day = 0, year = 0, hour = 0, minute = 0;
        String theMinute = "", theHour = "";
        try {
            Date date = format.parse(time);
            // Formatting the parsed date back gives a normalized string whose fixed positions are
            // used below: characters 0 to 10 are yyyy-MM-dd and 5 to 10 are MM-dd.
            formatTime = format.format(date);
            // Date's getters count years from 1900 and months from 0, hence the +1900 and +1; like
            // Calendar below, they use the default time zone.
            year = date.getYear() + 1900;
            month = date.getMonth() + 1;
            day = date.getDate();

            hour = date.getHours();
            minute = date.getMinutes();
            date.getSeconds();
            // Pads to two digits, e.g. hour 9 and minute 5 give 09 and 05, shown as 09:05.
            if (hour >= 10) {
                theHour = "" + hour;
            } else {
                theHour = "0" + hour;
            }
            if (minute >= 10) {
                theMinute = "" + minute;
            } else {
                theMinute = "0" + minute;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar currentCalendar = Calendar.getInstance();
        int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = currentCalendar.get(Calendar.MONTH) + 1;
        int currentYear = currentCalendar.get(Calendar.YEAR);
        String weekCount = formatWeekday(new Date());
        // 格式化时间为 今天，昨天 星期 和具体的时间
        if (year < currentYear) {
            // An earlier year shows only the date, e.g. 2019-03-08 12:00:00 becomes 2019/03/08.
            result = formatTime.substring(0, 10).replace("-", "/");

        } else if (year == currentYear) {
            if (month < currentMonth) {
                // An earlier month this year shows month/day and time, e.g. 03/08 12:00. Yesterday
                // in the previous month also lands here, so it never shows 昨天.
                result = formatTime.substring(5, 10).replace("-", "/") + " " + theHour + ":" + theMinute;
            } else if (month == currentMonth) {
                if (currentDay - day == 0) {
                    result = theHour + ":" + theMinute;
                } else if (currentDay - day == 1) {
                    result = "昨天";
                } else if (currentDay - day > 1) {
                    // Two or more days back, a weekday name appears only while the timestamp is
                    // still in the current Monday-to-Sunday week. On 星期三 only a gap of 2
                    // qualifies, on 星期日 gaps up to 6 do, and on 星期一 or 星期二 every such gap shows
                    // month/day and time.
                    if (weekCount.equals("星期一")) {
                        result = formatTime.substring(5, 10).replace("-", "/") + " " + theHour + ":" + theMinute;
                    }
                    if (weekCount.equals("星期二")) {
                        result = formatTime.substring(5, 10).replace("-", "/") + " " + theHour + ":" + theMinute;
                    }
                    if (weekCount.equals("星期三")) {
                        if (currentDay - day < 3) result = getWeekdayName(time) + " " + theHour + ":" + theMinute;
                        else result = formatTime.substring(5, 10).replace("-", "/") + " " + theHour + ":" + theMinute;

                    }
                    if (weekCount.equals("星期四")) {
                        if (currentDay - day < 4) result = getWeekdayName(time) + " " + theHour + ":" + theMinute;
                        else result = formatTime.substring(5, 10).replace("-", "/") + " " + theHour + ":" + theMinute;

                    }
                    if (weekCount.equals("星期五")) {
                        // E.g. on 星期五 the 15th, a timestamp from the 12th (gap 3) shows 星期二 and
                        // the time, while one from the 10th (gap 5) shows month/day and time.
                        if (currentDay - day < 5) result = getWeekdayName(time) + " " + theHour + ":" + theMinute;
                        else result = formatTime.substring(5, 10).replace("-", "/") + " " + theHour + ":" + theMinute;
                    }
                    if (weekCount.equals("星期六")) {
                        if (currentDay - day < 6) result = getWeekdayName(time) + " " + theHour + ":" + theMinute;
                        else result = formatTime.substring(5, 10).replace("-", "/") + " " + theHour + ":" + theMinute;

                    }
                    if (weekCount.equals("星期日")) {
                        if (currentDay - day < 7) result = getWeekdayName(time) + " " + theHour + ":" + theMinute;
                        else result = formatTime.substring(5, 10).replace("-", "/") + " " + theHour + ":" + theMinute;
                    }
                } else if (currentDay - day < 0) {

                    System.out.println("此条数据为无效数据！");
                }
            }
        } else if (year > currentYear) {
            System.out.println("此条数据为无效数据！");
        }
        return result;
    }

    /**
     * Returns the full weekday name under Locale.CHINA, e.g. 星期一. When parsing fails, date stays
     * null and the format call below throws instead of returning.
     */
    public static String getWeekdayName(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date = null;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new SimpleDateFormat("EEEE", Locale.CHINA).format(date);
    }

    /**
     * Description: 格式化星期显示
     */
    public static String formatWeekday(Date date) {

        SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.CHINA);
        return formatter.format(date);
    }

    /***
     * 获取指定日期的简短星期表示(如周一)
     * 
     * @param thisYear
     * @param thisMonth
     * @param thisDay
     * @return
     */
    public static String getShortWeekday(int thisYear, int thisMonth, int thisDay) {
        String month;
        // Zero-padding builds the yyyy-MM-dd part of the pattern getWeekdayName parses, e.g. 2024,
        // 3, 7 becomes 2024-03-07 00:00:00, which ends as 周四.
        if (thisMonth < 10) {
            month = "0" + thisMonth;
        } else {
            month = "" + thisMonth;
        }
        String day;
        if (thisDay < 10) {
            day = "0" + thisDay;
        } else {
            day = "" + thisDay;
        }
        String weedayName = "";
        Log.d("**************", thisYear + "-" + month + "-" + day);
        weedayName = thisYear + "-" + month + "-" + day + " 00:00:00";
        weedayName = toShortWeekday(getWeekdayName(weedayName));
        Log.d("nininininninini", weedayName.replace(" ", "*"));
        return weedayName;
    }

    private static String toShortWeekday(String time) {

        // Any string other than the seven full names, including null, yields null.
        Map<String, String> weekdayMap = new HashMap<String, String>();
        weekdayMap.put("星期一", "周一");
        weekdayMap.put("星期二", "周二");
        weekdayMap.put("星期三", "周三");
        weekdayMap.put("星期四", "周四");
        weekdayMap.put("星期五", "周五");
        weekdayMap.put("星期六", "周六");
        weekdayMap.put("星期日", "周日");

        return weekdayMap.get(time);
    }

    /**
     * 获得2个时间的相对时间显示的格式
     * 
     * @param earlyTime 较早的时间
     * @param afterTime 较晚的时间
     * @return
     */
    public static String formatRelativeTime(String earlyTime, String afterTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String relativeTime = "";
        int secondDifferent = 0;
        try {
            Date afterDate = format.parse(afterTime);
            Date earlyDate = format.parse(earlyTime);
            // The difference is in whole seconds. If either parse fails, secondDifferent stays 0
            // and the result is "" unless earlyTime is null or empty.
            long timeDiffrence = (afterDate.getTime() - earlyDate.getTime()) / 1000;
            // intValue keeps only the low 32 bits, so gaps longer than about 68 years would wrap.
            secondDifferent = new Long(timeDiffrence).intValue();
        } catch (Exception e) {
        }

        // A null or empty earlier time skips the comparison and labels afterTime alone.
        if ("".equals(earlyTime) || earlyTime == null) {
            return formatDisplayTime(afterTime);
        }
        // Gaps under 60 seconds give an empty label; e.g. 30 seconds gives an empty string and 90
        // seconds gives formatDisplayTime(afterTime).
        if (secondDifferent >= 0) {
            if (secondDifferent < 60) {
                relativeTime = "";
            } else {
                relativeTime = formatDisplayTime(afterTime);
            }
        }

        if (secondDifferent < 0) {
            relativeTime = "时间不正确!";
        }
        return relativeTime;
    }

    /**
     * 将时间往前或者往后推移一天
     * 
     * @param time 需要推移的时间 格式为:2011-12-12
     * 
     * @param flag 推移的类型 0时间改一天前， 1 时间改到一天后
     * 
     * @return 结果为 2011-12-13
     */
    public static String shiftDate(String time, int flag) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date = null;
        Calendar dateCalendar = Calendar.getInstance();
        try {
            date = format.parse(time);
            time = format.format(date);
            // Parsing again with yy keeps the year, because SimpleDateFormat reads a year of more
            // than two digits literally, so 2011 stays 2011.
            format = new SimpleDateFormat("yy-MM-dd", Locale.CHINA);
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateCalendar.setTime(date);
        int currentDate = dateCalendar.get(Calendar.DAY_OF_MONTH);

        if (flag == 0) {
            // Calendar is lenient by default, so day 0 rolls back into the previous month:
            // 2011-03-01 gives 2011-02-28.
            dateCalendar.set(Calendar.DAY_OF_MONTH, currentDate - 1);

        }
        if (flag == 1) {
            currentDate = dateCalendar.get(Calendar.DAY_OF_MONTH);
            // Likewise, 2011-12-31 gives 2012-01-01; a flag other than 0 or 1 returns the
            // normalized date unchanged.
            dateCalendar.set(Calendar.DAY_OF_MONTH, currentDate + 1);
        }

        SimpleDateFormat newformat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        return newformat.format(dateCalendar.getTime());

    }

}
