/*
 * Renders epoch milliseconds as text in a given zone or the device's zone, using a fresh
 * SimpleDateFormat per call. parseServerDate reads an HTTP date and reformats it with the same
 * full pattern.
 */
package com.sf.sdk.util2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times are in milliseconds.
 */
public class DateFormatUtil {

    /**
     * Z appends the numeric offset, e.g. +0800 for a zone eight hours east of UTC.
     */
    private static final String FULL = "yyyy-MM-dd HH:mm:ss Z";

    public static String format(String pattern, long time) {
        return format(TimeZone.getDefault(), pattern, time);
    }

    public static String format(TimeZone zone, String pattern, long time) {
        // Locale.US keeps month names, day names and digits in English whatever the device
        // settings. A new instance per call means no formatter is shared across threads.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
        dateFormat.setTimeZone(zone);
        return dateFormat.format(new Date(time));
    }

    public static String currentTime() {
        // Carries no offset, unlike formatInZone.
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    public static String getCurrentTime() {
        return currentTime();
    }

    /**
     * The current time in the given zone, with its offset.
     */
    public static String formatInZone(TimeZone zone) {
        return format(zone, FULL, System.currentTimeMillis());
    }

    /**
     * The HTTP Date header (RFC 1123) in the device zone, as formatInZone gives it. Null stays
     * null; text that does not parse is returned as it is.
     */
    public static String parseServerDate(String httpDate) {
        if (httpDate == null) {
            return null;
        }
        try {
            SimpleDateFormat httpFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            return format(TimeZone.getDefault(), FULL, httpFormat.parse(httpDate).getTime());
        } catch (Exception e) {
            return httpDate;
        }
    }
}
