/*
 * Converts between date strings, timestamps and Date objects with SimpleDateFormat, and builds
 * relative-time text and ages. normalizeMillis turns 10-digit second timestamps into milliseconds,
 * and both formatTimestamp and formatRelativeTime apply it. The parse methods return 0 on failure;
 * compareDateStrings then treats that as a real time, and getRelativeTime as "刚刚".
 */
package com.garmetro.mylibrary.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具类
 *
 */
public class DateUtils {

    /**
     * 格式化时间为字符串
     * 自动处理秒/毫秒级时间戳
     * 
     * @param timeMilliSeconds 时间戳（毫秒或秒）
     * @param formatString 格式化字符串
     * @return 格式化后的时间字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTimestamp(long timeMilliSeconds, String formatString) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        final SimpleDateFormat format = new SimpleDateFormat(formatString);
        timeMilliSeconds = normalizeMillis(timeMilliSeconds);
        return format.format(new Date(timeMilliSeconds));
    }
    
    /**
     * 将日期字符串转换为毫秒时间戳
     * 
     * @param dateStr 日期字符串
     * @param formatString 日期格式
     * @return 毫秒时间戳，解析失败返回 0
     */
    @SuppressLint("SimpleDateFormat")
    public static long parseToMillis(String dateStr, String formatString) {
        final SimpleDateFormat format = new SimpleDateFormat(formatString);
        Date date = null;
        try {
            // A ParseException leaves date null, which gives 0. Only the leading part of dateStr
            // must match, because parse(String) ignores trailing text, and a null dateStr throws
            // rather than returning 0.
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return 0;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    /**
     * 将日期字符串转换为秒时间戳
     * 
     * @param dateStr 日期字符串
     * @param formatString 日期格式
     * @return 秒时间戳，解析失败返回 0
     */
    public static long parseToSeconds(String dateStr, String formatString) {
        final SimpleDateFormat format = new SimpleDateFormat(formatString);
        Date date = null;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return 0;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Integer division drops the milliseconds, so 1500 ms gives 1 s.
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * 将时间戳统一转换为毫秒级
     * 自动检测秒级时间戳（10位）并转换为毫秒级
     * 
     * @param timestamp 时间戳（毫秒或秒）
     * @return 毫秒级时间戳
     */
    public static long normalizeMillis(long timestamp) {
        String temp = StringUtils.toSafeString(timestamp);
        // Only the digit count decides: 1700000000 has 10 digits and becomes 1700000000000 ms,
        // while a 13-digit millisecond value is unchanged. Any other length, such as a 9-digit
        // second value, is left as it is.
        if (temp.length() == 10) {
            timestamp *= 1000;
        }
        return timestamp;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String time, String formatString) {
        final DateFormat format = new SimpleDateFormat(formatString);
        Date date = null;
        try {
            // Every exception, including one from a null or unparseable string, yields null.
            date = format.parse(time);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * 根据生日计算年龄
     * 
     * @param birthday 生日日期
     * @return 年龄，生日为 null 或未来日期返回 -1
     */
    public static int getAge(Date birthday) {
        if (birthday == null) {
            return -1;
        }

        Calendar calendar = Calendar.getInstance();
        // Birthdays after now give -1; a birthday earlier today passes.
        if (calendar.getTime().before(birthday)) {
            return -1;
        }
        int yearNow = calendar.get(Calendar.YEAR);
        int monthNow = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(birthday);
        int yearBirthday = calendar.get(Calendar.YEAR);
        int monthBirthday = calendar.get(Calendar.MONTH) + 1;
        int dayOfMonthBirthday = calendar.get(Calendar.DAY_OF_MONTH);

        // The year difference drops by one while this year's birthday has not come yet. Example: a
        // birthday on month 5 day 20, checked on month 5 day 19 a year 24 later, gives 24-1=23; on
        // day 20 it stays 24.
        int age = yearNow - yearBirthday;
        if (monthNow <= monthBirthday) {
            if (monthNow == monthBirthday) {
                if (dayOfMonthNow < dayOfMonthBirthday) {
                    age--;
                }
            } else {
                age--;
            }
        }

        return age;
    }

    /**
     * 比较两个日期字符串
     * 
     * @param date1 第一个日期字符串
     * @param formatString1 第一个日期格式
     * @param date2 第二个日期字符串
     * @param formatString2 第二个日期格式
     * @return 1 表示 date1 大于 date2，0 表示相等，-1 表示 date1 小于 date2
     */
    public static int compareDateStrings(String date1, String formatString1, String date2, String formatString2) {
        // Both sides are compared at second precision, and an unparseable string becomes 0, so it
        // sorts before any positive time.
        long time1 = parseToSeconds(date1, formatString1);
        long time2 = parseToSeconds(date2, formatString2);
        return compareTimes(time1, time2);
    }

    /**
     * 比较两个时间戳
     * 
     * @param date1 第一个时间戳
     * @param date2 第二个时间戳
     * @return 1 表示 date1 大于 date2，0 表示相等，-1 表示 date1 小于 date2
     */
    public static int compareTimes(long date1, long date2) {
        return date1 > date2 ? 1 : (date1 == date2 ? 0 : -1);
    }
    
    /**
     * 获取相对时间显示文本
     * 将日期字符串转换为相对时间描述（如：刚刚、5分钟前、3小时前、2天前等）
     * 
     * @param dateStr 日期字符串，格式为 "yyyy-MM-dd HH:mm:ss"
     * @return 相对时间描述
     */
    public static String getRelativeTime(String dateStr) {
        long timeMillis = parseToMillis(dateStr, "yyyy-MM-dd HH:mm:ss");
        // A string that fails to parse, or that parses exactly to the epoch, is shown as "刚刚".
        if (timeMillis == 0) {
            return "刚刚";
        }
        return formatRelativeTime(timeMillis);
    }
    
    /**
     * 格式化相对时间显示
     * 
     * @param timestamp 时间戳（可为秒或毫秒）
     * @return 相对时间描述，如：刚刚、5分钟前、3小时前、2天前等
     */
    public static String formatRelativeTime(long timestamp) {
        if (timestamp == 0) {
            return "刚刚";
        }
        
        // 将秒级时间戳转为毫秒级
        Calendar inputCal = Calendar.getInstance();
        // Second timestamps are scaled here, but the over-30-day branch passes the original
        // timestamp on, and formatTimestamp scales it again itself.
        inputCal.setTimeInMillis(normalizeMillis(timestamp));
        
        Calendar now = Calendar.getInstance();
        
        // 如果输入时间大于当前时间，直接返回"刚刚"
        if (inputCal.after(now)) {
            return "刚刚";
        }
        
        // 计算时间差（秒）
        long inputSeconds = inputCal.getTimeInMillis() / 1000;
        long nowSeconds = now.getTimeInMillis() / 1000;
        // The difference is in whole seconds, and each bucket below uses integer division: diff
        // 7199 gives 7199/3600 = 1 hour, and 2592000 s is 30 days.
        long diff = nowSeconds - inputSeconds;
        
        // 小于1分钟显示"刚刚"
        if (diff < 60) {
            return "刚刚";
        }
        
        // 小于1小时显示"X分钟前"
        if (diff < 3600) {
            return (diff / 60) + "分钟前";
        }
        
        // 小于24小时显示"X小时前"
        if (diff < 86400) {
            return (diff / 3600) + "小时前";
        }
        
        // 小于30天显示"X天前"
        if (diff < 2592000) {
            // From 2592000 s on, the date is printed as yyyy-MM-dd instead.
            return (diff / 86400) + "天前";
        }
        
        // 超过30天显示具体日期（yyyy-MM-dd 格式）
        return DateUtils.formatTimestamp(timestamp, "yyyy-MM-dd");
    }
}
