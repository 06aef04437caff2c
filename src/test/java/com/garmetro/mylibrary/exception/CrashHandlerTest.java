/*
 * Runs with CrashingApp as the application and calls the default uncaught-exception handler
 * directly. CrashingApp records the error passed to onUncaughtError and throws Exiting from
 * releaseComponents, so the exit path ends in an exception crash() catches instead of ending the
 * process. With debugMode off, no log-*.log report appears under logPath. With it on, exactly one
 * appears, holding the version, device and error lines.
 */
package com.garmetro.mylibrary.exception;

import android.os.Environment;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.GarmetroApplication;
import com.garmetro.mylibrary.config.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@Config(application = CrashHandlerTest.CrashingApp.class)
public class CrashHandlerTest extends AppTestBase {

    /** The app as the manifest names it; exitApp stops where it releases the components, before the kill. */
    public static class CrashingApp extends GarmetroApplication {
        /**
         * The last error handed to onUncaughtError, read back through crash().
         */
        Throwable reported;

        @Override
        public void onUncaughtError(Throwable error) {
            reported = error;
            // Calling super keeps the real handling, including the report and the exit, running
            // after the recording.
            super.onUncaughtError(error);
        }

        @Override
        public void releaseComponents() {
            // Unwinds out of uncaughtException back into crash().
            throw new Exiting();
        }
    }

    /**
     * A dedicated type so crash() catches only this exit signal, and any other RuntimeException
     * still fails the test.
     */
    static class Exiting extends RuntimeException {
    }

    @After
    public void resetFlags() {
        // debugMode is static, so it is reset to keep it from leaking into later tests.
        AppConstants.debugMode = false;
    }

    private static CrashingApp crash(Throwable error) {
        try {
            // Calls the installed default handler on the current thread; fail runs only if the
            // handler returns without reaching releaseComponents.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), error);
            fail("the app did not exit");
        } catch (Exiting expected) {
            // exitApp reached
        }
        return (CrashingApp) RuntimeEnvironment.getApplication();
    }

    private static File[] reports() {
        return new File(AppConstants.logPath).listFiles((dir, name) -> name.startsWith("log-") && name.endsWith(".log"));
    }

    @Test
    public void uncaughtErrorReachesAppThenExits() {
        // Mounts external storage as the debug test does, so the two cases differ only in
        // debugMode.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IllegalStateException error = new IllegalStateException("boom");
        assertSame(error, crash(error).reported);
        // a release build (debugMode off, as raw/system leaves it) writes no report
        assertEquals(0, reports().length);
    }

    @Test
    public void debugBuildWritesReportToLogPath() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConstants.debugMode = true; // the report needs no other flag
        crash(new IllegalStateException("boom"));
        // One crash leaves exactly one report file.
        assertEquals(1, reports().length);
        String report = new String(Files.readAllBytes(reports()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(report, report.startsWith("版本信息：1.0.0\n设备信息："));
        assertTrue(report, report.contains("错误信息：java.lang.IllegalStateException: boom"));
    }
}
