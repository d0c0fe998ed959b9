/*
 * Turns a timestamp into a short localized phrase such as just now, hours ago, yesterday or months
 * ago. getTimeAgo accepts seconds or milliseconds and measures the gap to the current clock. It
 * then returns the first bucket that fits, reading each phrase from the given activity's string
 * resources. The activity is stored in a shared static field first, so the most recent caller's
 * activity stays referenced.
 */
package com.talmetec.npf.classes;

import android.app.Activity;

import com.talmetec.npf.R;

public class TimeConversionClass {


    /**
     * Unit sizes in milliseconds; DAY_MILLIS is 86,400,000, which still fits in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Replaced on every getTimeAgo call.
     */
    public static Activity activity;

    /**
     * Returns null for future or non-positive times; otherwise the branches run in ascending
     * order, so the first match wins.
     */
    public static String getTimeAgo(long time, Activity gActivity) {
        activity = gActivity;
        // Values below 10^12 are taken as seconds, so 1,700,000,000 becomes 1,700,000,000,000 ms;
        // current millisecond clock readings are already above this threshold.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // This runs after the conversion, so a seconds value that ends up in the future also
        // returns null.
        if (time > now || time <= 0) {
            return null;
        }

        final long diff = now - time;
        // For example, a diff of 30,000 ms gives just now and a diff of 90,000 ms gives a minute
        // ago.
        if (diff < MINUTE_MILLIS) {
            return activity.getResources().getString(R.string.just_now);
        } else if (diff < 2 * MINUTE_MILLIS) {
            return activity.getResources().getString(R.string.a_minute_ago);
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Integer division floors the count, so 7.9 minutes prints 7.
            return activity.getResources().getString(R.string.before) + " " + diff / MINUTE_MILLIS
                    + " " + activity.getResources().getString(R.string.minutes);
        } else if (diff < 90 * MINUTE_MILLIS) {
            // Covers 50 to 89 minutes; unlike the other phrases, this one starts with a space.
            return " " + activity.getResources().getString(R.string.an_hour_ago);
        } else if (diff < 24 * HOUR_MILLIS) {
            // A 5.5-hour diff prints 5; this branch covers 1.5 to 24 hours.
            return activity.getResources().getString(R.string.before) + " " + diff / HOUR_MILLIS
                    + " " + activity.getResources().getString(R.string.hours);
        } else if (diff < 48 * HOUR_MILLIS) {
            // Any diff of 24 hours or more but under 48 hours reads as yesterday.
            return activity.getResources().getString(R.string.yesterday);
        } else if (diff / DAY_MILLIS <= 29) {
            return activity.getResources().getString(R.string.before) + " " + diff / DAY_MILLIS + " " + activity.getResources().getString(R.string.days);
        } else if (diff / DAY_MILLIS > 29 && diff / DAY_MILLIS <= 58) {
            return activity.getResources().getString(R.string.before) + " 1 " + activity.getResources().getString(R.string.month);
        } else if (diff / DAY_MILLIS > 58 && diff / DAY_MILLIS <= 87) {
            return activity.getResources().getString(R.string.before) + " 2 " + activity.getResources().getString(R.string.months);
        } else if (diff / DAY_MILLIS > 87 && diff / DAY_MILLIS <= 116) {
            return activity.getResources().getString(R.string.before) + " 3 " + activity.getResources().getString(R.string.months);
        } else if (diff / DAY_MILLIS > 116 && diff / DAY_MILLIS <= 145) {
            return activity.getResources().getString(R.string.before) + " 4 " + activity.getResources().getString(R.string.months);
        } else if (diff / DAY_MILLIS > 145 && diff / DAY_MILLIS <= 174) {
            return activity.getResources().getString(R.string.before) + " 5 " + activity.getResources().getString(R.string.months);
        } else if (diff / DAY_MILLIS > 174 && diff / DAY_MILLIS <= 203) {
            return activity.getResources().getString(R.string.before) + " 6 " + activity.getResources().getString(R.string.months);
        } else if (diff / DAY_MILLIS > 203 && diff / DAY_MILLIS <= 232) {
            return activity.getResources().getString(R.string.before) + " 7 " + activity.getResources().getString(R.string.months);
        } else if (diff / DAY_MILLIS > 232 && diff / DAY_MILLIS <= 261) {
            return activity.getResources().getString(R.string.before) + " 8 " + activity.getResources().getString(R.string.months);
        } else if (diff / DAY_MILLIS > 261 && diff / DAY_MILLIS <= 290) {
            return activity.getResources().getString(R.string.before) + " 9 " + activity.getResources().getString(R.string.months);
        } else if (diff / DAY_MILLIS > 290 && diff / DAY_MILLIS <= 319) {
            return activity.getResources().getString(R.string.before) + " 10 " + activity.getResources().getString(R.string.months);
        } else if (diff / DAY_MILLIS > 319 && diff / DAY_MILLIS <= 348) {
            return activity.getResources().getString(R.string.before) + " 11 " + activity.getResources().getString(R.string.months);
        } else if (diff / DAY_MILLIS > 348 && diff / DAY_MILLIS <= 360) {
            // The twelve-month bucket is shorter than the others, covering only 349 to 360 days.
            return activity.getResources().getString(R.string.before) + " 12 " + activity.getResources().getString(R.string.months);
        } else if (diff / DAY_MILLIS > 360 && diff / DAY_MILLIS <= 720) {
            // 361 to 720 days prints one year, and anything longer falls through to the
            // more-than-a-year phrase.
            return activity.getResources().getString(R.string.before) + " 1 " + activity.getResources().getString(R.string.year);
        } else {
            return activity.getResources().getString(R.string.more_than_year);
        }
    }
}
