/*
 * Holder that Gson serializes for request signing; SignedApi calls all four setters, then
 * serializes it to JSON and encodes that as Base64. The JSON keys are token a, app b, timestamp c
 * and secKey d.
 */
package com.garmetro.jktt.http;

import com.google.gson.annotations.SerializedName;

/**
 * Description: 签名
 *
 */

public class SignHeader {

    // 序列化后的字段名保持为 a、b、c、d
    @SerializedName("c")
    private String timestamp;
    @SerializedName("d")
    private String secKey;
    @SerializedName("b")
    private String app;
    @SerializedName("a")
    private String token;

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSecKey(String secKey) {
        this.secKey = secKey;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
