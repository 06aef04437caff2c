/*
 * Checks under Robolectric that a toast shown through YBToast for 2500 ms is cancelled once the
 * main looper has run three seconds on, and that its view holds the application context.
 */
package com.garmetro.mylibrary.widget;

import android.app.Activity;
import android.os.Looper;
import android.widget.Toast;

import com.garmetro.jktt.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class YBToastTest extends AppTestBase {

    @Test
    public void longToastHidesWhenItsTimeIsUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YBToast.getInstance(activity).showToast("已保存", 2500);
        Toast toast = ShadowToast.getLatestToast();
        // Three seconds takes the main looper past the 2500 ms asked for, so any delayed hide
        // posted to it has already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(toast).isCancelled());
        // the shared toast holds the application, not the screen that first asked for it
        assertSame(RuntimeEnvironment.getApplication(), toast.getView().getContext());
    }
}
