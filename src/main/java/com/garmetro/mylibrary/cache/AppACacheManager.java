/*
 * Keeps several named ACache stores, each opened with ACache.get on the application context the
 * first time one of its setters or getters runs, then reused through a static field. Like and send
 * flags are stored with a lifetime in seconds, while post times and counts are stored with none.
 * Each getter returns false or 0 when the entry is absent.
 */
package com.garmetro.mylibrary.cache;

import com.garmetro.mylibrary.BaseApplication;

public class AppACacheManager {

    private static ACache likeCache;
    private static final String LIKE = "like";
    private static ACache sendCache;
    private static final String SEND = "send";
    private static ACache postCache;
    private static final String POSTID = "postId";
    private static ACache postCountCache;
    private static final String RECOUNT = "reCount";
    private static ACache urlCache;

    public static void setIsLiks(String key, Boolean isLike) {
        if (likeCache == null)
            likeCache = ACache.get(BaseApplication.getApplication(), LIKE);
        // 8小时（秒）
        likeCache.put(key, isLike, 28800);
    }

    public static Boolean getIsLikes(String key) {
        if (likeCache == null)
            likeCache = ACache.get(BaseApplication.getApplication(), LIKE);
        // getAsObject is called twice, once to test for absence and once to read; an absent or
        // expired entry gives false instead of null.
        if (likeCache.getAsObject(key) == null)
            return false;
        return (Boolean) likeCache.getAsObject(key);
    }

    /**
     * The flag is kept for 600 seconds, so a getSend call ten minutes after setSend sees the entry
     * gone and returns false.
     */
    public static void setSend(String key, Boolean isLike) {
        if (sendCache == null)
            sendCache = ACache.get(BaseApplication.getApplication(), SEND);
        // 10分钟（秒）
        sendCache.put(key, isLike, 600);
    }

    public static Boolean getSend(String key) {
        if (sendCache == null)
            sendCache = ACache.get(BaseApplication.getApplication(), SEND);
        if (sendCache.getAsObject(key) == null)
            return false;
        return (Boolean) sendCache.getAsObject(key);
    }

    /**
     * No lifetime is passed here, unlike the flag setters, so the stored time stays until it is
     * overwritten or the cache is cleared.
     */
    public static void putPostTime(String key, long time) {
        if (postCache == null) {
            postCache = ACache.get(BaseApplication.getApplication(), POSTID);
        }
        postCache.put(key, time);
    }

    public static long getPostTime(String key) {
        if (postCache == null) {
            postCache = ACache.get(BaseApplication.getApplication(), POSTID);
        }
        if (postCache.getAsObject(key) == null)
            return 0;
        // Casting the Object result to long needs a stored Long; a value of another type under
        // this key would throw ClassCastException.
        return (long) postCache.getAsObject(key);
    }

    public static void putReCount(String key, int count) {
        if (postCountCache == null) {
            postCountCache = ACache.get(BaseApplication.getApplication(), RECOUNT);
        }
        postCountCache.put(key, count);
    }

    public static int getReCount(String key) {
        if (postCountCache == null) {
            postCountCache = ACache.get(BaseApplication.getApplication(), RECOUNT);
        }
        if (postCountCache.getAsObject(key) == null)
            return 0;
        // Same absent-means-0 rule as getPostTime; the cast needs an Integer to have been stored
        // under the key.
        return (int) postCountCache.getAsObject(key);
    }
}
