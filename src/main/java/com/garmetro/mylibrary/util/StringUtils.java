package com.garmetro.mylibrary.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 系统字符串处理工具类
 *
 */
public class StringUtils {
    
    /**
     * 检查字符串是否为空或空字符串
     * 
     * @param str 待检查的字符串
     * @return true 表示字符串为空、空字符串或 "null"，false 表示字符串非空
     */
    public static boolean isEmpty(String str) {
        // The literal text "null" also counts as empty, and every caller in these files inherits
        // that rule.
        return str == null || "".equals(str) || "null".equals(str);
    }

    /**
     * 安全地将对象转换为字符串
     * 
     * @param obj 待转换的对象
     * @return 字符串表示，null 返回空字符串
     */
    public static String toSafeString(Object obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    /**
     * 分割字符串
     * 
     * @param source 源字符串
     * @param separator 分隔符 
     * @return 分割后的字符串列表
     */
    public static List<String> split(String source, String separator) {
        if (isEmpty(source)) {
            return new ArrayList<>();
        }
        if (isEmpty(separator)) {
            List<String> temp = new ArrayList<>();
            temp.add(source);
            return temp;
        }
        // separator is a regular expression, so "." or "|" must be escaped. Trailing empty parts
        // are dropped, and the returned list is fixed-size.
        String[] array = source.split(separator);
        return Arrays.asList(array);
    }

    /**
     * 将字符串转换为整数
     * 
     * @param str 要转换的字符串
     * @return 整数值，转换失败返回 0
     */
    public static int toInt(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        int ret = 0;
        try {
            // Out-of-range values, spaces or decimals give 0, the same as "0".
            ret = Integer.valueOf(str);
        } catch (NumberFormatException e) {}
        return ret;
    }

    /**
     * 安全地将字符串转换为小写
     * 
     * @param s 要转换的字符串
     * @return 小写字符串
     */
    public static String toLowerSafe(String s) {
        return isEmpty(s) ? "" : s.toLowerCase();
    }
    
    /**
     * 判断是否符合手机号格式
     * 手机号规则：长度为11位，且是数字，前2位为13-19之间的数字
     * 
     * @param mobile 手机号码
     * @return 是否符合手机号规则 true 表示符合，false 表示不符合
     */
    public static boolean isPhoneNumber(String mobile) {
        boolean result = false;
        // 长度为11位，且是数字
        Pattern pattern = Pattern.compile("[0-9]*");
        // [0-9]* matches only ASCII digits, and the length check rejects everything else.
        if (mobile == null || "".equals(mobile) || mobile.length() != 11 || !pattern.matcher(mobile).matches()) {
            return false;
        }
        // 前2位为13-19之间的数字
        int ret = Integer.valueOf(mobile.substring(0, 2));
        // This accepts prefixes 13 through 19 inclusive. For example, "12…" is rejected.
        if (ret > 12 && ret <= 19) {
            result = true;
        }
        return result;
    }

    /**
     * 替换字符串中重复出现的字符为单个字符
     * 
     * @param str 源字符串
     * @param regex 要替换的重复字符（正则表达式）
     * @return 替换后的字符串
     */
    public static String replaceRepeatedChars(String str, String regex) {
        if (isEmpty(str)) {
            return "";
        }
        if (isEmpty(regex)) {
            return str;
        }
        // Every character of regex goes into a character class, and each run is replaced by the
        // whole regex string, taken literally. For example, ("a//b", "/") gives "a/b".
        Pattern p = Pattern.compile("[" + regex + "]+");
        Matcher m = p.matcher(str);
        return m.replaceAll(Matcher.quoteReplacement(regex));
    }
    
    /**
     * 将手机号中间4位替换为星号
     * 
     * @param mobile 手机号码
     * @return 处理后的手机号，如 138****1234；非手机号返回原字符串
     */
    public static String maskPhone(String mobile) {
        if (isPhoneNumber(mobile)) {
            // This keeps the first 3 and last 4 digits. For example, "13812345678" becomes
            // "138****5678".
            return mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
        }
        return mobile;
    }
}
