/*
 * Describes an uploaded image through short fields. n is the only field with a getter, while e, s,
 * h and w can only be written.
 */
package com.garmetro.jktt.community.bean;

/**
 * 上传图片信息：n 路径，e 扩展名，s 大小，h/w 高宽
 */
public class ImgsBean {

    private String n;
    private String e;
    private String s;
    private int h;
    private int w;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setE(String e) {
        this.e = e;
    }

    public void setS(String s) {
        this.s = s;
    }

    public void setH(int h) {
        this.h = h;
    }

    public void setW(int w) {
        this.w = w;
    }
}
