/*
 * Builds current times, formatters and display strings in the hotel's time zone, and converts
 * between date text, Date, DateTime and epoch millis. getTimeZone chooses the zone from
 * HotelInformation and getDateTimeZone adapts it for Joda, and most helpers here read the zone
 * through one of these two, so later calls follow a change to the hotel data. Parse helpers log
 * failures and return "" or null, while getDate, parseDatetoLong and getRelativeTimeSpanString let
 * ParseException propagate to the caller.
 */
package com.tornelia.icedroidplus.core.global.utility;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.tornelia.icedroidplus.core.domain.HotelInformation;
import com.tornelia.icedroidplus.core.enums.IceDateFormat;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class IceCalendarManager {
    public static final String TAG = "IceCalendarManager";
    /**
     * Read from GlobalSettings once, when the class initialises; getDate and parseDatetoLong
     * format and parse with it.
     */
    public static final Locale DEFAULT_LOCALE = GlobalSettings.DEFAULT_LOCALE;

    /**
     * Returns the current instance of DateTime
     *
     * @return DateTime
     */
    public static DateTime getInstance() {
        return new DateTime(getDateTimeZone());
    }

    public static DateTime getInstance(TimeZone timeZone) {
        // A null zone falls back to the hotel zone, not to the device default.
        return null != timeZone ? new DateTime(DateTimeZone.forTimeZone(timeZone)) : getInstance();
    }

    public static DateTime getTrimmedInstance() {
        // Only seconds and millis are cleared, so 10:15:42.318 becomes 10:15:00.000 in the hotel
        // zone.
        return getInstance().withSecondOfMinute(0).withMillisOfSecond(0);
    }

    /**
     * Return current DateTimeZone
     *
     * @return DateTimeZone
     */
    public static DateTimeZone getDateTimeZone() {
        try {
            // getTimeZone never returns null here, but Joda's forTimeZone throws
            // IllegalArgumentException for a zone ID it cannot map, such as a raw offset string
            // set as the ID by getTimeZone.
            return DateTimeZone.forTimeZone(getTimeZone());
        } catch (IllegalArgumentException e) {
            // Fall back to a fixed UTC zone
            return DateTimeZone.forTimeZone(new TimeZone() {
                @Override
                public void setRawOffset(int offsetMillis) {

                }

                @Override
                public int getRawOffset() {
                    return 0;
                }

                @Override
                public boolean useDaylightTime() {
                    return false;
                }

                @Override
                public boolean inDaylightTime(Date date) {
                    return false;
                }

                @Override
                public String getID() {
                    return "UTC";
                }

                @Override
                public int getOffset(int era, int year, int month, int day, int dayOfWeek, int timeOfDayMillis) {
                    return 0;
                }
            });
        }
    }

    /**
     * Get TimeZone for App
     *
     * @return TimeZone
     */
    public static TimeZone getTimeZone() {
        // A named zone wins over an offset, and the device zone is used only when both are null;
        // an unknown ID makes TimeZone.getTimeZone return GMT rather than fail.
        if (HotelInformation.getInstance().timeZone != null) {
            return TimeZone.getTimeZone(HotelInformation.getInstance().timeZone);
        } else if (HotelInformation.getInstance().timeZoneOffset != null) {
            TimeZone timeZone = TimeZone.getTimeZone(HotelInformation.getInstance().timeZoneOffset);
            // Overwriting the ID means later getID() calls, such as those in
            // getRelativeTimeSpanString, return the offset text itself.
            timeZone.setID(HotelInformation.getInstance().timeZoneOffset);
            return timeZone;
        }

        return TimeZone.getDefault();// Fallback
    }

    public static SimpleDateFormat getSimpleDateFormat(final String format) {
        return getSimpleDateFormat(format, GlobalSettings.getInstance().shouldEnableCLDR);
    }

    public static SimpleDateFormat getSimpleDateFormat(final String format, final boolean isICECLDRSupportEnabled) {
        String pattern = format;

        if (isICECLDRSupportEnabled) {
            // With CLDR enabled, the format is treated as a skeleton and reordered for the device
            // locale, but the result is still formatted with Locale.US symbols.
            pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), format);
        }

        return new SimpleDateFormat(pattern, Locale.US);
    }

    public static DateTimeFormatter getDateTimeFormatICS(String format) {
        // Parsing with this formatter gives a DateTime in the hotel zone, with US month and day
        // names.
        return DateTimeFormat.forPattern(format).withZone(getDateTimeZone()).withLocale(Locale.US);
    }

    public static DateTimeFormatter getDateTimeFormatWithLocale(String format) {
        // Same zone as getDateTimeFormatICS, but names come from the settings locale.
        return DateTimeFormat.forPattern(format).withZone(getDateTimeZone()).withLocale(GlobalSettings.getInstance().getLocale());
    }

    public static String printHotelDateTimeForDisplay(Date dateTime, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        // A Date is only an instant, so setting the zone makes it print as hotel wall-clock time.
        dateFormat.setTimeZone(getTimeZone());
        return dateFormat.format(dateTime);
    }

    public static String printDateTimeForDisplay(DateTime dateTime, SimpleDateFormat format) {
        // The caller's format keeps whatever zone it already has; the hotel zone is not applied
        // here.
        return format.format(dateTime.toDate());
    }

    public static String printAmPmForDisplay(final String dateTime) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("a").withLocale(Locale.US);
        // The input must be only an am/pm marker in US form, since parseDateTime throws on any
        // other text; the marker is then printed back through the same formatter.
        return formatter.print(formatter.parseDateTime(dateTime));
    }

    public static String printDateWithLocale(DateTime dateTime) {
        String language = Locale.getDefault().getLanguage();
        // Only the language is kept, so for example en_GB and en_US both get the short date order
        // of plain "en".
        java.text.DateFormat formatter = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, new Locale(language));
        formatter.setTimeZone(getTimeZone());
        return formatter.format(dateTime.toDate());
    }

    public static String printDateWithLocale(String dateTime, String format) {
        DateTime date;
        try {
            // The text is read in the hotel zone with US names; any parse failure yields ""
            // instead of an exception.
            date = IceCalendarManager.getDateTimeFormatICS(format).parseDateTime(dateTime);
        } catch (Exception e) {
            IceLogger.e(TAG, "Failed to parse date", e);
            return "";
        }
        return printDateWithLocale(date);
    }

    /**
     * Prints the given DateTime instance using the pre-defined TimeZone and {@link IceCalendarManager} format
     *
     * @param dateTime DateTime instance
     * @return String representation of the DateTime object
     */
    public static String printTimeWithLocale(Context context, DateTime dateTime) {
        String dateFormat;
        // is24h also stores the context in GlobalSettings as a side effect.
        boolean is24Hour = is24h(context);

        if (is24Hour) {
            dateFormat = IceDescriptions.get("dateTimeFormat", "timeFormat24");
        } else {
            dateFormat = IceDescriptions.get("dateTimeFormat", "timeFormat12");
        }

        if (!TextUtils.isEmpty(dateFormat)) {
            try {
                // CLDR is turned off so the configured pattern is used exactly; a bad pattern
                // throws here and drops to the defaults below.
                SimpleDateFormat format = IceCalendarManager.getSimpleDateFormat(dateFormat, false);
                format.setTimeZone(getTimeZone());
                return format.format(dateTime.toDate());
            } catch (Exception e) {
                IceLogger.e(TAG, "Invalid time format", e);
                // Fall back to the default formats if the configured format is invalid
            }
        }

        // Unlike the configured pattern, the defaults pass through the global CLDR setting and may
        // be reordered for the device locale.
        if (is24Hour) {
            SimpleDateFormat format = IceCalendarManager.getSimpleDateFormat(IceDateFormat.TIME_24_FORMAT.getIceDateFormat());
            format.setTimeZone(getTimeZone());
            return format.format(dateTime.toDate());
        } else {
            SimpleDateFormat format = IceCalendarManager.getSimpleDateFormat(IceDateFormat.TIME_12_FORMAT.getIceDateFormat());
            format.setTimeZone(getTimeZone());
            return format.format(dateTime.toDate());
        }
    }


    public static String printTimeWithLocale(Context context, String dateTime) {
        DateTime date;
        try {
            // Input is always read with the 12-hour pattern, then printed in the device's 12- or
            // 24-hour style.
            date = IceCalendarManager.getDateTimeFormatICS(IceDateFormat.TIME_12_FORMAT.getIceDateFormat()).parseDateTime(dateTime);
        } catch (Exception e) {
            IceLogger.e(TAG, "Failed to parse date", e);
            return "";
        }
        return printTimeWithLocale(context, date);
    }

    public static Date getDate(Long date) throws ParseException {
        String DATE_FORMAT = IceDateFormat.RESERVATION_SELECT_DISPLAY.getIceDateFormat();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, DEFAULT_LOCALE);
        dateFormat.setTimeZone(getTimeZone());
        // Formatting and parsing back in the hotel zone drops every field the pattern does not
        // print, so a date-only pattern yields hotel midnight of that day; a null argument fails
        // on unboxing.
        return dateFormat.parse(dateFormat.format(new Date(date)));
    }

    public static DateTime parseDateTime(String time) {
        try {
            // Reads the millis between the parentheses, so "/Date(1500000000000)/" becomes instant
            // 1500000000000 in the hotel zone. The millis are UTC, so an offset after them, as in
            // "/Date(1500000000000+0200)/", is dropped.
            return Instant.ofEpochMilli(Long.parseLong(time.substring(
                    time.indexOf("(") + 1, time.indexOf(")")).split("(?<=\\d)[+-]")[0]
            )).toDateTime(getDateTimeZone());
        } catch (Exception e) {
            // Any failure, including null or missing parentheses, returns null.
            IceLogger.e(TAG, "Failed to parse date: " + time, e);
            return null;
        }

    }

    public static Long parseDatetoLong(DateTime date) throws ParseException {
        String DATE_FORMAT = IceDateFormat.DIALOG_DISPLAY.getIceDateFormat();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, DEFAULT_LOCALE);
        dateFormat.setTimeZone(getTimeZone());
        // Same round trip with the dialog pattern, so the millis keep only the fields that pattern
        // prints.
        return dateFormat.parse(dateFormat.format(date.toDate())).getTime();
    }

    public static Long parseDateTimetomillis(String date, String dateFormat) {
        java.time.format.DateTimeFormatter formatter = java.time.format.DateTimeFormatter.ofPattern(dateFormat, Locale.ENGLISH);
        // The text is taken as UTC wall time, not hotel time, so midnight at the epoch gives 0 and
        // each later hour adds 3600000.
        return LocalDateTime.parse(date, formatter).atOffset(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /**
     * Returns if the device is currently set to 24hr or not.
     *
     * @return boolean representing if the device is currently set to 24hr or not.
     */
    public static boolean is24h(final Context context) {
        GlobalSettings.getInstance().setContext(context);
        return GlobalSettings.getInstance().is24Hour();
    }

    /**
     * Formats the given time relative to now: time only on the same day, numeric date with year
     * in another year, abbreviated date otherwise.
     */
    public static CharSequence getRelativeTimeSpanString(Context context, long time) throws ParseException {
        // now is first cut down to the fields of the dialog pattern, so delta is measured from
        // that value, not from the exact current instant.
        long now = parseDatetoLong(IceCalendarManager.getInstance());
        long delta = Math.abs(now - time);
        TimeZone timeZone = IceCalendarManager.getTimeZone();

        Time nowTime = new Time(timeZone.getID());
        nowTime.set(now);
        Time timeTime = new Time(timeZone.getID());
        timeTime.set(time);

        int flags;
        // Under a day apart with the same weekday means the same hotel calendar day; 23:00 and
        // 01:00 the next day differ in weekday and so get a date.
        if (delta < DateUtils.DAY_IN_MILLIS && nowTime.weekDay == timeTime.weekDay) {
            flags = DateUtils.FORMAT_SHOW_TIME;
        } else if (nowTime.year != timeTime.year) {
            flags = DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        } else {
            flags = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE;
        }
        // Equal start and end print a single moment, and the zone ID makes DateUtils format it in
        // the hotel zone.
        return DateUtils.formatDateRange(context, new Formatter(new StringBuilder(50)), time, time, flags, IceCalendarManager.getTimeZone().getID()).toString();
    }
}
