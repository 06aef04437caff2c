/*
 * Builds a signed request header. It draws a random token, forms an app string from the package
 * and version names, takes the current time in seconds, and hashes these with every parameter
 * value using MD5. It returns the bean holding these values as JSON, Base64-encoded from UTF-8
 * bytes.
 */
package com.garmetro.jktt.http;

import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.login.bean.HttpHeadBean;
import com.garmetro.mylibrary.util.JsonUtils;
import com.garmetro.mylibrary.network.RequestHelper;
import com.garmetro.mylibrary.util.CryptoUtils;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestSigner extends RequestHelper {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns an empty string for a null map or if UTF-8 encoding fails. An empty map is still
     * signed, just with no parameter part.
     */
    public static String buildSignedHeader(LinkedHashMap<String, String> paramMap) {
        if (paramMap == null)
            return "";
        HttpHeadBean headBean = new HttpHeadBean();
        // The token is two unpadded hex ints, so it is 2 to 16 characters long: nextInt 255 gives
        // "ff", and any negative value gives 8 characters.
        String _token = Integer.toHexString(RANDOM.nextInt()) + Integer.toHexString(RANDOM.nextInt());
        String _app = "android" + "_" + AppConfig.packageName + "_" + AppConfig.versionName;

        String _timeStamp = String.valueOf(new Date().getTime() / 1000);
        StringBuffer embed = new StringBuffer();
        // Only values are signed, in the map's insertion order and with no separator, so the
        // values "a","bc" and "ab","c" produce the same string.
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            embed.append(entry.getValue());
        }
        String token_app_timestamp = _token + _app + _timeStamp + embed.toString();
        String _secKey = CryptoUtils.md5("YOUR_SIGN_SALT" + token_app_timestamp + "YOUR_SIGN_SALT").toLowerCase();
        headBean.set_token(_token);
        headBean.set_app(_app);
        headBean.set_timestamp(_timeStamp);
        headBean.set_secKey(_secKey);
        try {
            return CryptoUtils.encodeBase64(JsonUtils.toJson(headBean).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }


}
