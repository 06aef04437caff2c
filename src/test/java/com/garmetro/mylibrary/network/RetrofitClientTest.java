/*
 * Checks how RetrofitClient sends headers and how it behaves after a failed build. One test runs a
 * local JDK HttpServer, builds a client with default headers plus a network interceptor that adds
 * a referer, and inspects the headers that arrive. The builder's X-App header is sent once, and
 * the only referer received is the interceptor's, not the builder's default. The other test
 * repeats the slash-less base URL case. The static instance is cleared by reflection before and
 * after each test, so a cached client from one build never serves another.
 */
package com.garmetro.mylibrary.network;

import android.app.Application;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitClientTest {

    interface Service {
        @GET("x")
        Call<ResponseBody> get();
    }

    @Before
    @After
    public void clearInstance() throws Exception {
        // Runs on both @Before and @After, so neither an earlier test nor this one leaves a client
        // behind.
        Field instance = RetrofitClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The builder's headers go out on each request; one an interceptor sets is kept as it is. */
    @Test
    public void headersSentWhereTheRequestLacksThem() throws Exception {
        // Port 0 takes any free port; the URL below reads it back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-slot array lets the handler lambda store the headers from the server thread.
        Headers[] received = new Headers[1];
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestHeaders();
            // Status 200 with length -1 sends a response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // finally stops the server even if the request throws.
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("referer", "http://default/");
            headers.put("X-App", "1");
            RetrofitClient<Service> client = new RetrofitClient.Builder<Service>()
                    .setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .setHeaders(headers)
                    .addNetworkInterceptor(chain -> chain.proceed(chain.request().newBuilder().addHeader("referer", "http://app/").build()))
                    .build(RuntimeEnvironment.getApplication(), Service.class);
            // execute() is synchronous, so the headers are recorded before the assertions run.
            client.getService().get().execute();
        } finally {
            server.stop(0);
        }
        assertEquals(Collections.singletonList("1"), received[0].get("X-App"));
        // A single-element list proves the builder's default referer was not sent alongside the
        // interceptor's.
        assertEquals(Collections.singletonList("http://app/"), received[0].get("referer"));
    }

    /** Retrofit refuses a base URL without its trailing slash; the next build starts afresh. */
    @Test
    public void failedBuildLeavesNoInstance() {
        Application context = RuntimeEnvironment.getApplication();
        try {
            new RetrofitClient.Builder<Service>().setBaseUrl("http://api.example/v1").build(context, Service.class);
            fail("base URL without trailing slash accepted");
        } catch (IllegalArgumentException expected) {
        }
        assertNotNull(new RetrofitClient.Builder<Service>().setBaseUrl("http://api.example/v1/").build(context, Service.class).getService());
    }
}
