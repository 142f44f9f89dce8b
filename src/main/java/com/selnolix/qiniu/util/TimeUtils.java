package com.selnolix.qiniu.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式工具. Every time is in milliseconds since the epoch.
 */
public class TimeUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * Messages less than five minutes apart share one time header.
	 */
	private static final long TIME_PERIOD = 5 * MINUTE;

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * Days from the day of {@code time2} to the day of {@code time1}: 0 on the same day, negative
	 * when time1 falls on an earlier day.
	 */
	public static int compareDay(long time1, long time2) {
		return (int) (dayNumber(time1) - dayNumber(time2));
	}

	private static long dayNumber(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return (time + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (24 * HOUR);
	}

	/** 2015-06-01 09:30 */
	public static String format(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** 09:30 today, else 06-01 09:30. */
	public static String formatTime(long time) {
		if (compareDay(time, System.currentTimeMillis()) == 0) {
			return format("HH:mm", time);
		}
		return format("MM-dd HH:mm", time);
	}

	/** 刚刚, 5分钟前, 3小时前 within the day, else 06-01 09:30. */
	public static String formatNewsTime(long time) {
		long ago = System.currentTimeMillis() - time;
		if (ago >= 0 && ago < MINUTE) {
			return "刚刚";
		}
		if (ago >= 0 && ago < HOUR) {
			return ago / MINUTE + "分钟前";
		}
		if (ago >= 0 && ago < 24 * HOUR) {
			return ago / HOUR + "小时前";
		}
		return format("MM-dd HH:mm", time);
	}

	/** 09:30 today, 昨天 yesterday, else 06-01. */
	public static String formatNewsHomeTime(long time) {
		int days = compareDay(System.currentTimeMillis(), time);
		if (days == 0) {
			return format("HH:mm", time);
		}
		if (days == 1) {
			return "昨天";
		}
		return format("MM-dd", time);
	}

	/** 刚刚, 5分钟前, 3小时前 within the day, 昨天 09:30, else 06-01 09:30. */
	public static String formatZoneTime(long time) {
		if (compareDay(System.currentTimeMillis(), time) == 1) {
			return "昨天 " + format("HH:mm", time);
		}
		return formatNewsTime(time);
	}

	/** 2015-06-01 09:30:15 */
	public static String formatTradeTime(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	/** 2015-06-01 */
	public static String formatDate(long time) {
		return format("yyyy-MM-dd", time);
	}

	/** 06-01 09:30 */
	public static String formatDateTime(long time) {
		return format("MM-dd HH:mm", time);
	}

	/** 09:30 today, 昨天 09:30 yesterday, else 2015-06-01 09:30. */
	public static String formatTimestamp(long time) {
		int days = compareDay(System.currentTimeMillis(), time);
		if (days == 0) {
			return format("HH:mm", time);
		}
		if (days == 1) {
			return "昨天 " + format("HH:mm", time);
		}
		return format(time);
	}

	public static boolean isSameTimePeriod(long time1, long time2) {
		return Math.abs(time1 - time2) < TIME_PERIOD;
	}
}
