/*
 * Read-only control configuration whose single data object carries a weiboURI string and a
 * baidubos string.
 */
package com.garmetro.jktt.http.bean;

/**
 * 应用控制配置
 */
public class AppControlBeanNew {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String weiboURI;
        private String baidubos;

        public String getWeiboURI() {
            return weiboURI;
        }

        public String getBaidubos() {
            return baidubos;
        }
    }
}
