// Stand-in for the Sina Weibo SDK (not served): the factory of the share API.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new WeiboShareAPIImpl(context.getApplicationContext());
    }
}
