/*
 * Read-only reply to a submission, carrying a result string and a resume message.
 */
package com.garmetro.jktt.community.bean;

/**
 * 提交结果
 */
public class SubmitResultBean {

    private String result;
    private String resume;

    public String getResult() {
        return result;
    }

    public String getResume() {
        return resume;
    }
}
