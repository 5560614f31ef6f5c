/*
 * Static helpers that build a new SimpleDateFormat on every call, so no formatter is shared
 * between threads.
 */
package com.velrezo.baselib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting, parsing and arithmetic with SimpleDateFormat patterns.
 */
public class DateUtils {

    public static String formatDate(Date date, String pattern) {
        // Locale.US keeps month and day names in English whatever the device locale is; the
        // default time zone applies.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Text that does not match the pattern gives null.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The date moved by the given number of days; a null date gives null.
     */
    public static Date addDays(Date date, int days) {
        if (date == null) {
            return null;
        }
        // Calendar.add rolls over months and years: January 31 plus 1 day gives February 1, and a
        // negative count moves back.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }
}
