/*
 * Read-only share text: title, body text and link, exposed only through getters.
 */
package com.garmetro.jktt.bean;

/**
 * 分享文案
 */
public class ShareBean {

    private String title;
    private String text;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
