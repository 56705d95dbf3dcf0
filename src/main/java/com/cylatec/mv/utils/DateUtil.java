/*
 * Formats dates in two fixed patterns. A new SimpleDateFormat is made on each call, so no
 * formatter is shared between threads, and Locale.US keeps the digits Western whatever the device
 * language.
 */
package com.cylatec.mv.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /** The date as yyyyMMddHHmmss. */
    public static String getDateFormat(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date);
    }

    /** Now, as yyyy-MM-dd HH:mm:ss. */
    public static String getDateTimeFromCurrent() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
