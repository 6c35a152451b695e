/*
 * Formats and parses dates with US-locale patterns, shifts a Date by the device's UTC offset, and
 * renders an elapsed-time phrase. Parsing and shifting fall back rather than throw: bad input
 * yields the current time or the unshifted date. getTimeAgo builds on getGMTDate by comparing a
 * UTC-shifted "now" against the given date.
 */
package io.networkd.presentation.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    public static String getFormattedDate(Date date, String format) {

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        // A null date formats the current time instead of failing.
        return date == null ? sdf.format(Calendar.getInstance().getTime()) : sdf.format(date);
    }

    public static Date convertToDateFromString(String stringDate, String format) {
        Date date;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            date = dateFormat.parse(stringDate);
        } catch (Exception e) {
            date = Calendar.getInstance().getTime();
        }
        return date;
    }

    /**
     * Renders the instant as UTC wall-clock text, then reads that text back in the default zone,
     * so the result moves by the zone offset: in UTC+2, 14:00 local becomes a Date for 12:00
     * local. The pattern keeps only whole seconds, so milliseconds are dropped. On any exception
     * the input is returned unchanged.
     */
    public static Date getGMTDate(Date date) {
        String pattern = "dd/MM/yyyy HH:mm:ss";
        SimpleDateFormat gmtDateFormat = new SimpleDateFormat(pattern, Locale.US);
        gmtDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date result = date;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
            String gmtTime = gmtDateFormat.format(date);
            result = dateFormat.parse(gmtTime);
        } catch (Exception e) {
        }
        return result;

    }

    public static String getTimeAgo(Date date) {

        Calendar now = Calendar.getInstance();
        Date nowDate = now.getTime();
        // Now is shifted the same way, so date is expected to hold UTC wall-clock time read in the
        // default zone. Otherwise the result is off by the zone offset.
        nowDate = getGMTDate(nowDate);

        String readableDate = "";

        long diff = nowDate.getTime() - date.getTime();
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

        // Buckets by seconds. Anything under 60 is "Just now", including future dates, whose diff
        // is negative. After that come minutes, hours, days below 30, months below 365, then
        // years.
        if (seconds < 60) {
            readableDate = "Just now";
        } else if (seconds < 3600) { // mins
            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            if (minutes == 1) {
                readableDate = "1 minute ago";
            } else {
                readableDate = minutes + " minutes ago";
            }
        } else if (seconds < 86400) { // hours
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            if (hours == 1) {
                readableDate = "1 hour ago";

            } else {
                readableDate = hours + " hours ago";
            }
        } else if (seconds < 30 * 86400) { // days
            long days = TimeUnit.MILLISECONDS.toDays(diff);
            if (days == 1) {
                readableDate = "1 day ago";
            } else {
                readableDate = days + " days ago";

            }
        } else if (seconds < 365 * 86400) { // months
            // Long division by 30 already truncates: 75 days gives 2, and 30 to 59 days give 1,
            // which the singular branch catches.
            Double months = Math.floor(TimeUnit.MILLISECONDS.toDays(diff) / 30);
            if (months == 1) {
                readableDate = "1 month ago";
            } else {
                readableDate = months.intValue() + " months ago";
            }
        } else { // years
            long days = TimeUnit.MILLISECONDS.toDays(diff);
            // Anything from 365 to 729 days reads as one year. Beyond that the code counts whole
            // 365-day years, so 800 days gives 2.
            if (days < 365 * 2)
                readableDate = "1 year ago";
            else {
                Double years = Math.floor(days / 365);
                readableDate = years.intValue() + " years ago";
            }
        }

        return readableDate;
    }
}
