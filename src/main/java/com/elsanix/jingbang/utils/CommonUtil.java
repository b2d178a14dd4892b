/*
 * Formats media positions given in milliseconds as clock strings.
 */
package com.elsanix.jingbang.utils;

import java.util.Locale;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 毫秒转播放时间：不足一小时为 "mm:ss"，否则 "h:mm:ss"，例如 75000 得 "01:15"。
     * 负数（播放器还不知道时长）得空串，调用方此时显示 "00:00"。
     */
    public static String makeTimeString(long millis) {
        if (millis < 0) {
            return "";
        }
        long secs = millis / 1000;
        long hours = secs / 3600;
        // Example: 3,725,000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds, so
        // "1:02:05".
        long minutes = secs / 60 % 60;
        long seconds = secs % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
