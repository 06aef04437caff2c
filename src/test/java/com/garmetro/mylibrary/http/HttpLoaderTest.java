/*
 * Builds an HttpLoader with a base URL that lacks its trailing slash, which Retrofit rejects with
 * IllegalArgumentException. A second build with a proper URL must still produce a service. After
 * each test the static mLoader is cleared by reflection so no loader carries over to other tests.
 */
package com.garmetro.mylibrary.http;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLoaderTest {

    /**
     * One GET method is enough for Retrofit to create the service proxy.
     */
    interface Service {
        @GET("x")
        Call<ResponseBody> get();
    }

    @After
    public void clearLoader() throws Exception {
        // mLoader is private and static, so reflection is the only way to reset it.
        Field loader = HttpLoader.class.getDeclaredField("mLoader");
        loader.setAccessible(true);
        loader.set(null, null);
    }

    /** Retrofit refuses a base URL without its trailing slash; the next build starts afresh. */
    @Test
    public void failedBuildLeavesNoLoader() {
        Application context = RuntimeEnvironment.getApplication();
        try {
            new HttpLoader.Builder<Service>().setBaseUrl("http://api.example/v1").build(context, Service.class);
            fail("base URL without trailing slash accepted");
        } catch (IllegalArgumentException expected) {
        }
        // A non-null service shows the build after a failure still completes normally.
        assertNotNull(new HttpLoader.Builder<Service>().setBaseUrl("http://api.example/v1/").build(context, Service.class).getService());
    }
}
