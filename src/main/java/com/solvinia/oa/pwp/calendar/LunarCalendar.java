package com.solvinia.oa.pwp.calendar;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Lunar (Chinese) dates for the calendar screens, computed by the platform's ChineseCalendar.
 * Each getLunarDate/getLunarText call also keeps the lunar month of that date for
 * getLunarPrefix and sets solarTermIndex to the leap month of its lunar year.
 */
public class LunarCalendar {

    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十",
            "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] STEMS = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] BRANCHES = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};

    /** Leap month (1-12) of the lunar year of the last date asked for; 0 when it has none. */
    public int solarTermIndex = 0;

    private final ChineseCalendar chinese = new ChineseCalendar();
    private final Map<Integer, Integer> leapMonths = new HashMap<Integer, Integer>();
    private int lunarMonth = 0;
    private boolean leapMonth = false;

    /** Forgets the last date asked for. */
    public void refresh() {
        solarTermIndex = 0;
        lunarMonth = 0;
        leapMonth = false;
    }

    /**
     * Lunar text of a solar date (month 1-based; 0 and 13 roll into the next or previous year):
     * the month name ("正月", "闰二月") on the first day of a lunar month, else the day ("初五").
     * With isDay false a lunar festival's name is given instead on its day.
     */
    public String getLunarDate(int year, int month, int day, boolean isDay) {
        Calendar solar = new GregorianCalendar(year, month - 1, day, 12, 0, 0);
        chinese.setTimeInMillis(solar.getTimeInMillis());
        int lunarYear = chinese.get(ChineseCalendar.EXTENDED_YEAR);
        lunarMonth = chinese.get(Calendar.MONTH) + 1;
        leapMonth = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        int lunarDay = chinese.get(Calendar.DAY_OF_MONTH);
        solarTermIndex = leapMonthOf(lunarYear);
        if (!isDay) {
            String festival = festivalOf(solar, lunarDay);
            if (festival != null) {
                return festival;
            }
        }
        if (lunarDay == 1) {
            return monthName();
        }
        return dayName(lunarDay);
    }

    public String getLunarText(int year, int month, int day, boolean isDay) {
        return getLunarDate(year, month, day, isDay);
    }

    /** "农历" and the lunar month of the last date asked for, e.g. "农历三月". */
    public String getLunarPrefix() {
        return lunarMonth == 0 ? "农历" : "农历" + monthName();
    }

    /** Stem-branch name of the year, e.g. "甲辰" for 2024. */
    public String getLunarYearText(int year) {
        int n = year - 4;
        return STEMS[mod(n, 10)] + BRANCHES[mod(n, 12)];
    }

    /** Zodiac animal of the year, e.g. "龙" for 2024. */
    public String getFestival(int year) {
        return ANIMALS[mod(year - 4, 12)];
    }

    private String monthName() {
        return (leapMonth ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月";
    }

    private static String dayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_TENS[day / 10] + DIGITS[day % 10 - 1];
    }

    private String festivalOf(Calendar solar, int lunarDay) {
        if (leapMonth) {
            return null;
        }
        if (lunarMonth == 1 && lunarDay == 1) {
            return "春节";
        }
        if (lunarMonth == 1 && lunarDay == 15) {
            return "元宵";
        }
        if (lunarMonth == 5 && lunarDay == 5) {
            return "端午";
        }
        if (lunarMonth == 7 && lunarDay == 7) {
            return "七夕";
        }
        if (lunarMonth == 8 && lunarDay == 15) {
            return "中秋";
        }
        if (lunarMonth == 9 && lunarDay == 9) {
            return "重阳";
        }
        if (lunarMonth == 12 && lunarDay == 8) {
            return "腊八";
        }
        if (lunarMonth == 12) {
            // New year's eve is the last day of the twelfth month: the next day starts month 1.
            ChineseCalendar next = new ChineseCalendar();
            next.setTimeInMillis(solar.getTimeInMillis() + 24L * 60 * 60 * 1000);
            if (next.get(Calendar.MONTH) == 0 && next.get(ChineseCalendar.IS_LEAP_MONTH) == 0) {
                return "除夕";
            }
        }
        return null;
    }

    /** Leap month (1-12) of a lunar year (ICU extended year), or 0. */
    private int leapMonthOf(int lunarYear) {
        Integer cached = leapMonths.get(lunarYear);
        if (cached != null) {
            return cached;
        }
        int leap = 0;
        ChineseCalendar probe = new ChineseCalendar();
        for (int m = 0; m < 12 && leap == 0; m++) {
            probe.clear();
            probe.set(ChineseCalendar.EXTENDED_YEAR, lunarYear);
            probe.set(Calendar.MONTH, m);
            probe.set(ChineseCalendar.IS_LEAP_MONTH, 1);
            probe.set(Calendar.DAY_OF_MONTH, 1);
            if (probe.get(ChineseCalendar.IS_LEAP_MONTH) == 1 && probe.get(Calendar.MONTH) == m
                    && probe.get(ChineseCalendar.EXTENDED_YEAR) == lunarYear) {
                leap = m + 1;
            }
        }
        leapMonths.put(lunarYear, leap);
        return leap;
    }

    private static int mod(int n, int m) {
        return ((n % m) + m) % m;
    }
}
