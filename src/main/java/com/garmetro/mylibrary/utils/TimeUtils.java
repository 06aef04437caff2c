/*
 * Converts between formatted date strings, Date objects and numeric timestamps, and derives values
 * from them such as age, weekday, differences, lists of days and relative labels like 分钟前.
 * Timestamps come in two units: some methods take or return seconds, others milliseconds, and
 * checkTimestamp guesses the unit from a 10-digit length. String inputs go through
 * stringToDateObject or the timestamp parsers, which turn a parse failure into null or 0. The
 * comparison, difference and range methods then map that null or 0 to a fixed fallback. Formatters
 * and calendars are created per call, so no formatter state is shared, and all work uses the
 * default time zone and locale.
 */
package com.garmetro.mylibrary.utils;

import android.annotation.SuppressLint;

import com.garmetro.mylibrary.util.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 时间工具类
 */
public class TimeUtils {
    // 一些通用的时间格式
    public static final String DF_YYYY_MM_DD_HH_MM_SS_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String DF_YYYY_MM_DD_HH_MM_1 = "yyyy-MM-dd HH:mm";
    public static final String DF_YYYY_MM_DD_1 = "yyyy-MM-dd";
    public static final String DF_HH_MM_SS_1 = "HH:mm:ss";
    public static final String DF_HH_MM_1 = "HH:mm";
    /**
     * Has no separator, so a time of 9:05 formats as 0905.
     */
    public static final String DF_HH_MM_2 = "HHmm";
    /**
     * 一年的毫秒数
     */
    private final static long year = 1000 * 60 * 60 * 24 * 31L * 12;
    /**
     * 一月的毫秒数
     */
    private final static long month = 1000 * 60 * 60 * 24 * 31L;
    /**
     * 一天的毫秒数
     */
    private final static long day = 1000 * 60 * 60 * 24L;
    /**
     * 一小时的毫秒数
     */
    private final static long hour = 1000 * 60 * 60L;
    /**
     * 一分钟的毫秒数
     */
    private final static long minute = 1000 * 60L;

    /**
     * 时间戳转日期
     * 10位（秒）的时间戳会先转成13位（毫秒）
     *
     * @param timestamp
     * @param df
     * @return 按df格式化后的时间字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String timestamp2String(long timestamp, String df) {
        DateFormat dateFormat = new SimpleDateFormat(df);
        // Seconds and milliseconds are both accepted here, since checkTimestamp scales a 10-digit
        // value by 1000 before it becomes a Date.
        timestamp = checkTimestamp(timestamp);
        Date date = new Date(timestamp);
        return dateFormat.format(date);
    }

    /**
     * yyyy-MM-dd HH:mm:ss 转成毫秒单位的时间戳
     * 默认单位：秒（10位 --> 13位）
     *
     * @param str
     * @param df
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static long string2Timestamp(String str, String df) {
        SimpleDateFormat format = new SimpleDateFormat(df);
        Date date = null;
        try {
            date = format.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The result is in milliseconds, and 0 signals a failed parse;
        // ybTimeIntervalFormat(String) relies on that 0.
        if (date == null) {
            return 0;
        } else {
            // Going through Calendar yields the same millisecond value as date.getTime().
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return c.getTimeInMillis();
        }
    }

    /**
     * 获取当前时间
     *
     * @param df
     * @return "yyyy-MM-dd HH:mm:ss"
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurDateTime(String df) {
        SimpleDateFormat format = new SimpleDateFormat(df);
        return format.format(new Date());
    }

    /**
     * 获取当前月份
     *
     * @return
     */
    public static int getCurMonth() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * 字符串转时间戳（精确到秒）
     *
     * @param dateString
     * @param datePattern "yyyy-MM-dd HH:mm:ss"
     * @return 秒级时间戳，解析失败返回0
     */
    public static long stringToTimestamp(String dateString, String datePattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
        Date date = null;
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 0 stands for a parse failure, but callers compare or format it like any other timestamp,
        // that is, as the epoch.
        if (date == null) {
            return 0;
        } else {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Integer division drops the milliseconds, so the value has second precision;
            // compareDateString and getDayOfWeek build on this.
            return c.getTimeInMillis() / 1000;
        }
    }

    /**
     * 检查时间戳
     *
     * @param timestamp
     * @return
     */
    public static long checkTimestamp(long timestamp) {
        // The unit is judged only by the length of the text from StringUtils.toSafeString: exactly
        // 10 characters means seconds, so the value is scaled by 1000. A 13-digit millisecond
        // value passes unchanged, and so does a value of any other length, such as a 9-digit
        // seconds value, which is then read as milliseconds.
        String sTs = StringUtils.toSafeString(timestamp);
        if (sTs.length() == 10) {
            return timestamp * 1000;
        }
        return timestamp;
    }

    /**
     * 时间戳转时间字符串
     *
     * @param timestamp 秒级时间戳
     * @param df        "yyyy-MM-dd HH:mm:ss"
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String timestampToString(long timestamp, String df) {
        DateFormat dateFormat = new SimpleDateFormat(df);
        // The input is always treated as seconds, unlike timestamp2String, which checks the digit
        // count first; a 13-digit value passed here is scaled a second time.
        long timeStamp = timestamp * 1000;
        Date date = new Date(timeStamp);
        return dateFormat.format(date);
    }

    /**
     * 字符串转换成对应格式的Date对象
     *
     * @param dateString
     * @param datePattern "yyyy-MM-dd HH:mm:ss"
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static Date stringToDateObject(String dateString, String datePattern) {
        Date dateObj = null;
        DateFormat dataFormat = new SimpleDateFormat(datePattern);

        try {
            // Any exception, including a parse failure, leaves null; getTimeDifference,
            // getTimeInterval and betweenDate test for that null.
            dateObj = dataFormat.parse(dateString);
        } catch (Exception e) {
        }
        return dateObj;
    }

    ;

    /**
     * 日期Date转换为指定格式日期String
     *
     * @param dateObj
     * @param datePattern "yyyy-MM-dd HH:mm:ss" or or "HH:mm:ss" or "HHmm" or "yyyy.MM.dd" or
     *                    "yyyy-MM-dd"
     * @return
     */
    public static String dataObjectToString(Date dateObj, String datePattern) {
        DateFormat dataFormat = new SimpleDateFormat(datePattern);
        // 格式化时间
        // A null date gives an empty string.
        return dateObj != null ? dataFormat.format(dateObj) : "";
    }

    /**
     * Date转时间戳
     *
     * @param dateObj
     * @return
     */
    public static long dateObjectToTimestamp(Date dateObj) {
        // Integer division drops sub-second parts, so two dates within the same second compare
        // equal in compareDateObject.
        return dateObj != null ? dateObj.getTime() / 1000 : 0L;
    }

    /**
     * 时间戳转Date
     *
     * @param timestamp
     * @return
     */
    public static Date timestampToDateObject(long timestamp) {
        Date date = new Date();
        // The input is taken as seconds, with no digit-count check like the one in checkTimestamp.
        long timeStamp = timestamp * 1000;
        date.setTime(timeStamp);
        return date;
    }

    /**
     * 获取当天日期时间的开始时间(yyyy-MM-dd  00:00:00)
     *
     * @return yyyy-MM-dd 00:00:00
     */
    public static Date getDayBeginTime() {
        GregorianCalendar now = new GregorianCalendar();
        // Clearing hour, minute, second and millisecond of the current local time gives today's
        // midnight in the default time zone.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return now.getTime();
    }

    /**
     * 计算年龄
     *
     * @param birth
     * @return
     */
    public static int getAgeByBirthday(Date birth) {
        if (birth == null) {
            return -1;
        }
        Calendar cal = Calendar.getInstance();
        // A birth date later than now also returns -1, so -1 means no age for both null and future
        // input.
        if (cal.getTime().before(birth)) {
            return -1;
        }
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        cal.setTime(birth);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int yearMinus = yearNow - yearBirth;
        // The year difference is cut by one while this year's birthday is still ahead, meaning an
        // earlier month, or the same month with an earlier day. Example: today is the 9th of the
        // birth month and the birthday is the 10th, so yearMinus drops by one.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth)
                    yearMinus--;
            } else {
                yearMinus--;
            }
        }
        return yearMinus;
    }

    /**
     * 获取N天后的日期
     *
     * @param n
     * @return
     */
    public static String getNextNDayDate(int n) {
        SimpleDateFormat sdf = new SimpleDateFormat(DF_YYYY_MM_DD_HH_MM_SS_1);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, n);
        String nextNDay = sdf.format(calendar.getTime());// 获取N天后的日期
        // The full pattern is formatted and only its first 10 characters are kept, which is the
        // yyyy-MM-dd part; a negative n gives a past day.
        nextNDay = nextNDay.substring(0, 10);
        return nextNDay;
    }

    /**
     * 获取两个日期的时间差
     *
     * @param str1
     * @param str2
     * @param dateType dd(天) hh(小时) mm(分钟) ss(秒)
     * @return 两个日期相差的时间，还与传进来的时间格式相关
     */
    public static long getTimeDifference(String str1, String str2, String dateType) {
        // Both strings must match yyyy-MM-dd HH:mm:ss; a string that does not becomes null, and
        // the overload then returns 0.
        Date date1 = stringToDateObject(str1, "yyyy-MM-dd HH:mm:ss");
        Date date2 = stringToDateObject(str2, "yyyy-MM-dd HH:mm:ss");
        return getTimeDifference(date1, date2, dateType);
    }

    ;

    /**
     * 获取两个日期的时间差
     *
     * @param dateBegin
     * @param dateEnd
     * @param dateType  dd(天) hh(小时) mm(分钟) ss(秒)
     * @return 两个日期相差的时间，还与传进来的时间格式相关
     */
    public static long getTimeDifference(Date dateBegin, Date dateEnd, String dateType) {
        // A date missing or not parsed gives no difference.
        if (dateBegin == null || dateEnd == null) {
            return 0L;
        }
        // 计算时间差
        long diff = dateEnd.getTime() - dateBegin.getTime();// 时间差
        // Each part is what is left after the larger units. Example: a diff of 90,061,000 ms gives
        // days 1, hours 25-24=1, minutes 1501-1440-60=1 and seconds 90061-86400-3600-60=1, so hh
        // yields 1 and not the 25 total hours.
        long days = diff / day;
        long hours = (diff / hour - days * 24);
        long minutes = ((diff / minute) - days * 24 * 60 - hours * 60);
        long seconds = (diff / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);

        long time = 0L;
        // dateType must not be null, since equals is called on it; any value other than the four
        // codes returns the raw millisecond difference.
        if (dateType.equals("dd")) {
            time = days;
        } else if (dateType.equals("hh")) {
            time = hours;
        } else if (dateType.equals("mm")) {
            time = minutes;
        } else if (dateType.equals("ss")) {
            time = seconds;
        } else {
            time = diff;
        }
        return time;
    }

    /**
     * 获取格式为"yyyy-mm-dd"日期的周x
     *
     * @param date1
     * @param dateFormat "yyyy-mm-dd"
     * @return
     */
    public static String getDayOfWeek(String date1, String dateFormat) {
        long timestamp = stringToTimestamp(date1, dateFormat);
        Calendar calendar = Calendar.getInstance();
        // stringToTimestamp returns seconds, so the value is scaled back to milliseconds; a parse
        // failure gives 0 and so the weekday of the epoch in the local zone.
        calendar.setTimeInMillis(timestamp * 1000);

        String weekday = "";
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 maps Sunday to
        // case 0.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        switch (week) {
            case 0:
                weekday = "周日";
                break;
            case 1:
                weekday = "周一";
                break;
            case 2:
                weekday = "周二";
                break;
            case 3:
                weekday = "周三";
                break;
            case 4:
                weekday = "周四";
                break;
            case 5:
                weekday = "周五";
                break;
            case 6:
                weekday = "周六";
                break;
            default:
                weekday = "    ";
                break;
        }
        return weekday;
    }

    /**
     * 比较两个日期时间的大小
     *
     * @param date1
     * @param dateFormat1
     * @param date2
     * @param dateFormat2
     * @return date1大于date2：大于0，date1小于date2：小于0，date1等于date2：等于0
     */
    public static int compareDateString(String date1, String dateFormat1, String date2,
                                        String dateFormat2) {
        // Both strings are reduced to second-precision timestamps, so the two may use different
        // patterns; one that fails to parse counts as 0 and orders before any later time.
        long timestamp1 = stringToTimestamp(date1, dateFormat1);
        long timestamp2 = stringToTimestamp(date2, dateFormat2);
        return compareTimeStamp(timestamp1, timestamp2);
    }

    /**
     * 比较两个日期对象的大小
     *
     * @param date1
     * @param date2
     * @return date1大于date2：大于0，date1小于date2：小于0，date1等于date2：等于0
     */
    public static int compareDateObject(Date date1, Date date2) {
        // A null date counts as timestamp 0.
        long timestamp1 = dateObjectToTimestamp(date1);
        long timestamp2 = dateObjectToTimestamp(date2);
        return compareTimeStamp(timestamp1, timestamp2);
    }

    /**
     * 计算两个时间的时间间隔（精确到秒） 返回计算后的时间（带小时显示小时，带分钟显示分钟，不够分钟显示X秒）
     *
     * @param str1
     * @param str2
     * @return
     */
    public static String getTimeInterval(String str1, String str2) {
        Date date1 = stringToDateObject(str1, "yyyy-MM-dd HH:mm:ss");
        Date date2 = stringToDateObject(str2, "yyyy-MM-dd HH:mm:ss");
        // A string that fails to parse gives an empty interval, as dataObjectToString does for a
        // null date.
        if (date1 == null || date2 == null) {
            return "";
        }

        // 计算时间差
        long diff = date2.getTime() - date1.getTime();// 时间差
        long days = diff / day;
        long hours = (diff / hour - days * 24);
        long minutes = ((diff / minute) - days * 24 * 60 - hours * 60);
        long seconds = (diff / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);

        StringBuilder sb = new StringBuilder();

        // Days are folded into the hour count, and zero minutes are left out while seconds always
        // show. Example: 90,061,000 ms gives 25时1分1秒, 3,605,000 ms gives 1时5秒 and 45,000 ms gives
        // 45秒.
        if (days > 0 || hours > 0) {
            sb.append(StringUtils.toSafeString(days * 24 + hours) + "时");
        }
        if (minutes > 0) {
            sb.append(StringUtils.toSafeString(minutes) + "分");
        }
        sb.append(StringUtils.toSafeString(seconds) + "秒");

        return sb.toString();
    }

    ;

    /**
     * 两个时间之间的日期list（精确到天）
     *
     * @param min yyyy-MM-dd
     * @param max yyyy-MM-dd
     * @return yyyy-MM-dd
     */
    public static List<Date> getBetweenDates(Date min, Date max) {
        List<Date> result = new ArrayList<Date>();
        Calendar tempStart = Calendar.getInstance(); // 定义日期实例
        tempStart.setTime(min);
        Date beginDate = tempStart.getTime(); // 日期呈现时间
        // Adds min, then one day at a time while not past max. Each entry keeps min's time of day,
        // max's own day is included only when max is at or after that time of day, and a min later
        // than max gives an empty list.
        while (beginDate.getTime() <= max.getTime()) {
            // 日期叠加一天
            result.add(tempStart.getTime());
            // Using add on DAY_OF_YEAR carries the date across month and year ends.
            tempStart.add(Calendar.DAY_OF_YEAR, 1);
            beginDate = tempStart.getTime();
        }

        return result;
    }

    ;

    /**
     * 判断日期是否在区间中
     *
     * @param dateString  要判断的日期
     * @param startString 区间开始时间
     * @param endString   区间结束时间
     * @param datePattern "yyyy-MM-dd HH:mm:ss" /"MM-dd" ...
     * @return
     */
    public static boolean betweenDate(String dateString, String startString, String endString,
                                      String datePattern) {
        // All three strings share one pattern; any of them that fails to parse makes the result
        // false.
        Date dateObj = stringToDateObject(dateString, datePattern);
        Date startObj = stringToDateObject(startString, datePattern);
        Date endObj = stringToDateObject(endString, datePattern);
        return betweenDate(dateObj, startObj, endObj);
    }

    ;

    /**
     * 判断日期是否在区间中
     *
     * @param dateObj  要判断的日期
     * @param startObj 区间开始时间
     * @param endObj   区间结束时间
     * @return
     */
    public static boolean betweenDate(Date dateObj, Date startObj, Date endObj) {
        // A date missing or not parsed is in no range.
        if (dateObj == null || startObj == null || endObj == null) {
            return false;
        }
        Calendar date = Calendar.getInstance();
        date.setTime(dateObj);
        Calendar start = Calendar.getInstance();
        start.setTime(startObj);
        Calendar end = Calendar.getInstance();
        end.setTime(endObj);

        // Both bounds are exclusive, so a date equal to start or to end is not between them.
        if (date.after(start) && date.before(end)) {
            return true;
        } else {
            return false;
        }

    }

    ;

    /**
     * 渲染相对时间格式
     *
     * @param dateString 时间
     */
    public static String ybTimeIntervalFormat(String dateString) {
        String retuString = "刚刚";
        // string2Timestamp returns milliseconds, so the 13-digit value passes checkTimestamp
        // unchanged; a failed parse returns 刚刚.
        long ts = string2Timestamp(dateString, TimeUtils.DF_YYYY_MM_DD_HH_MM_SS_1);
        if (ts == 0) {
            return retuString;
        }
        return ybTimeIntervalFormat(ts);
    }

    ;

    /**
     * 渲染相对时间格式
     *
     * @param timestamp 时间戳
     */
    public static String ybTimeIntervalFormat(long timestamp) {
        String retuString = "刚刚";
        if (timestamp == 0) {
            return retuString;
        }

        Calendar cal = Calendar.getInstance();
        // A 10-digit seconds value is turned into milliseconds before the comparison with now.
        timestamp = checkTimestamp(timestamp);
        cal.setTimeInMillis(timestamp);

        Calendar nowCal = Calendar.getInstance();
        if (cal.after(nowCal)) {// 时间晚于现在时按刚刚处理
            return retuString;
        }

        // The interval is in whole seconds. Example: 7,300 s is past an hour but under a day, so
        // it shows 7300/3600 = 2小时前; from 30 days (2,592,000 s) on, the date is shown as
        // yyyy-MM-dd.
        long start = cal.getTimeInMillis() / 1000;
        long end = nowCal.getTimeInMillis() / 1000;
        long interval = end - start;

        if (interval < 60) {
            retuString = "刚刚";
        } else if (interval < 60 * 60) {// 小于1小时
            long min = interval / 60;
            retuString = min + "分钟前";
        } else if (interval < 60 * 60 * 24) {// 小于1天
            long hour = interval / (60 * 60);
            retuString = hour + "小时前";
        } else if (interval < 60 * 60 * 24 * 30) {// 小于1月
            long day = interval / (60 * 60 * 24);
            retuString = day + "天前";
        } else {// 标准日期
            retuString = timestamp2String(timestamp, TimeUtils.DF_YYYY_MM_DD_1);
        }

        return retuString;
    }

    ;

    /**
     * Returns exactly 1, 0 or -1; compareDateString and compareDateObject pass their timestamps
     * through it.
     */
    public static int compareTimeStamp(long timestamp1, long timestamp2) {
        int result = 0;
        if (timestamp1 > timestamp2) {
            result = 1;
        } else if (timestamp1 == timestamp2) {
            result = 0;
        } else {
            result = -1;
        }
        return result;
    }

    ;

}
