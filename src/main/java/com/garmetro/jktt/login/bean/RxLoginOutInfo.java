/*
 * Event object for logging out, carrying one free-form action string.
 */
package com.garmetro.jktt.login.bean;

/**
 * 退出登录事件
 */
public class RxLoginOutInfo {

    private String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
