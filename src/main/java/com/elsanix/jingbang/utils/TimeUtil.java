/*
 * Turns a past timestamp into a Chinese relative phrase.
 */
package com.elsanix.jingbang.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具
 */
public class TimeUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * 发布时间距现在多久，如“刚刚”、“5分钟前”、“3小时前”、“2天前”，一周以上显示日期
	 * 
	 * @param time
	 *            发布时间（毫秒）
	 */
	public static String getSpaceTime(long time) {
		long space = System.currentTimeMillis() - time;
		// Units are whole and rounded down, so 2 h 59 min ago gives "2小时前". A future time gives a
		// negative space, which also reads "刚刚".
		if (space < MINUTE) {
			return "刚刚";
		} else if (space < HOUR) {
			return space / MINUTE + "分钟前";
		} else if (space < DAY) {
			return space / HOUR + "小时前";
		} else if (space < 7 * DAY) {
			return space / DAY + "天前";
		}
		// Seven days or more shows the date of time in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}
}
