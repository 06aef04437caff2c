// Stand-in for the Sina Weibo SDK (not served): its helper for unique ids.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
