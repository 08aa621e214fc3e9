package com.solvinia.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and the date texts shown in lists and detail screens. Times are milliseconds
 * unless a method says otherwise; the server's date-time strings are "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** millis with the given pattern, e.g. pattern "yyyy年MM月dd号". */
	public static String format(long millis, String pattern) {
		return format(new Date(millis), pattern);
	}

	/** The current time with the given pattern, e.g. "HH:mm:ss" gives "09:05:30". */
	public static String format(String pattern) {
		return format(System.currentTimeMillis(), pattern);
	}

	public static String formatCurrentTime(String pattern) {
		return format(pattern);
	}

	public static String getCurrentTime(String pattern) {
		return format(pattern);
	}

	/** The current hour of the day, 0 to 23, as text. */
	public static String getCurrentHour() {
		return String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
	}

	/** Today as "yyyy-MM-dd". */
	public static String getTodayDate() {
		return format("yyyy-MM-dd");
	}

	/** The weekday of a date, month 1-based, e.g. (2014, 5, 13) gives "星期二". */
	public static String getWeekDay(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day);
		return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** text read with pattern as millis, or null when it does not match. */
	public static Long parse(String text, String pattern) {
		Date date = parseDate(text, pattern);
		return date == null ? null : date.getTime();
	}

	/** text read with pattern, or null when it does not match. */
	public static Date parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Short display text of millis (see toDisplayText); "" for null. */
	public static String format(Long millis) {
		return millis == null ? "" : toDisplayText(new Date(millis));
	}

	/**
	 * Display text relative to now: "刚刚" under a minute, "n分钟前" under an hour, "HH:mm" today,
	 * "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year and "yyyy-MM-dd HH:mm" before. "" for null.
	 */
	public static String toDisplayText(Date date) {
		if (date == null) {
			return "";
		}
		long millis = date.getTime();
		long now = System.currentTimeMillis();
		long ago = now - millis;
		if (ago >= 0 && ago < MINUTE) {
			return "刚刚";
		}
		if (ago >= 0 && ago < HOUR) {
			return ago / MINUTE + "分钟前";
		}
		long todayStart = startOfDay(now);
		if (millis >= todayStart && millis < todayStart + DAY) {
			return format(date, "HH:mm");
		}
		if (millis >= todayStart - DAY && millis < todayStart) {
			return "昨天 " + format(date, "HH:mm");
		}
		Calendar calendar = Calendar.getInstance();
		int thisYear = calendar.get(Calendar.YEAR);
		calendar.setTime(date);
		if (calendar.get(Calendar.YEAR) == thisYear) {
			return format(date, "MM-dd HH:mm");
		}
		return format(date, "yyyy-MM-dd HH:mm");
	}

	/** "yyyy-MM-dd HH:mm", e.g. "2014-05-13 16:53". */
	public static String formatDate(long millis) {
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	/** millis given as text, formatted like formatDate(long). */
	public static String formatDate(String millis) {
		return formatDate(Long.parseLong(millis));
	}

	/** Like formatDate(long); "" for null. */
	public static String formatDate(Date date) {
		return date == null ? "" : format(date, "yyyy-MM-dd HH:mm");
	}

	/** "yyyy-MM-dd HH:mm": a '-' joined date, one space, then an HH:mm time. */
	public static String formatDateTime(long millis) {
		return format(millis, "yyyy-MM-dd HH:mm");
	}

	/** A deadline given as millis text, as "yyyy-MM-dd HH:mm". */
	public static String formatDeadline(String millis) {
		return formatDate(millis);
	}

	/** "HH:mm". */
	public static String formatTime(long millis) {
		return format(millis, "HH:mm");
	}

	/** A server date-time string ("yyyy-MM-dd HH:mm:ss") as display text; "" if unreadable. */
	public static String formatTime(String dateTime) {
		return toDisplayText(parseDate(dateTime, SERVER_PATTERN));
	}

	/** Date of a punch, "MM月dd日". */
	public static String formatCheckDate(long millis) {
		return format(millis, "MM月dd日");
	}

	/** Time of a punch, "HH:mm". */
	public static String formatPunchTime(long millis) {
		return format(millis, "HH:mm");
	}

	/**
	 * Time left until a deadline given as millis text: "剩余n天", "剩余n小时", "剩余n分钟", or
	 * "已超期n天" / "已超期" once passed.
	 */
	public static String formatCountdown(String millis) {
		long left = Long.parseLong(millis) - System.currentTimeMillis();
		if (left < 0) {
			long days = -left / DAY;
			return days > 0 ? "已超期" + days + "天" : "已超期";
		}
		if (left >= DAY) {
			return "剩余" + left / DAY + "天";
		}
		if (left >= HOUR) {
			return "剩余" + left / HOUR + "小时";
		}
		return "剩余" + Math.max(1, left / MINUTE) + "分钟";
	}

	/** 1 when the deadline (millis text) has passed, otherwise 0. */
	public static int getProgressFlag(String millis) {
		return Long.parseLong(millis) < System.currentTimeMillis() ? 1 : 0;
	}

	/** 0 when the time (millis text) is before now, otherwise 1. */
	public static int compareWithToday(String millis) {
		return Long.parseLong(millis) < System.currentTimeMillis() ? 0 : 1;
	}

	/** Whether millis falls on today's date. */
	public static boolean isToday(long millis) {
		long todayStart = startOfDay(System.currentTimeMillis());
		return millis >= todayStart && millis < todayStart + DAY;
	}

	/** Whether millis is still current, i.e. from today. */
	public static boolean isRecent(long millis) {
		return isToday(millis);
	}

	private static long startOfDay(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
