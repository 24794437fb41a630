package com.valsario.arabic.dictionary.Modules;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates shown to the user, as yyyy-MM-dd.
 */
public class DateHelper {

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    public static String convertDateToString(Date date) {
        return format().format(date);
    }

    /** A time in milliseconds, given as a string. */
    public static String convertTimeMillisToDateString(String timeMillis) {
        return format().format(new Date(Long.parseLong(timeMillis.trim())));
    }
}
