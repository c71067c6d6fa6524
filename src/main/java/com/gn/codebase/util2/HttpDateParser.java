package com.gn.codebase.util2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class HttpDateParser {
    /**
     * SimpleDateFormat is not thread-safe, so parseHttpDate is synchronized: the feeds are parsed
     * on several network threads at once.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    public static synchronized long parseHttpDate(String dateString) {
        try {
            DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
            return DATE_FORMAT.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Unparseable input yields 0, which matches the epoch.
        return 0;
    }
}
