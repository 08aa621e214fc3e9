/*
 * Expands one schedule entry into the dates it falls on in a chosen month, or on a chosen day, as
 * a list of ScheduleDateTag objects. Each generate method parses the start date and steps a
 * Calendar forward by the repeat interval, up to roughly MAX_YEAR. It hands every date to a match
 * helper that builds a tag or returns null. A tag stores the year via setMonth, the month via
 * setDay, the day of month via setHour and clickedMinute via setMinute, so readers must take them
 * back in that order. One instance is shared through getInstance.
 */
package com.solvinia.oa.pwp.query;

import android.util.Log;

import com.solvinia.oa.pwp.vo.ScheduleDateTag;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 根据提醒方式来生成标签
 */
public class ScheduleGenerator {

    /**
     * Holds the result of the latest loop step in generateSchedule, either a tag or null. Each
     * step overwrites it, and since the instance is shared, each call replaces whatever an earlier
     * call left.
     */
    private ScheduleDateTag lastTag = new ScheduleDateTag();

    /**
     * Plays the same role for generateScheduleWithDay, so the two methods do not overwrite each
     * other's field.
     */
    private ScheduleDateTag lastTagWithDay = new ScheduleDateTag();

    private static ScheduleGenerator instance;

    /**
     * Creates the instance on first use and returns that same one afterwards.
     */
    public static ScheduleGenerator getInstance() {
        if (instance == null) {
            instance = new ScheduleGenerator();
        }
        return instance;
    }

    /**
     * 根据提醒的内容来生成标签
     * 
     * @param repeatType
     *            提醒的类型
     * @param year
     *            提醒的年
     * @param month
     *            提醒的月
     * @param day
     *            提醒的天
     * @param clickedMinute
     *            写入标签的值
     * @param targetYear
     *            需要匹配的年
     * @param targetMonth
     *            需要匹配的月
     * @return
     */
    public ArrayList<ScheduleDateTag> generateSchedule(int repeatType, String year, String month, String day, int clickedMinute, int targetYear, int targetMonth) {
        // Lenient parsing with single-letter M and d accepts both 3 and 03. If parsing fails,
        // startCalendar keeps the current date and time from getInstance, so the steps begin from
        // now.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        ArrayList<ScheduleDateTag> tagList = new ArrayList<ScheduleDateTag>();
        Log.d("第几年================", year);
        String date = year + "-" + month + "-" + day;
        Calendar startCalendar = Calendar.getInstance();
        try {
            Date myDate = format.parse(date);
            startCalendar.setTime(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This branch returns one tag built directly from the strings, without comparing it to
        // targetYear or targetMonth. A non-numeric year, month or day makes parseInt throw
        // NumberFormatException.
        if (repeatType == ScheduleConstants.REPEAT_NEVER) {
            // 如果不需要重复，就只有一个标签
            ScheduleDateTag newTag = new ScheduleDateTag();
            newTag.setMonth(Integer.parseInt(year));
            newTag.setDay(Integer.parseInt(month));
            newTag.setHour(Integer.parseInt(day));
            newTag.setMinute(clickedMinute);
            tagList.add(newTag);
        } else if (repeatType == ScheduleConstants.REPEAT_DAILY) {
            // 生成每天的标签
            for (int i = 0; i <= (ScheduleConstants.MAX_YEAR - Integer.parseInt(year)) * 366; i++) {
                // The loop runs (MAX_YEAR - year) * 366 + 1 times, e.g. 26 * 366 + 1 = 9517 steps
                // for a 2024 start. A start year past MAX_YEAR makes the bound negative, so no
                // step runs and the list is empty. Step 0 adds nothing, so the start date itself
                // is checked first.
                if (i == 0) {
                    startCalendar.add(Calendar.DAY_OF_MONTH, 0);
                } else {
                    startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                // Each date is tested against the target month, and matches are appended in date
                // order, so a daily entry yields one tag for each day of that month on or after
                // the start date.
                lastTag = createTagIfMatchesMonth(startCalendar, clickedMinute, targetYear, targetMonth);
                if (null != lastTag) {
                    tagList.add(lastTag);
                }
            }

        } else if (repeatType == ScheduleConstants.REPEAT_WEEKLY) {
            // 生成每周的标签
            for (int i = 0; i <= (ScheduleConstants.MAX_YEAR - Integer.parseInt(year)) * 53; i++) {

                if (i == 0) {
                    // One WEEK_OF_MONTH adds exactly seven days, so the start date's weekday is
                    // kept; 53 steps per year span 371 days.
                    startCalendar.add(Calendar.WEEK_OF_MONTH, 0);
                } else {
                    startCalendar.add(Calendar.WEEK_OF_MONTH, 1);
                }
                lastTag = createTagIfMatchesMonth(startCalendar, clickedMinute, targetYear, targetMonth);

                if (null != lastTag) {
                    tagList.add(lastTag);
                }

            }
        } else if (repeatType == ScheduleConstants.REPEAT_BIWEEKLY) {
            // 生成每两周的标签
            for (int i = 0; i <= (ScheduleConstants.MAX_YEAR - Integer.parseInt(year)) * 27; i++) {

                if (i == 0) {
                    // Two weeks per step; 27 steps per year span 378 days.
                    startCalendar.add(Calendar.WEEK_OF_MONTH, 0);
                } else {
                    startCalendar.add(Calendar.WEEK_OF_MONTH, 2);
                }
                lastTag = createTagIfMatchesMonth(startCalendar, clickedMinute, targetYear, targetMonth);

                if (null != lastTag) {
                    tagList.add(lastTag);
                }

            }
        } else if (repeatType == ScheduleConstants.REPEAT_MONTHLY) {
            // 生成每月的标签
            int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
            // startDay is the original day of month. Each step adds a month and then sets the day
            // to the smaller of startDay and that month's length. So a 31 January 2024 start gives
            // 29 February, then 31 March rather than 29 March.
            for (int i = 0; i <= (ScheduleConstants.MAX_YEAR - Integer.parseInt(year)) * 12; i++) {

                if (i == 0) {
                    startCalendar.add(Calendar.MONTH, 0);
                } else {
                    startCalendar.add(Calendar.MONTH, 1);
                    startCalendar.set(Calendar.DAY_OF_MONTH, Math.min(startDay, startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                }
                lastTag = createTagIfMatchesMonth(startCalendar, clickedMinute, targetYear, targetMonth);

                if (null != lastTag) {
                    tagList.add(lastTag);
                }
            }
        } else if (repeatType == ScheduleConstants.REPEAT_YEARLY) {
            // 生成每年的标签。
            for (int i = 0; i <= ScheduleConstants.MAX_YEAR - Integer.parseInt(year); i++) {

                if (i == 0) {
                    // Here the day is not restored after add: a 29 February 2024 start becomes 28
                    // February 2025 and stays on the 28th in later leap years too.
                    startCalendar.add(Calendar.YEAR, 0);
                } else {
                    startCalendar.add(Calendar.YEAR, 1);
                }
                lastTag = createTagIfMatchesMonth(startCalendar, clickedMinute, targetYear, targetMonth);

                if (null != lastTag) {
                    tagList.add(lastTag);
                }

            }
        }
        return tagList;
    }

    /**
     * 根据提醒的内容来生成标签
     * 
     * @param repeatType
     *            提醒的类型
     * @param year
     *            提醒的年
     * @param month
     *            提醒的月
     * @param day
     *            提醒的天
     * @param clickedMinute
     *            写入标签的值
     * @param targetYear
     *            需要匹配的年
     * @param targetMonth
     *            需要匹配的月
     * @param targetDay
     *            需要匹配的日
     * @return
     */
    public ArrayList<ScheduleDateTag> generateScheduleWithDay(int repeatType, String year, String month, String day, int clickedMinute, int targetYear, int targetMonth, int targetDay) {
        // Walks the same date sequences as generateSchedule and differs only in the match test,
        // which also requires targetDay. Every step after the first moves strictly forward, so
        // each repeating branch adds at most one tag. The REPEAT_NEVER branch still adds its tag
        // without any comparison.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d", Locale.CHINA);
        ArrayList<ScheduleDateTag> tagList = new ArrayList<ScheduleDateTag>();
        Log.d("第几年================", year);
        String date = year + "-" + month + "-" + day;
        Calendar startCalendar = Calendar.getInstance();
        try {
            Date myDate = format.parse(date);
            startCalendar.setTime(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (repeatType == ScheduleConstants.REPEAT_NEVER) {
            // 如果不需要重复，就只有一个标签
            ScheduleDateTag newTag = new ScheduleDateTag();
            newTag.setMonth(Integer.parseInt(year));
            newTag.setDay(Integer.parseInt(month));
            newTag.setHour(Integer.parseInt(day));
            newTag.setMinute(clickedMinute);
            tagList.add(newTag);
        } else if (repeatType == ScheduleConstants.REPEAT_DAILY) {
            // 生成每天的标签
            for (int i = 0; i <= (ScheduleConstants.MAX_YEAR - Integer.parseInt(year)) * 366; i++) {
                if (i == 0) {
                    startCalendar.add(Calendar.DAY_OF_MONTH, 0);
                } else {
                    startCalendar.add(Calendar.DAY_OF_MONTH, 1);
                }
                lastTagWithDay = createTagIfMatchesDay(startCalendar, clickedMinute, targetYear, targetMonth, targetDay);
                if (null != lastTagWithDay) {
                    tagList.add(lastTagWithDay);
                }
            }

        } else if (repeatType == ScheduleConstants.REPEAT_WEEKLY) {
            // 生成每周的标签
            for (int i = 0; i <= (ScheduleConstants.MAX_YEAR - Integer.parseInt(year)) * 53; i++) {

                if (i == 0) {
                    startCalendar.add(Calendar.WEEK_OF_MONTH, 0);
                } else {
                    startCalendar.add(Calendar.WEEK_OF_MONTH, 1);
                }
                lastTagWithDay = createTagIfMatchesDay(startCalendar, clickedMinute, targetYear, targetMonth, targetDay);

                if (null != lastTagWithDay) {
                    tagList.add(lastTagWithDay);
                }

            }
        } else if (repeatType == ScheduleConstants.REPEAT_BIWEEKLY) {
            // 生成每两周的标签
            for (int i = 0; i <= (ScheduleConstants.MAX_YEAR - Integer.parseInt(year)) * 27; i++) {

                if (i == 0) {
                    startCalendar.add(Calendar.WEEK_OF_MONTH, 0);
                } else {
                    startCalendar.add(Calendar.WEEK_OF_MONTH, 2);
                }
                lastTagWithDay = createTagIfMatchesDay(startCalendar, clickedMinute, targetYear, targetMonth, targetDay);

                if (null != lastTagWithDay) {
                    tagList.add(lastTagWithDay);
                }

            }
        } else if (repeatType == ScheduleConstants.REPEAT_MONTHLY) {
            // 生成每月的标签
            int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
            // Clamps to startDay the same way as the monthly branch of generateSchedule.
            for (int i = 0; i <= (ScheduleConstants.MAX_YEAR - Integer.parseInt(year)) * 12; i++) {

                if (i == 0) {
                    startCalendar.add(Calendar.MONTH, 0);
                } else {
                    startCalendar.add(Calendar.MONTH, 1);
                    startCalendar.set(Calendar.DAY_OF_MONTH, Math.min(startDay, startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                }
                lastTagWithDay = createTagIfMatchesDay(startCalendar, clickedMinute, targetYear, targetMonth, targetDay);

                if (null != lastTagWithDay) {
                    tagList.add(lastTagWithDay);
                }
            }
        } else if (repeatType == ScheduleConstants.REPEAT_YEARLY) {
            // 生成每年的标签。
            for (int i = 0; i <= ScheduleConstants.MAX_YEAR - Integer.parseInt(year); i++) {

                if (i == 0) {
                    startCalendar.add(Calendar.YEAR, 0);
                } else {
                    startCalendar.add(Calendar.YEAR, 1);
                }
                lastTagWithDay = createTagIfMatchesDay(startCalendar, clickedMinute, targetYear, targetMonth, targetDay);

                if (null != lastTagWithDay) {
                    tagList.add(lastTagWithDay);
                }

            }
        }
        return tagList;
    }

    /***
     * 日历的年月与给定的年月一致时,生成日程标签,否则返回null.
     * 
     * @param targetCalendar
     * @param clickedMinute
     * @param targetYear
     * @param targetMonth
     * @return
     */
    public ScheduleDateTag createTagIfMatchesMonth(Calendar targetCalendar, int clickedMinute, int targetYear, int targetMonth) {
        // The new tag is replaced with null on a mismatch, so both generate methods check for null
        // before adding.
        ScheduleDateTag newTag = new ScheduleDateTag();
        // 比较
        if (targetCalendar.get(Calendar.YEAR) == targetYear && targetCalendar.get(Calendar.MONTH) + 1 == targetMonth) {
            // Calendar.MONTH counts from 0, hence the +1 in the test and in the stored value. E.g.
            // a calendar on 15 March 2024 with targets 2024 and 3 gives a tag with month 2024, day
            // 3 and hour 15.
            newTag.setMonth(targetCalendar.get(Calendar.YEAR));
            newTag.setDay(targetCalendar.get(Calendar.MONTH) + 1);
            newTag.setHour(targetCalendar.get(Calendar.DATE));
            newTag.setMinute(clickedMinute);
        } else {
            newTag = null;
        }
        return newTag;
    }

    /***
     * 日历的年月日与给定的年月日一致时,生成日程标签,否则返回null.
     * 
     * @param targetCalendar
     * @param clickedMinute
     * @param targetYear
     * @param targetMonth
     * @param targetDay
     * @return
     */
    public ScheduleDateTag createTagIfMatchesDay(Calendar targetCalendar, int clickedMinute, int targetYear, int targetMonth, int targetDay) {
        ScheduleDateTag newTag = new ScheduleDateTag();
        // 比较
        if (targetCalendar.get(Calendar.YEAR) == targetYear && targetCalendar.get(Calendar.MONTH) + 1 == targetMonth && targetCalendar.get(Calendar.DATE) == targetDay) {
            // Adds a day test; Calendar.DATE is the same field as DAY_OF_MONTH, so it compares
            // directly with a 1-based targetDay.
            newTag.setMonth(targetCalendar.get(Calendar.YEAR));
            newTag.setDay(targetCalendar.get(Calendar.MONTH) + 1);
            newTag.setHour(targetCalendar.get(Calendar.DATE));
            newTag.setMinute(clickedMinute);
        } else {
            newTag = null;
        }
        return newTag;
    }

}
