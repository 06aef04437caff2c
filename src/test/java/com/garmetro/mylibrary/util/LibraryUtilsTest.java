/*
 * Plain JUnit checks of the string, date and hash helpers, with no Android runtime. They pin the
 * edge cases: unparseable input becomes 0, null, "" or -1; ten-digit timestamps are read as
 * seconds; relative times are bucketed; and the text "null" counts as empty. TimeUtils comes from
 * the utils package, while the other helpers are in util.
 */
package com.garmetro.mylibrary.util;

import com.garmetro.mylibrary.utils.TimeUtils;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of DateUtils, TimeUtils, StringUtils and CryptoUtils that the screens and NetCache rest on. */
public class LibraryUtilsTest {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";

    @Test
    public void parsesAndFormatsSecondsOrMillis() {
        // Built in the default time zone, as DateUtils parses; Calendar months are zero-based,
        // hence Calendar.MARCH.
        long millis = new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 20, 30).getTimeInMillis();
        assertEquals(millis, DateUtils.parseToMillis("2024-03-05 10:20:30", FULL));
        assertEquals(millis / 1000, DateUtils.parseToSeconds("2024-03-05 10:20:30", FULL));
        assertEquals(new Date(millis), DateUtils.parseDate("2024-03-05 10:20:30", FULL));
        // An unparseable date gives 0, both as millis and as seconds.
        assertEquals(0, DateUtils.parseToMillis("yesterday", FULL));
        assertEquals(0, DateUtils.parseToSeconds("yesterday", FULL));
        // A null string gives a null Date.
        assertNull(DateUtils.parseDate(null, FULL));

        // ten digits are seconds, anything else is taken as it is
        assertEquals(millis, DateUtils.normalizeMillis(millis / 1000));
        assertEquals(millis, DateUtils.normalizeMillis(millis));
        // 123456789 has nine digits, so it comes back unchanged rather than multiplied by 1000.
        assertEquals(123456789L, DateUtils.normalizeMillis(123456789L));
        assertEquals("2024-03-05 10:20:30", DateUtils.formatTimestamp(millis / 1000, FULL));
        // formatTimestamp takes seconds or millis, because it normalises first.
        assertEquals("2024-03-05 10:20:30", DateUtils.formatTimestamp(millis, FULL));
    }

    @Test
    public void comparesTimesAndDateStrings() {
        // Only the sign comes back (1, 0 or -1), never the difference.
        assertEquals(1, DateUtils.compareTimes(2, 1));
        assertEquals(0, DateUtils.compareTimes(1, 1));
        assertEquals(-1, DateUtils.compareTimes(1, 2));
        // Each string is parsed with its own pattern; the second is one second after midnight of
        // the same day, so the first is earlier.
        assertEquals(-1, DateUtils.compareDateStrings("2024-03-05", "yyyy-MM-dd",
                "05/03/2024 00:00:01", "dd/MM/yyyy HH:mm:ss"));
        assertEquals(0, DateUtils.compareDateStrings("2024-03-05", "yyyy-MM-dd", "05/03/2024", "dd/MM/yyyy"));
        assertEquals(1, DateUtils.compareDateStrings("2024-03-06", "yyyy-MM-dd", "05/03/2024", "dd/MM/yyyy"));
    }

    @Test
    public void relativeTimeText() {
        long now = System.currentTimeMillis();
        // Zero, anything under a minute, and future times all give the just-now text.
        assertEquals("刚刚", DateUtils.formatRelativeTime(0));
        assertEquals("刚刚", DateUtils.formatRelativeTime(now - 30 * 1000));
        assertEquals("刚刚", DateUtils.formatRelativeTime(now + 3600 * 1000));
        // 90 seconds rounds down to one minute.
        assertEquals("1分钟前", DateUtils.formatRelativeTime(now - 90 * 1000));
        // A seconds value is accepted too: now/1000 - 600 gives ten minutes.
        assertEquals("10分钟前", DateUtils.formatRelativeTime(now / 1000 - 600));
        // Two hours and thirty seconds gives "2小时前"; extra seconds are dropped.
        assertEquals("2小时前", DateUtils.formatRelativeTime(now - (2 * 3600 + 30) * 1000L));
        assertEquals("3天前", DateUtils.formatRelativeTime(now - (3 * 86400 + 3600) * 1000L));
        // Forty days back is past the day buckets, so a plain yyyy-MM-dd date comes back.
        long old = now - 40 * 86400 * 1000L;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(old)), DateUtils.formatRelativeTime(old));

        // getRelativeTime parses a FULL string first: 330 seconds gives five minutes.
        assertEquals("5分钟前", DateUtils.getRelativeTime(new SimpleDateFormat(FULL).format(new Date(now - 330 * 1000))));
        // Text that does not parse falls to the just-now text.
        assertEquals("刚刚", DateUtils.getRelativeTime("not a date"));
    }

    @Test
    public void ageCountsWholeYearsAndRejectsFutureBirthdays() {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -20);
        // A birthday exactly 20 years ago today counts as 20.
        assertEquals(20, DateUtils.getAge(birthday.getTime()));
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        // Moving it one day later means this year's birthday has not come, so the age is 19.
        assertEquals(19, DateUtils.getAge(birthday.getTime()));

        Calendar future = Calendar.getInstance();
        future.add(Calendar.YEAR, 2);
        // Future dates and null both give -1.
        assertEquals(-1, DateUtils.getAge(future.getTime()));
        assertEquals(-1, DateUtils.getAge(null));
    }

    @Test
    public void timeUtilsTakeDatesThatFailToParse() {
        // An empty start time gives an empty interval.
        assertEquals("", TimeUtils.getTimeInterval("", "2024-03-05 10:20:30"));
        // A start with no time part yields 0.
        assertEquals(0, TimeUtils.getTimeDifference("2024-03-05", "2024-03-06 10:20:30", "dd"));
        // An unparseable date is reported as outside the range.
        assertFalse(TimeUtils.betweenDate("5 March", "2024-03-01", "2024-03-31", "yyyy-MM-dd"));
        // A gap of 3661 seconds reads as 1 hour, 1 minute, 1 second.
        assertEquals("1时1分1秒", TimeUtils.getTimeInterval("2024-03-05 10:20:30", "2024-03-05 11:21:31"));
    }

    @Test
    public void dayBeginIsMidnight() {
        Calendar midnight = Calendar.getInstance();
        // This set call leaves milliseconds as they were, so the next line clears them to match
        // getDayBeginTime exactly.
        midnight.set(midnight.get(Calendar.YEAR), midnight.get(Calendar.MONTH), midnight.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        assertEquals(midnight.getTime(), TimeUtils.getDayBeginTime());
    }

    @Test
    public void stringChecks() {
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
        // The literal text "null" counts as empty, as NetCache's "null" cache file does.
        assertTrue(StringUtils.isEmpty("null"));
        // Whitespace is not empty.
        assertFalse(StringUtils.isEmpty(" "));

        // Eleven digits starting 13 or 19 pass, 12 fails, and ten digits, a letter or null all
        // fail.
        assertTrue(StringUtils.isPhoneNumber("13812345678"));
        assertTrue(StringUtils.isPhoneNumber("19912345678"));
        assertFalse(StringUtils.isPhoneNumber("12812345678"));
        assertFalse(StringUtils.isPhoneNumber("1381234567"));
        assertFalse(StringUtils.isPhoneNumber("1381234567a"));
        assertFalse(StringUtils.isPhoneNumber(null));
        // Keeps the first three and last four digits.
        assertEquals("138****5678", StringUtils.maskPhone("13812345678"));
        // Input too short to mask comes back unchanged.
        assertEquals("12345", StringUtils.maskPhone("12345"));

        // Empty pieces are dropped, and the separator is a regex, so a literal dot needs "\\.".
        assertEquals(Arrays.asList("a", "b"), StringUtils.split("a,b,,", ","));
        assertEquals(Arrays.asList("a", "b"), StringUtils.split("a.b", "\\."));
        // A null separator returns the whole string as one element.
        assertEquals(Collections.singletonList("a,b"), StringUtils.split("a,b", null));
        // "null" counts as empty and gives an empty list.
        assertTrue(StringUtils.split("null", ",").isEmpty());

        // Decimals, values past Integer.MAX_VALUE and null all give 0.
        assertEquals(-7, StringUtils.toInt("-7"));
        assertEquals(0, StringUtils.toInt("1.5"));
        assertEquals(0, StringUtils.toInt("99999999999"));
        assertEquals(0, StringUtils.toInt(null));

        // Runs of the given character collapse to one.
        assertEquals("a/b/c", StringUtils.replaceRepeatedChars("a//b///c", "/"));
        // "$" is matched literally, not as a regex anchor.
        assertEquals("a$b", StringUtils.replaceRepeatedChars("a$$b", "$"));
        // An empty character leaves the text unchanged; null gives "".
        assertEquals("a//b", StringUtils.replaceRepeatedChars("a//b", ""));
        assertEquals("", StringUtils.replaceRepeatedChars(null, "/"));
    }

    @Test
    public void md5IsUpperCaseHexAndBase64HasNoBreaks() {
        // These are the standard MD5 digests of "" and "abc", written as upper-case hex.
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", CryptoUtils.md5(""));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", CryptoUtils.md5("abc"));
        assertNull(CryptoUtils.md5(null));

        // 100 bytes encode to 136 characters, longer than a wrapped Base64 line, so matching the
        // JDK basic encoder proves encodeBase64 adds no line breaks.
        byte[] data = new byte[100];
        Arrays.fill(data, (byte) 0xfb);
        assertEquals(java.util.Base64.getEncoder().encodeToString(data), CryptoUtils.encodeBase64(data));
    }
}
