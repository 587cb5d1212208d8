package de.evvenix.apps.mevents.euretina2014.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates are formatted in the device's default time zone, the zone ORMLite uses for the stored
 * date strings. The shared formats are not thread-safe.
 */
public class DateTimeUtility {

    /**
     * Compared as text with SQLite's strftime('%Y-%m-%d %H:%M:%S', ...).
     */
    public static final DateFormat dateTimeParamFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final DateFormat dateTimeParamFormatShort = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * ISO-8601 with offset ("2015-09-17T08:30:00.000+02:00" or "...Z"), milliseconds optional.
     */
    private static final String[] TIMESTAMP_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    /**
     * "yyyy-MM-dd", or null for a null date.
     */
    public static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    /**
     * Midnight of a "yyyy-MM-dd" day, or null if the text is null or not such a day.
     */
    public static Date parseDate(String text) {
        return parse(text, DATE_PATTERN);
    }

    /**
     * The full date in the given locale, e.g. "Thursday, September 17, 2015"; "" for null.
     */
    public static String formatFullDate(Date date, Locale locale) {
        return date == null ? "" : DateFormat.getDateInstance(DateFormat.FULL, locale).format(date);
    }

    /**
     * "dd.MM.yyyy HH:mm - HH:mm"; without the end time when end is null, "" when start is null.
     */
    public static String PrintStartTime(Date start, Date end) {
        if (start == null) {
            return "";
        }
        String time = new SimpleDateFormat(Constant.DATE_TIME_FORMAT, Locale.US).format(start);
        if (end != null) {
            time += " - " + new SimpleDateFormat(Constant.TIME_FORMAT, Locale.US).format(end);
        }
        return time;
    }

    /**
     * Parses an ISO-8601 timestamp with offset; null if the text is null or does not fit.
     */
    public static Date parseDBTimestamp(String text) {
        for (String pattern : TIMESTAMP_PATTERNS) {
            Date date = parse(text, pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    private static Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
