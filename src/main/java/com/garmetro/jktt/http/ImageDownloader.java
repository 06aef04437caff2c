/*
 * Picasso Downloader backed by a caller-supplied OkHttpClient. load turns Picasso's network-policy
 * bit flags into an OkHttp CacheControl and runs the request synchronously. It returns the body
 * stream, whether the cache took part, and the content length. shutdown closes the client's disk
 * cache.
 */
package com.garmetro.jktt.http;

import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class ImageDownloader implements Downloader {

    /**
     * Used by both load and shutdown; load needs it non-null, while shutdown tolerates null.
     */
    OkHttpClient client = null;

    public ImageDownloader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;

        //如果发起的是离线请求，则配置缓存策略为OnlyIfCached
        if (networkPolicy != 0) {
            // Offline-only becomes FORCE_CACHE, which answers from the cache alone. OkHttp returns
            // 504 when nothing is cached, and the status check below turns that into a
            // ResponseException.
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                //不匹配 FORCE_NETWORK 只匹配 FORCE_CACHE
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                //如果有缓存则读取缓存，否则请求网络
                CacheControl.Builder builder = new CacheControl.Builder();

                // For example, a policy with NO_CACHE set but NO_STORE clear yields only no-cache:
                // the network is asked, and the result may still be stored.
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }

                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }

                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());

        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        // execute blocks the calling thread until headers arrive.
        okhttp3.Response response = client.newCall(builder.build()).execute();
        int responseCode = response.code();

        // Any status of 300 or above is a failure, including a redirect the client did not follow.
        // The body is closed first to release the connection. The message joins code and reason
        // with no separator, so 404 with "Not Found" gives "404Not Found".
        if (responseCode >= 300) {
            response.body().close();
            throw new ResponseException(responseCode + response.message(), networkPolicy, responseCode);
        }

        // A non-null cacheResponse means the cache took part, which includes a conditional request
        // revalidated against the network.
        boolean fromCache = response.cacheResponse() != null;
        ResponseBody responseBody = response.body();

        // contentLength is -1 when unknown; the stream stays open for Picasso to read and close.
        return new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());

    }

    @Override
    public void shutdown() {
        // Closing the Cache releases its disk files; an IOException is swallowed so shutdown never
        // throws.
        if (client != null) {
            Cache cache = client.cache();
            if (cache != null) {
                try {
                    cache.close();
                } catch (IOException e) {

                }
            }
        }
    }
}
