/*
 * Parses and formats date and time strings with a fixed set of SimpleDateFormat instances created
 * once when the class loads and shared by all callers. Text containing "Z" goes through UTC
 * patterns, and other text goes through patterns in the device's default zone. Each parse method
 * tries several patterns in turn: a missing time is filled with midnight, and a missing date with
 * today's date. Every use of a shared formatter is synchronized on that formatter, because a
 * SimpleDateFormat holds state that changes while it parses or formats.
 */
package com.cytario.prontoforms.utils;

import com.cytario.prontoforms.common.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.event.Level;

public final class DateTimeUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH:mm:ss";

    private static final String ZULU_SYMBOL = "Z";
    /**
     * Here Z is a quoted literal, and the static block sets these formatters to UTC so the letter
     * agrees with the zone used. In DATETIME_TIME_ZONE_FORMAT, Z is unquoted and means a numeric
     * offset such as -0800.
     */
    private static final String DATETIME_UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'" + ZULU_SYMBOL + "'";
    private static final String TIME_UTC_FORMAT = "HH:mm:ss'" + ZULU_SYMBOL + "'";

    private static final String DATETIME_TIME_ZONE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String LOCAL_TIME_ZONE_FORMAT = "hh:mm aa";
    private static final String LOCAL_TIME_ZONE_24HOUR_FORMAT = "HH:mm";

    /**
     * The default locale is read once, at class load; later locale changes do not reach these
     * formatters.
     */
    private static final SimpleDateFormat localTimeZoneFormat = new SimpleDateFormat(LOCAL_TIME_ZONE_FORMAT, Locale.getDefault());
    private static final SimpleDateFormat localTimeZone24HourFormat = new SimpleDateFormat(LOCAL_TIME_ZONE_24HOUR_FORMAT, Locale.getDefault());

    private static final SimpleDateFormat dateTimeTimeZoneFormat;
    private static final SimpleDateFormat dateTimeUTCFormat;
    private static final SimpleDateFormat timeUTCFormat;

    private static final SimpleDateFormat dateTimeFormat;
    private static final SimpleDateFormat dateFormat;
    private static final SimpleDateFormat timeFormat;

    static {
        // No zone is set, so this formatter writes and reads offsets relative to the default zone.
        dateTimeTimeZoneFormat = new SimpleDateFormat(DATETIME_TIME_ZONE_FORMAT, Locale.US);
        dateTimeUTCFormat = new SimpleDateFormat(DATETIME_UTC_FORMAT, Locale.US);
        dateTimeUTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeUTCFormat = new SimpleDateFormat(TIME_UTC_FORMAT, Locale.US);
        timeUTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // These three have no zone set and so work in the default zone.
        dateTimeFormat = new SimpleDateFormat(DATETIME_FORMAT, Locale.US);
        dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        timeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.US);
    }

    private DateTimeUtil() {
    }

    /**
     * This method is used to parse date & time to Date object by using default date format.
     *
     * @param data The date string to parse.
     * @return The parsed Date object.
     */
    public static Date parseDateTime(final String data) {
        try {
            // Any "Z" anywhere in the text selects the UTC patterns, for example "08:30:00Z".
            if (data.contains(ZULU_SYMBOL)) {
                return parseDateTimeFromUTC(data);
            } else {
                return parseDateTimeFromLocal(data);
            }
        } catch (Exception e) {
            LogUtils.log(DateTimeUtil.class, Level.WARN, "Failed to parse data into a Date object: " + data, e);
            return new Date();
        }
    }

    /**
     * Accepts only the "yyyy-MM-dd" pattern; failures also fall back to the current time.
     */
    public static Date parseDate(final String data) {
        try {
            return parseDateFromLocal(data);
        } catch (Exception e) {
            LogUtils.log(DateTimeUtil.class, Level.WARN, "Failed to parse data into a Date object: " + data, e);
            return new Date();
        }
    }

    public static Date parseTime(final String data) {
        try {
            // Same routing by "Z" as parseDateTime; the result always falls on today's date.
            if (data.contains(ZULU_SYMBOL)) {
                return parseTimeFromUTC(data);
            } else {
                return parseTimeFromLocal(data);
            }
        } catch (Exception e) {
            LogUtils.log(DateTimeUtil.class, Level.WARN, "Failed to parse data into a Date object: " + data, e);
            return new Date();
        }
    }

    // SimpleDateFormat is not thread safe, multiple threads can be trying to parse at any time which will require synchronizing
    private static Date parse(SimpleDateFormat format, String data) {
        try {
            synchronized (format) {
                return format.parse(data);
            }
        } catch (ParseException e) {
            // Returning null instead of throwing lets callers chain fallback patterns with simple
            // null checks.
            return null;
        }
    }

    /**
     * Expects a numeric offset after the seconds, such as "-0800"; gives null for null or
     * unparseable text.
     */
    public static Date parseDateTimeWithTimeZone(final String stringDate) {
        if (stringDate == null) {
            return null;
        }
        return parse(dateTimeTimeZoneFormat, stringDate);
    }

    public static Date parseDateTimeFromUTC(final String data) throws ParseException {
        Date date;
        // The full pattern is tried first because DateFormat.parse(String) may stop before the end
        // of the text: dateFormat would accept the leading date of a full string and drop its
        // time.
        if ((date = parse(dateTimeUTCFormat, data)) != null) {
            return date;
        } else if ((date = parse(dateFormat, data)) != null) {
            // A date with no time becomes midnight UTC of that day.
            return parse(dateTimeUTCFormat, data + "T00:00:00" + ZULU_SYMBOL);
        } else if ((date = parse(timeUTCFormat, data)) != null) {
            // A time with no date is joined to today's date, taken in the default zone:
            // "08:30:00Z" becomes today's date, then "T08:30:00Z".
            return parse(dateTimeUTCFormat, formatDateToLocal(new Date()) + "T" + data);
        } else {
            // Propagates to the caller; parseDateTime and parseTime catch it.
            throw new ParseException("Invalid date: \"" + data + "\"", 0);
        }
    }

    public static Date parseTimeFromUTC(final String data) throws ParseException {
        Date date;
        if ((date = parse(timeUTCFormat, data)) != null) {
            return parse(dateTimeUTCFormat, formatDateToLocal(new Date()) + "T" + data);
        } else if ((date = parse(dateTimeUTCFormat, data)) != null) {
            // A full date-time keeps only its UTC clock time, moved onto today's date.
            return parse(dateTimeUTCFormat, formatDateToLocal(new Date()) + "T" + formatTimeToUTC(date));
        } else if ((date = parse(dateFormat, data)) != null) {
            // A date alone gives midnight UTC today; the date given is ignored.
            return parse(dateTimeUTCFormat, formatDateToLocal(new Date()) + "T" + "00:00:00" + ZULU_SYMBOL);
        } else {
            throw new ParseException("Invalid date: \"" + data + "\"", 0);
        }
    }

    public static Date parseDateTimeFromLocal(final String data) throws ParseException {
        Date date;
        // Same ordering reason as in parseDateTimeFromUTC: the longest pattern must be tried
        // before its date prefix.
        if ((date = parse(dateTimeFormat, data)) != null) {
            return date;
        } else if ((date = parse(dateFormat, data)) != null) {
            return parse(dateTimeFormat, data + " 00:00:00");
        } else if ((date = parse(timeFormat, data)) != null) {
            return parse(dateTimeFormat, formatDateToLocal(new Date()) + " " + data);
        } else {
            throw new ParseException("Invalid date: \"" + data + "\"", 0);
        }
    }

    public static Date parseDateFromLocal(final String data) throws ParseException {
        // Calls the formatter directly rather than through parse, so a failure throws
        // ParseException instead of returning null.
        synchronized (dateFormat) {
            return dateFormat.parse(data);
        }
    }

    public static Date parseTimeFromLocal(final String data) throws ParseException {
        Date date;
        if ((date = parse(timeFormat, data)) != null) {
            return parse(dateTimeFormat, formatDateToLocal(new Date()) + " " + data);
        } else if ((date = parse(dateTimeFormat, data)) != null) {
            // Keeps the local clock time of a full date-time and moves it onto today's date.
            return parse(dateTimeFormat, formatDateToLocal(new Date()) + " " + formatTimeToLocal(date));
        } else if ((date = parse(dateFormat, data)) != null) {
            return parse(dateTimeFormat, formatDateToLocal(new Date()) + " " + "00:00:00");
        } else {
            throw new ParseException("Invalid date: \"" + data + "\"", 0);
        }
    }

    /**
     * Null input gives null output instead of an exception.
     */
    public static String formatDateTimeWithTimeZone(final Date stringDate) {
        if (stringDate == null) {
            return null;
        }
        synchronized (dateTimeTimeZoneFormat) {
            return dateTimeTimeZoneFormat.format(stringDate);
        }
    }

    public static String formatDateTimeToUTC(final Date date) {
        synchronized (dateTimeUTCFormat) {
            return dateTimeUTCFormat.format(date);
        }
    }

    public static String formatDateTimeToLocal(final Date date) {
        synchronized (dateTimeFormat) {
            return dateTimeFormat.format(date);
        }
    }

    public static String formatDateToLocal(final Date date) {
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }

    public static String formatTimeToUTC(final Date date) {
        synchronized (timeUTCFormat) {
            return timeUTCFormat.format(date);
        }
    }

    public static String formatTimeToLocal(final Date date) {
        synchronized (timeFormat) {
            return timeFormat.format(date);
        }
    }

    /**
     * The 12-hour pattern turns 14:05 into "02:05 PM", with the AM/PM text taken from the default
     * locale; the 24-hour pattern gives "14:05".
     */
    public static String formatTimeToLocalTimeZone(final Date date, boolean is24Hour) {
        if (is24Hour) {
            synchronized (localTimeZone24HourFormat) {
                return localTimeZone24HourFormat.format(date);
            }
        } else {
            synchronized (localTimeZoneFormat) {
                return localTimeZoneFormat.format(date);
            }
        }
    }

    public static Calendar getYesterdaysDate() {
        Calendar yesterday = Calendar.getInstance();
        // Both HOUR_OF_DAY and the HOUR/AM_PM pair are set to 23, so the hour is 23 whichever
        // fields Calendar uses to resolve it.
        yesterday.set(Calendar.HOUR_OF_DAY, 23);
        yesterday.set(Calendar.AM_PM, Calendar.PM);
        yesterday.set(Calendar.HOUR, 11);
        yesterday.set(Calendar.MINUTE, 59);
        yesterday.set(Calendar.SECOND, 59);
        yesterday.set(Calendar.MILLISECOND, 0);
        // The day is subtracted after the time is set, which gives 23:59:59.000 of the previous
        // day; Calendar handles the rollover across months and years.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return yesterday;
    }

    public static Calendar getTomorrowsDate() {
        Calendar tomorrow = Calendar.getInstance();
        // Midnight is set through HOUR_OF_DAY and through AM plus HOUR 0, so both resolutions
        // agree on 00:00.
        tomorrow.set(Calendar.AM_PM, Calendar.AM);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.HOUR, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        // Adding a day after clearing the time gives the first instant of tomorrow, 00:00:00.000.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        return tomorrow;
    }

}
