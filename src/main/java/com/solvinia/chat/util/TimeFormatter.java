package com.solvinia.chat.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats message and conversation times.
 */
public class TimeFormatter {

	/**
	 * A label relative to today: "HH:mm" for today, "昨天 HH:mm" for yesterday, "MM-dd HH:mm"
	 * earlier this year and "yyyy-MM-dd HH:mm" before that.
	 */
	public static String format(long timeMillis) {
		Calendar now = Calendar.getInstance();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(timeMillis);

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		if (isSameDay(now, time)) {
			return format(timeMillis, "HH:mm");
		} else if (isSameDay(yesterday, time)) {
			return "昨天 " + format(timeMillis, "HH:mm");
		} else if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
			return format(timeMillis, "MM-dd HH:mm");
		} else {
			return format(timeMillis, "yyyy-MM-dd HH:mm");
		}
	}

	public static String format(long timeMillis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(timeMillis));
	}

	/**
	 * The full date and time, "yyyy-MM-dd HH:mm".
	 */
	public static String formatTime(Long timeMillis) {
		return format(timeMillis.longValue(), "yyyy-MM-dd HH:mm");
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
