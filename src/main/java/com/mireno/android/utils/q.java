package com.mireno.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting: a is the day pattern, and a(millis, pattern) formats a time with a pattern.
 */
public class q {

    public static final String a = "yyyy-MM-dd";

    public static String a(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
