/*
 * Static session helper. The login flag lives in the "ybjk_APP" preferences, and the current
 * UserInfo is held in memory. getCurrentUser hands out a new empty UserInfo whenever the flag is
 * off, so each getter returns the UserInfo defaults before login. setCurrentUser records the
 * user's sqh in AppConfig and in preferences, then sets the flag.
 */
package com.garmetro.jktt.constant;

import android.content.Context;
import android.content.SharedPreferences;

import com.garmetro.jktt.GarmetroApplication;
import com.garmetro.jktt.bean.UserInfo;
import com.garmetro.mylibrary.util.StringUtils;

/**
 * 用户会话管理类
 */
public class UserSession {

    private static UserInfo currentUser = null;

    public static boolean isLoggedIn() {
        // Read from preferences on every call, so the flag outlives the process while currentUser
        // does not.
        SharedPreferences sp = GarmetroApplication.getInstance().getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE);
        return sp.getBoolean("login_flag", false);
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        SharedPreferences sp = GarmetroApplication.getInstance().getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor  = sp.edit();
        editor.putBoolean("login_flag", isLoggedIn);
        // commit writes synchronously on the calling thread and returns only once the value is
        // stored.
        editor.commit();
    }

    public static String getSqh() {
        // Returns "0" both when nobody is logged in and when SQH is empty.
        return (!StringUtils.isEmpty(getCurrentUser().getSQH()) ? getCurrentUser().getSQH() : "0");
    }

    public static String getSqhKey() {
        return getCurrentUser().getSQHKEY();
    }

    public static String getPhoto() {
        return getCurrentUser().getPhoto();
    }

    public static String getMobileTel() {
        return getCurrentUser().getMobileTel();
    }

    public static String getEditionDt() {
        return getCurrentUser().getEditionDT();
    }

    public static String getPca() {
        String ret = getCurrentUser().getPCA();
        // If the in-memory value is empty, the value from the separate "userInfo" preferences file
        // is used, and "" is returned if that is missing too.
        if (StringUtils.isEmpty(ret)) {
            SharedPreferences sp = GarmetroApplication.getInstance().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            ret = sp.getString("user_pca", "");
        }
        return ret;
    }

    public static  void  setCurrentUser(UserInfo userInfo){
        currentUser = userInfo;
        if(null != userInfo){
            // Empty values become "0". For example, SQH "" with SQHKEY "abc" stores sqh "0" and
            // key "abc".
            String sqh = "0", sqhKey = "0";
            if(!StringUtils.isEmpty(userInfo.getSQH())){
                sqh = userInfo.getSQH();
            }
            if(!StringUtils.isEmpty(userInfo.getSQHKEY())){
                sqhKey = userInfo.getSQHKEY();
            }

            // Throws NumberFormatException for a non-numeric SQH, which stops before anything is
            // saved or the login flag is set.
            AppConfig.currentSqh = Integer.valueOf(sqh);
            AppConfig.defaultSqh = AppConfig.currentSqh;
            SharedPreferences sp = GarmetroApplication.getInstance().getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("user_last_login_sqh", sqh);
            editor.putString("user_last_login_sqhkey", sqhKey);
            editor.commit();

            // Passing null clears currentUser but leaves the login flag and the saved sqh as they
            // were.
            setLoggedIn(true);
        }
    }

    public static UserInfo getCurrentUser() {
        // When logged out, a new instance is returned each time, so setters called on it are lost.
        if (!UserSession.isLoggedIn()) {
            return new UserInfo();
        }
        if (null == currentUser) {
            // Logged in but with no stored user, for example after the process restarts, an empty
            // user is created once and reused.
            currentUser = new UserInfo();
        }
        return currentUser;
    }
}
