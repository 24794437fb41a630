package com.mireno.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting: DAY_PATTERN is the day pattern, and formatTime(millis, pattern) formats a time with a pattern.
 */
public class DateUtils {

    public static final String DAY_PATTERN = "yyyy-MM-dd";

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
