/*
 * Builder.build creates the single client: it builds an OkHttpClient with an API host interceptor,
 * optional body logging, caller interceptors and a default-header network interceptor; wraps it in
 * Retrofit with lenient Gson and RxJava adapters; creates the service from the given interface;
 * then copies in headers and, if enabled, wires Picasso to the same client. Later build calls
 * return the existing instance and ignore their own settings, and getInstance and getService
 * expose it.
 */
package com.garmetro.mylibrary.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Process-wide singleton that holds the Retrofit service and its OkHttp client, and is created
 * only through Builder.build.
 */
public class RetrofitClient<T> {

    /**
     * Volatile, so the instance written in build is visible to other threads in the unlocked null
     * checks.
     */
    private static volatile RetrofitClient instance;
    /**
     * The header interceptor reads this map on every request, so headers copied in after the
     * client is built still apply.
     */
    private final Map<String, String> headers = new HashMap<>();
    private T service;
    private OkHttpClient httpClient;

    private RetrofitClient() {

    }

    private void initRetrofit(Context context, Class<T> clazz, boolean debug, List<Interceptor> networkInterceptors, List<Interceptor> interceptors, String baseUrl) {
        buildHttpClient(debug, networkInterceptors, interceptors);

        // Lenient parsing makes Gson accept JSON that strict mode rejects, such as unquoted names.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                // Enqueued calls answer on the main thread, as Retrofit does on Android.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();

        // Retrofit requires clazz to be an interface.
        service = retrofit.create(clazz);
    }

    private void buildHttpClient(boolean debug, List<Interceptor> networkInterceptors, List<Interceptor> interceptors) {
        // The client is built only once per RetrofitClient.
        if (httpClient == null) {
            OkHttpClient.Builder httpClientBuilder = new OkHttpClient().newBuilder()
                    .addInterceptor(new ApiHostInterceptor());
            if (debug) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // BODY logs headers and full request and response bodies.
                httpClientBuilder.addInterceptor(loggingInterceptor);
            }
            if (networkInterceptors != null && networkInterceptors.size() > 0) {
                for (Interceptor interceptor : networkInterceptors) {
                    httpClientBuilder.addNetworkInterceptor(interceptor);
                }
            }
            if (interceptors != null && interceptors.size() > 0) {
                for (Interceptor interceptor : interceptors) {
                    httpClientBuilder.addInterceptor(interceptor);
                }
            }
            // The builder's headers go on each request that lacks them, after the interceptors
            // above, so a header an interceptor sets is kept as it is.
            httpClientBuilder.addNetworkInterceptor(chain -> {
                Request.Builder request = chain.request().newBuilder();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // For example, with default {"token": "a"}, a request already carrying token
                    // "b" keeps "b", and one without token gets "a".
                    if (chain.request().header(header.getKey()) == null) {
                        request.header(header.getKey(), header.getValue());
                    }
                }
                return chain.proceed(request.build());
            });
            // No HTTP response cache is used.
            httpClientBuilder.cache(null);

            // Connect, read and write timeouts are each 10 * 1000 ms = 10 seconds.
            httpClientBuilder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            httpClientBuilder.readTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            httpClientBuilder.writeTimeout(10 * 1000, TimeUnit.MILLISECONDS);

            httpClient = httpClientBuilder.build();
        }
    }

    private void initPicasso(Context context) {
        Picasso.Builder builder = new Picasso.Builder(context);
        // Images load through the same OkHttpClient, so they get the same interceptors, headers
        // and timeouts.
        builder.downloader(new OkHttpDownloader(httpClient));
        Picasso built = builder.build();
        // Picasso throws IllegalStateException if its singleton has already been set.
        Picasso.setSingletonInstance(built);
    }

    /**
     * Throws NullPointerException until Builder.build has created the instance.
     */
    public static synchronized RetrofitClient getInstance() {
        // Never creates an instance; it only reports that none exists by throwing.
        if (instance == null) {
            synchronized (RetrofitClient.class) {
                if (instance == null) {
                    throw new NullPointerException();
                }
            }
        }
        return instance;
    }

    public T getService() {
        return service;
    }

    public static final class Builder<T> {

        /**
         * Used unless setBaseUrl is called; Retrofit rejects a base URL that does not end in "/".
         */
        private String baseUrl = "http://api.service.example/";
        private boolean debug = false;
        private Map<String, String> headers;
        private final List<Interceptor> networkInterceptors = new ArrayList<>();
        private final List<Interceptor> interceptors = new ArrayList<>();
        private boolean usePicasso = false;

        public Builder<T> setHeaders(HashMap<String, String> headers) {
            // The map is kept by reference and copied into the client only inside build.
            this.headers = headers;
            return this;
        }

        public Builder<T> setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder<T> setBaseUrl(String url) {
            baseUrl = url;
            return this;
        }

        public Builder<T> addNetworkInterceptor(Interceptor interceptor) {
            networkInterceptors.add(interceptor);
            return this;
        }

        public RetrofitClient<T> build(Context context, Class<T> clazz) {
            // A second build returns the first client with its original service and settings;
            // clazz and this builder's values are ignored.
            if (instance != null) {
                synchronized (RetrofitClient.class) {
                    if (instance != null) {
                        return instance;
                    }
                }
            }

            RetrofitClient<T> client = new RetrofitClient<>();
            // The application context is passed so that no Activity is held by the singleton.
            client.initRetrofit(context.getApplicationContext(), clazz, debug, networkInterceptors, interceptors, baseUrl);
            // Published once its service exists, so a failed build leaves none behind.
            instance = client;
            if (headers != null) {
                // Clearing first makes the builder's map replace, not merge with, any existing
                // headers.
                instance.headers.clear();
                instance.headers.putAll(headers);
            }
            if (usePicasso) {
                instance.initPicasso(context.getApplicationContext());
            }
            return instance;
        }

    }

}
