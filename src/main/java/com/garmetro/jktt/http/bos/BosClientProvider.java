/*
 * Builds one BosClient on the first request and returns that same instance afterwards. The client
 * is configured from the static credentials, endpoint and fixed limits. A non-null
 * ApiHostInterceptor.host() at build time replaces the endpoint and enables path-style access.
 */
package com.garmetro.jktt.http.bos;

import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.BosClientConfiguration;
import com.garmetro.mylibrary.network.ApiHostInterceptor;

public class BosClientProvider {

    /**
     * Once this is set, later changes to the static key, secret or endpoint fields do not reach
     * the cached client.
     */
    private static BosClient client = null;

    /* ====================== 百度对象存储配置信息 ====================== */
    public static String accessKey = "YOUR_BOS_ACCESS_KEY";
    public static String secretKey = "YOUR_BOS_SECRET_KEY";
    public static String endpoint = "https://bj.bcebos.com";
    public static String bucket = "cysq";

    public static BosClient getClient() {
        if (null != client) {
            return client;
        }
        // 初始化一个BosClient
        BosClientConfiguration config = new BosClientConfiguration();
        config.setCredentials(new DefaultBceCredentials(accessKey, secretKey));
        if (ApiHostInterceptor.host() != null) {
            // Overwrites the public endpoint field itself, so later reads of endpoint return the
            // host.
            endpoint = ApiHostInterceptor.host();
            config.setPathStyleAccessEnable(true);
        }
        config.setEndpoint(endpoint);
        // 设置超时
        config.setConnectionTimeoutInMillis(300 * 60 * 100);
        config.setSocketTimeoutInMillis(300 * 60 * 100);
        config.setMaxConnections(15);
        client = new BosClient(config);
        return client;
    }
}
