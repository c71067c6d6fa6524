/*
 * Formats a timestamp in milliseconds as a localised relative phrase when it is less than a day
 * old, and otherwise as day, English short month name and year.
 */
package com.gn.codebase.droidnews.feed;

import android.content.Context;

import com.gn.codebase.droidnews.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeAgo {
    private static long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "dd MMM yyyy", Locale.ENGLISH);

    public static String formatRelativeTime(Context context, long timestamp) {
        long offset = System.currentTimeMillis() - timestamp;

        if (offset < ONE_DAY_MILLIS) {
            String timeamt;
            long seconds = offset / 1000;
            // Up to 60 seconds prints as seconds, 61 to 3600 as whole minutes, and anything above
            // that as whole hours; for example, 5400 s gives 1 hour and 90 s gives 1 minute.
            if (seconds > 3600) {
                int hours = (int)seconds / 3600;
                timeamt = hours + context.getString(hours > 1 ? R.string.hours : R.string.hour);
            } else if (seconds <= 60) {
                timeamt = seconds + context.getString(R.string.seconds);
            } else {
                int minutes = (int)seconds / 60;
                timeamt = minutes + context.getString(minutes > 1 ? R.string.minutes : R.string.minute);
            }
            String sufix = context.getString(R.string.ago);
            // The ago string is used as the format pattern that receives the amount.
            timeamt = String.format(sufix, timeamt);
            return timeamt;
        } else {
            return DATE_FORMAT.format(new Date(timestamp));
        }
    }
}
