package com.garmetro.jktt;

import android.Manifest;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.garmetro.jktt.config.AppConstants;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.http.bos.BosClientProvider;
import com.garmetro.mylibrary.event.RxBus;
import com.garmetro.mylibrary.util.PrefsUtils;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server (api.host points at it). Each test
 * starts from the manifest's Application with the permissions granted; the process-wide caches
 * that a real process would start without are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0, new File("stubs/api-server/data"));
        System.setProperty("api.host", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("api.host");
    }

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void clearProcessState() throws Exception {
        // The test's Picasso stops with it, as it would with the app's process: its threads would
        // otherwise go on into the next test, where Robolectric has emptied their queues. Its
        // dispatcher stops first, so that no request it is handing on meets a stopped executor.
        Picasso picasso = (Picasso) getStatic(Picasso.class, "singleton");
        setStatic(Picasso.class, "singleton", null);
        if (picasso != null) {
            HandlerThread dispatcher = (HandlerThread) getField(getField(picasso, "dispatcher"), "dispatcherThread");
            dispatcher.quit();
            dispatcher.join();
            picasso.shutdown();
        }
        setStatic(PrefsUtils.class, "prefs", null);
        setStatic(RxBus.class, "instance", null);
        setStatic(BosClientProvider.class, "client", null);
        AppConfig.filePath = "";
        UserSession.setCurrentUser(null);
        AppConstants.appConfig = null;
        // FileProvider keeps the roots it found (this test's storage folders).
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
    }

    /** The text of the last toast shown, "" when none was. */
    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** Runs the main looper until the condition holds (background work may still be running). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /** Runs the main looper for a while, letting background work finish. */
    protected static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static Object getField(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
