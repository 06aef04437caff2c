package com.garmetro.mylibrary.util;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * 加密工具类
 *
 */
public class CryptoUtils {
    
    /**
     * Base64 编码
     * 
     * @param binaryData 二进制数据
     * @return Base64 编码后的字符串
     */
    public static String encodeBase64(byte[] binaryData) {
        // NO_WRAP keeps the output on a single line with no line breaks.
        return Base64.encodeToString(binaryData, Base64.NO_WRAP);
    }
    
    /**
     * MD5 加密
     * 
     * @param string 要加密的字符串
     * @return MD5 加密后的字符串，失败返回 null
     */
    public static final String md5(String string) {
        try {
            // getBytes uses the default charset, so non-ASCII input hashes per platform. A null
            // string is caught and gives null.
            return md5Hex(string.getBytes());
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * MD5 加密字节数组
     * 
     * @param bytes 要加密的字节数组
     * @return MD5 结果的大写十六进制字符串，失败返回 null
     */
    public static final String md5Hex(byte[] bytes) {
        final char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(bytes);
            bytes = mdInst.digest();
            // The 16 digest bytes become 32 hex characters.
            char[] buffer = new char[32]; // md5 是128位
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = bytes[i];
                // The byte is sign-extended before >>>, so the & 0xf mask is what keeps only the
                // high nibble. For example, 0xA5 gives 'a' then '5'.
                buffer[k++] = hexDigits[byte0 >>> 4 & 0xf];
                buffer[k++] = hexDigits[byte0 & 0xf];
            }
            // The result is uppercase, for example "A5…", despite the lowercase table.
            return new String(buffer).toUpperCase();
        } catch (Exception e) {
        }
        return null;
    }
}
