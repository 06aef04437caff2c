/*
 * Holds a tree of plain data: an outer object wrapping one DataBean. DataBean carries mostly
 * String settings, one int, two small pic/url objects, a three-string object and two lists.
 * Nothing is parsed, validated or copied. Each getter returns the exact reference or value last
 * stored, and fields never set stay null, or 0 for the int.
 */
package com.garmetro.jktt.http.bean;

import java.util.List;

/**
 * getData returns null until setData or a deserializer fills data, so callers must check it before
 * reading any setting.
 */
public class AppConfigBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Declared static so it can be built without an outer instance. Values that look like flags or
     * numbers are still Strings here, so callers must parse or compare them and handle null
     * themselves.
     */
    public static class DataBean {

        /**
         * DBVBean has its own String DBV, so getDBV().getDBV() reads the nested one.
         */
        private DBVBean DBV;
        /**
         * userSql and examSql are held only as text; nothing in this class runs or checks them.
         */
        private String userSql;
        private String userEditionDt;
        private String jiaxiaoMyCoachOpen;
        private String appTester;
        private String appDeveloper;
        private String appDebug;
        private String appDebugSend;
        private String examImg;
        private String examSql;
        /**
         * The only primitive field in DataBean. When never set it reads as 0, which cannot be told
         * apart from an explicit zero.
         */
        private int verchkTipCycle;
        private String viewAd;
        private String openScreenAd;
        /**
         * OpenScreenImgBean and SidebarBannerADSelfBean have the same pic and url fields but are
         * separate types, so one cannot be assigned to the other.
         */
        private OpenScreenImgBean openScreenImg;
        private String openScreenTime;
        private String openScreen_canClick;
        private String examBannerAD;
        private String examBannerFloat;
        private String sidebarBannerAD;
        private SidebarBannerADSelfBean sidebarBannerADSelf;
        private String sqInfoStreamAD;
        private String examChatRoom;
        /**
         * Public, unlike its neighbours, so direct field access and getTkl/setTkl read and write
         * the same list.
         */
        public List<TklBean> tkl;
        /**
         * Holds boxed Integers; unboxing a null element into an int throws NullPointerException.
         */
        private List<Integer> examBannerTimes;

        /**
         * Returns the nested object, not a String. When it is null, getDBV().getDBV() throws
         * NullPointerException.
         */
        public DBVBean getDBV() {
            return DBV;
        }

        public void setDBV(DBVBean DBV) {
            this.DBV = DBV;
        }

        /**
         * Returns the stored list itself, so changes made through it change this bean.
         */
        public List<TklBean> getTkl() {
            return tkl;
        }

        /**
         * Stores the caller's list reference without copying, so later changes by the caller show
         * up here.
         */
        public void setTkl(List<TklBean> tkl) {
            this.tkl = tkl;
        }

        public String getUserSql() {
            return userSql;
        }

        public void setUserSql(String userSql) {
            this.userSql = userSql;
        }

        public String getExamImg() {
            return examImg;
        }

        public void setExamImg(String examImg) {
            this.examImg = examImg;
        }

        public String getExamSql() {
            return examSql;
        }

        public void setExamSql(String examSql) {
            this.examSql = examSql;
        }

        /**
         * Returns the primitive, so an unset value comes back as 0 rather than null.
         */
        public int getVerchkTipCycle() {
            return verchkTipCycle;
        }

        public void setVerchkTipCycle(int verchkTipCycle) {
            this.verchkTipCycle = verchkTipCycle;
        }

        public String getViewAd() {
            return viewAd;
        }

        public void setViewAd(String viewAd) {
            this.viewAd = viewAd;
        }

        public String getOpenScreenAd() {
            return openScreenAd;
        }

        public void setOpenScreenAd(String openScreenAd) {
            this.openScreenAd = openScreenAd;
        }

        /**
         * Returns null when no open-screen image object was set.
         */
        public OpenScreenImgBean getOpenScreenImg() {
            return openScreenImg;
        }

        public void setOpenScreenImg(OpenScreenImgBean openScreenImg) {
            this.openScreenImg = openScreenImg;
        }

        public String getOpenScreenTime() {
            return openScreenTime;
        }

        public void setOpenScreenTime(String openScreenTime) {
            this.openScreenTime = openScreenTime;
        }

        public String getOpenScreen_canClick() {
            return openScreen_canClick;
        }

        public void setOpenScreen_canClick(String openScreen_canClick) {
            this.openScreen_canClick = openScreen_canClick;
        }

        public String getExamBannerAD() {
            return examBannerAD;
        }

        public void setExamBannerAD(String examBannerAD) {
            this.examBannerAD = examBannerAD;
        }

        public String getExamBannerFloat() {
            return examBannerFloat;
        }

        public void setExamBannerFloat(String examBannerFloat) {
            this.examBannerFloat = examBannerFloat;
        }

        public String getSidebarBannerAD() {
            return sidebarBannerAD;
        }

        public void setSidebarBannerAD(String sidebarBannerAD) {
            this.sidebarBannerAD = sidebarBannerAD;
        }

        public SidebarBannerADSelfBean getSidebarBannerADSelf() {
            return sidebarBannerADSelf;
        }

        public void setSidebarBannerADSelf(SidebarBannerADSelfBean sidebarBannerADSelf) {
            this.sidebarBannerADSelf = sidebarBannerADSelf;
        }

        public String getSqInfoStreamAD() {
            return sqInfoStreamAD;
        }

        public void setSqInfoStreamAD(String sqInfoStreamAD) {
            this.sqInfoStreamAD = sqInfoStreamAD;
        }

        public String getExamChatRoom() {
            return examChatRoom;
        }

        public void setExamChatRoom(String examChatRoom) {
            this.examChatRoom = examChatRoom;
        }

        public String getUserEditionDt() {
            return userEditionDt;
        }

        public void setUserEditionDt(String userEditionDt) {
            this.userEditionDt = userEditionDt;
        }

        public String getJiaxiaoMyCoachOpen() {
            return jiaxiaoMyCoachOpen;
        }

        public void setJiaxiaoMyCoachOpen(String jiaxiaoMyCoachOpen) {
            this.jiaxiaoMyCoachOpen = jiaxiaoMyCoachOpen;
        }

        public String getAppTester() {
            return appTester;
        }

        public void setAppTester(String appTester) {
            this.appTester = appTester;
        }

        public String getAppDeveloper() {
            return appDeveloper;
        }

        public void setAppDeveloper(String appDeveloper) {
            this.appDeveloper = appDeveloper;
        }

        public String getAppDebug() {
            return appDebug;
        }

        public void setAppDebug(String appDebug) {
            this.appDebug = appDebug;
        }

        public String getAppDebugSend() {
            return appDebugSend;
        }

        public void setAppDebugSend(String appDebugSend) {
            this.appDebugSend = appDebugSend;
        }

        public List<Integer> getExamBannerTimes() {
            return examBannerTimes;
        }

        /**
         * Stores the reference as given; null is accepted and is what the getter then returns.
         */
        public void setExamBannerTimes(List<Integer> examBannerTimes) {
            this.examBannerTimes = examBannerTimes;
        }

        /**
         * Three independent Strings with no checks. Its DBV field is a String, unlike the DataBean
         * field of the same name, which holds this type.
         */
        public static class DBVBean {

            private String info;
            private String tiku;
            private String DBV;

            public String getDBV() {
                return DBV;
            }

            public void setDBV(String DBV) {
                this.DBV = DBV;
            }

            public String getTiku() {
                return tiku;
            }

            public void setTiku(String tiku) {
                this.tiku = tiku;
            }

            public String getInfo() {
                return info;
            }

            public void setInfo(String info) {
                this.info = info;
            }
        }

        /**
         * A pair of Strings; neither is checked for format or emptiness.
         */
        public static class SidebarBannerADSelfBean {

            private String pic;
            private String url;

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * Same shape as SidebarBannerADSelfBean, kept as a distinct type.
         */
        public static class OpenScreenImgBean {

            private String pic;
            private String url;

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }

        /**
         * Its three fields are public and also have accessors; both paths touch the same fields.
         * The times and the count are kept as text, so any ordering or arithmetic needs parsing by
         * the caller.
         */
        public static class TklBean {

            public String etime;
            public String btime;
            public String cnt;

            public String getEtime() {
                return etime;
            }

            public void setEtime(String etime) {
                this.etime = etime;
            }

            public String getBtime() {
                return btime;
            }

            public void setBtime(String btime) {
                this.btime = btime;
            }

            public String getCnt() {
                return cnt;
            }

            public void setCnt(String cnt) {
                this.cnt = cnt;
            }
        }
    }
}
