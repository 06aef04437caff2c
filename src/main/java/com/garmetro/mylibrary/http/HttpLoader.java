/*
 * Builds and holds one shared Retrofit service proxy. Builder collects the base URL, a logging
 * switch, interceptors, headers and a Picasso option. build() then creates the OkHttp client, then
 * Retrofit with a lenient Gson converter and the RxJava call adapter, then the proxy, and
 * publishes the loader in the static mLoader. From then on, getInstance() and every later build()
 * return that loader; before it exists, getInstance() throws. Headers are only stored, and the
 * same client can also back the Picasso singleton.
 */
package com.garmetro.mylibrary.http;

import android.content.Context;

import com.garmetro.jktt.http.OkHttpDownloader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求工厂类,基于OkHttp的rxjava封装
 */
public class HttpLoader<T> {
    final static private String TAG = "HttpLoader";
    /**
     * Set only in Builder.build(); volatile, so a loader published there is visible to other
     * threads.
     */
    private volatile static HttpLoader mLoader;
    private T mHttpService;
    private OkHttpClient mOkHttpClient;
    /**
     * 请求头
     */
    private final Map<String, String> mHeader = new HashMap<String, String>();

    /**
     * The client must exist before the Retrofit builder reads mOkHttpClient. setLenient lets Gson
     * accept loosely formed JSON such as unquoted names.
     */
    private void init(Context context, Class<T> clazz, boolean httpLogSwitch, List<Interceptor> networkInterceptors, List<Interceptor> interceptors, String baseUrl) {
        //初始化okHttpClient
        initOkHttp(httpLogSwitch, networkInterceptors, interceptors);
        // create a new gson
        Gson gson = new GsonBuilder().setLenient().create();
        // create a new retrofit with the gson
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(mOkHttpClient).addConverterFactory(GsonConverterFactory.create(gson)).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
        // create the service using the retrofit
        mHttpService = retrofit.create(clazz);
    }

    private void initOkHttp(boolean httpLogSwitch, List<Interceptor> networkInterceptors, List<Interceptor> interceptors) {
        // Each build() makes a new loader, so the client is null here and gets built once per
        // loader.
        if (mOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            // 打印日志喽
            if (httpLogSwitch) {
                HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
                logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Added as the first application interceptor, so it logs requests before later
                // interceptors change them. BODY level logs headers and full bodies.
                builder.addInterceptor(logInterceptor);
            }
            // add network interceptors
            if (networkInterceptors != null && networkInterceptors.size() > 0) {
                for (Interceptor interceptor : networkInterceptors) {
                    // Network interceptors wrap the actual network exchange and run after the
                    // application interceptors.
                    builder.addNetworkInterceptor(interceptor);
                }
            }
            // add other interceptors
            if (interceptors != null && interceptors.size() > 0) {
                for (Interceptor interceptor : interceptors) {
                    builder.addInterceptor(interceptor);
                }
            }
            // Null disables OkHttp's response cache, so every call goes to the network.
            builder.cache(null);
            // 10 * 1000 ms gives 10 seconds each for connecting, reading and writing.
            builder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            builder.readTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            mOkHttpClient = builder.build();
        }
    }

    /**
     * 初始化Picasso配置
     */
    private void initPicasso(Context context) {
        Picasso picasso = new Picasso.Builder(context).downloader(new OkHttpDownloader(mOkHttpClient)).build();
        // Picasso throws IllegalStateException if its singleton was already set, for example by
        // other code.
        Picasso.setSingletonInstance(picasso);
    }

    //=======================================以下是所有对外提供的接口暴露方法=======================================

    private HttpLoader() {
    }

    /**
     * Never creates a loader: it throws NullPointerException until Builder.build() has run.
     */
    public static synchronized HttpLoader getInstance() {
        if (mLoader == null) {
            synchronized (HttpLoader.class) {
                if (mLoader == null) {
                    throw new NullPointerException();
                }
            }
        }
        return mLoader;
    }

    public T getService() {
        return mHttpService;
    }

    /**
     * Returns the live map, so callers' changes are seen by later readers; nothing in this class
     * adds these headers to requests.
     */
    public Map<String, String> getHeader() {
        return mHeader;
    }

    /**
     * 该builder对象支持链式调用
     */
    public final static class Builder<T> {
        private Map<String, String> mHeader;
        /**
         * Retrofit rejects a base URL whose path does not end in a slash.
         */
        private String baseUrl = "http://api.exam-service.example/";
        private boolean httpLogSwitch = false;

        /**
         * Interceptors are applied in the order added; adding one twice registers it twice.
         */
        final private List<Interceptor> networkInterceptors = new ArrayList<Interceptor>();
        final private List<Interceptor> interceptors = new ArrayList<Interceptor>();

        private boolean isInitPicasso = false;

        public Builder() {
        }

        public Builder<T> setHeader(HashMap<String, String> header) {
            this.mHeader = header;
            return this;
        }

        public Builder<T> setHttpLogSwitch(boolean httpLogSwitch) {
            this.httpLogSwitch = httpLogSwitch;
            return this;
        }

        public Builder<T> setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder<T> setIsInitPicasso(boolean isInitPicasso) {
            this.isInitPicasso = isInitPicasso;
            return this;
        }

        public Builder<T> addNetworkInterceptor(Interceptor interceptor) {
            this.networkInterceptors.add(interceptor);
            return this;
        }

        public Builder<T> addInterceptor(Interceptor interceptor) {
            this.interceptors.add(interceptor);
            return this;
        }

        public HttpLoader<T> build(Context context, Class<T> httpService) {
            //已初始化则直接返回已有实例
            if (mLoader != null) {
                synchronized (HttpLoader.class) {
                    if (mLoader != null) {
                        return mLoader;
                    }
                }
            }
            //init loader
            HttpLoader loader = new HttpLoader();
            //init http service
            loader.init(context.getApplicationContext(), httpService, httpLogSwitch, networkInterceptors, interceptors, baseUrl);
            // Published once its service exists, so a failed build leaves none behind.
            mLoader = loader;
            //set header
            if (mHeader != null) {
                // Replaces rather than merges: the existing headers are cleared first.
                mLoader.mHeader.clear();
                mLoader.mHeader.putAll(mHeader);
            }
            //initPicasso
            if (isInitPicasso) {
                mLoader.initPicasso(context.getApplicationContext());
            }
            //返回网络请求实例
            return mLoader;
        }

    }
}
