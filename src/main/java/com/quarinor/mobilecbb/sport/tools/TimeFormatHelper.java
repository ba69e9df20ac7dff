/*
 * Formats the current time or a stored time string into display patterns with the CHINA locale,
 * parsing the input back to a Date first.
 */
package com.quarinor.mobilecbb.sport.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 运动记录的时间格式，记录时间为 "yyyy-MM-dd HH:mm:ss"
 */
public class TimeFormatHelper {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static String format(String pattern, Date date) {
        // A new SimpleDateFormat per call means no formatter state is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static Date parse(String time) {
        // Strings longer than ten characters are read as full date-times, shorter ones as date
        // only.
        String pattern = time.length() > 10 ? DATE_TIME : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            // Unparseable input falls back to the current time instead of failing.
            return new Date();
        }
    }

    public static String getDate() {
        return format(DATE_TIME, new Date());
    }

    public static String getYMD() {
        return format("yyyy-MM-dd", new Date());
    }

    public static String getYMD(String time) {
        return format("yyyy-MM-dd", parse(time));
    }

    public static String getYearMonth(String time) {
        return format("yyyy-MM", parse(time));
    }

    public static String getDateTime(String time) {
        return format("MM月dd日 HH:mm", parse(time));
    }

    public static String formatDate(String time) {
        return format("yyyy年MM月dd日 HH:mm", parse(time));
    }

    public static String getDateChina() {
        return format("yyyy年MM月dd日", new Date());
    }

    /**
     * 年、月、日
     */
    public static String[] getYMDChina(String time) {
        Date date = parse(time);
        return new String[]{format("yyyy年", date), format("MM月", date), format("dd日", date)};
    }

    /**
     * 秒 → HH:mm:ss
     */
    public static String formatTime(long seconds) {
        // Example: 3725 seconds gives 01:02:05; hours are not wrapped, so 360000 gives 100:00:00.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * start 与 ymd 是否在同一天
     */
    public static boolean isOneDay(String start, String ymd) {
        // Both sides go through parse, so either may be a date or a full date-time.
        return getYMD(start).equals(getYMD(ymd));
    }
}
