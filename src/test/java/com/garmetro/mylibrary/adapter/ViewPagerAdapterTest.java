/*
 * Gives a ViewPager a ViewPagerAdapter holding two plain views, attaches the pager to an activity
 * and runs the main looper. It then checks that the first view has become a child of the pager,
 * which shows the adapter places the given view objects themselves.
 */
package com.garmetro.mylibrary.adapter;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * A bare Application keeps the app's own startup out of this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewPagerAdapterTest {

    @Test
    public void pagerShowsTheGivenViews() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ViewPager pager = new ViewPager(activity);
        View first = new View(activity);
        pager.setAdapter(new ViewPagerAdapter(Arrays.asList(first, new View(activity))));
        activity.setContentView(pager);
        // Runs the main-thread work queued since setContentView, so the pager can lay out and add
        // its first page before the parent is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(pager, first.getParent());
    }
}
