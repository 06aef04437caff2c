/*
 * Keeps the search history JSON as one string preference under a fixed key. Clearing writes "",
 * which getSearchHistory reports as null, the same as a history that was never saved.
 */
package com.garmetro.jktt.util;

import com.garmetro.jktt.GarmetroApplication;
import com.garmetro.mylibrary.util.PrefsUtils;
import com.garmetro.mylibrary.util.StringUtils;

/**
 * 搜索历史（JSON）存取
 */
public class SearchHistoryStore {

    private static final String KEY = "search_history";

    /**
     * 没有历史时返回 null
     */
    public static String getSearchHistory() {
        String json = PrefsUtils.getString(GarmetroApplication.getInstance(), KEY);
        return StringUtils.isEmpty(json) ? null : json;
    }

    public static void saveSearchHistory(String json) {
        PrefsUtils.putString(GarmetroApplication.getInstance(), KEY, json);
    }

    public static void clearSearchHistory() {
        PrefsUtils.putString(GarmetroApplication.getInstance(), KEY, "");
    }
}
