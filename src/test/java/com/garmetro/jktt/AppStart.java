/*
 * Checks a live start-up end to end. The activity is set up under Robolectric and the current
 * page's headline list is polled until it has rows. Only then are the titles, the rows and a
 * screenshot read, so all output describes loaded data. Waiting goes through idle, which moves the
 * main looper's clock in step with real time so that work on other threads can post back.
 */
package com.garmetro.jktt;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garmetro.jktt.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app (the manifest's Application, then MainActivity) against the server named by the
 * api.host property, prints the tab titles and the first rows, and writes target/main-screen.png.
 * Run: mvn -B test -Dtest=AppStart -Dapi.host=http://127.0.0.1:8089
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Fails at once with instructions, rather than timing out, when no server address is
        // given.
        assertNotNull("set -Dapi.host=http://127.0.0.1:<port> (a running stubs/api-server)", System.getProperty("api.host"));
        // Granted before the activity is built, so start-up finds these permissions already in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.tab_vp);
        View page = null;
        ListView list = null;
        long end = System.currentTimeMillis() + 15000;
        // Each pass idles 100 ms and looks again. The page view is null until the fragment has
        // one, and the list has no rows until the headlines arrive.
        while ((list == null || list.getCount() == 0) && System.currentTimeMillis() < end) {
            idle(100);
            page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
            list = page == null ? null : page.findViewById(R.id.lv_headlines);
        }
        assertTrue("no headlines from " + System.getProperty("api.host"), list != null && list.getCount() > 0);
        idle(3000); // images

        ViewGroup titles = activity.findViewById(R.id.title_container);
        StringBuilder tabs = new StringBuilder("Tabs:");
        for (int i = 0; i < titles.getChildCount(); i++) {
            // The current page's title is printed in brackets, as in "Tabs: A [B] C".
            tabs.append(i == pager.getCurrentItem() ? " [" : " ").append(((TextView) titles.getChildAt(i)).getText())
                    .append(i == pager.getCurrentItem() ? "]" : "");
        }
        System.out.println(tabs);
        // getChildCount counts only the rows the ListView has laid out, not getCount's full list.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.tv_tag) + " | " + text(row, R.id.tv_date) + " | " + text(row, R.id.tv_title));
        }

        View decor = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels at the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    private static void idle(long millis) throws InterruptedException {
        // The do-while steps the looper at least once, even for 0 ms. Each step advances the
        // looper's clock by 20 ms and then sleeps 20 ms, so other threads get real time to post
        // results.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the clock moves, so fades end
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
