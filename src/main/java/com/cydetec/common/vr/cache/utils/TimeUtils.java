/*
 * Formats the current time with millisecond precision, building a new SimpleDateFormat per call so
 * no formatter instance is shared across threads.
 */
package com.cydetec.common.vr.cache.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 当前时间, 精确到毫秒, 如 2020-01-01 12:00:00.000
     */
    public static String getCurrentTimeFull() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
    }
}
