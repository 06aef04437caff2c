/*
 * One image of a web gallery: its image address and intro text, read-only.
 */
package com.garmetro.jktt.bean;

/**
 * 网页图集中的一张图片
 */
public class SlideBean {

    private String img;
    private String intro;

    public String getImg() {
        return img;
    }

    public String getIntro() {
        return intro;
    }
}
