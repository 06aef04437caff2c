/*
 * Search result page: a page count and a list of items, each with name, dt, image fields, link and
 * a viewType. Every field has a setter, so a parser or other code can fill or rewrite them.
 */
package com.garmetro.jktt.search.bean;

import java.util.List;

/**
 * 搜索结果（fastjson 解析）
 */
public class SearchResultItem {

    private int pageCount;
    private List<ItemInfo> data;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<ItemInfo> getData() {
        return data;
    }

    public void setData(List<ItemInfo> data) {
        this.data = data;
    }

    /**
     * Static nested, so instances can be created without an outer SearchResultItem.
     */
    public static class ItemInfo {
        private String name;
        private String dt;
        private String img;
        private String imgs;
        private String url;
        private int viewType;

        /**
         * Explicit no-argument constructor; fastjson creates the object through it and then calls
         * the setters.
         */
        public ItemInfo() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDt() {
            return dt;
        }

        public void setDt(String dt) {
            this.dt = dt;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getImgs() {
            return imgs;
        }

        public void setImgs(String imgs) {
            this.imgs = imgs;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }
    }
}
