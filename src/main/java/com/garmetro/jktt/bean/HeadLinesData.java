/*
 * Read-only model of a headline list response: a result string, a page count and a list of items,
 * each with title, link, image fields, tag and viewdt. There are no setters, so values stay as
 * they were when the object was built.
 */
package com.garmetro.jktt.bean;

import java.util.List;

/**
 * 头条列表返回数据
 */
public class HeadLinesData {

    private String result;
    private int pageCount;
    private List<DataBean> data;

    public String getResult() {
        return result;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String url;
        private String img;
        private String imgs;
        private String tag;
        private String viewdt;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getImg() {
            return img;
        }

        public String getImgs() {
            return imgs;
        }

        public String getTag() {
            return tag;
        }

        public String getViewdt() {
            return viewdt;
        }
    }
}
