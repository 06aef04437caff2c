/*
 * Robolectric tests of MainActivity's main screen: the ten-title tab strip and its pager, and the
 * starting tab chosen by the "extra_type" Intent extra. They also check that the screen is built
 * only once the permission request is answered, where the avatar and search buttons lead, and the
 * two-press back exit. Each test builds the activity through start(type). The screen a button
 * opens is read from the shadow's record of started activities, so it is never actually launched.
 */
package com.garmetro.jktt.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.mylibrary.widget.BottomToast;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    @Before
    public void freshToast() throws Exception {
        // BottomToast keeps the application of the first test that used it
        Field instance = BottomToast.class.getDeclaredField("instance");
        // The field is private and static, so it has to be made accessible first; null is passed
        // as the target object.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * A null type still puts the extra into the Intent, with a null value; setup() runs create,
     * start and resume before the activity is returned.
     */
    private static MainActivity start(String type) {
        Intent intent = new Intent().putExtra("extra_type", type);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void tenTabsAndStartTab() {
        MainActivity activity = start(null);
        ViewGroup titles = activity.findViewById(R.id.title_container);
        String[] names = {"头条", "推送", "技巧", "科一", "科二", "科三", "科四", "新手", "法规", "段子"};
        // Checking the count first keeps the loop below from reading past the last child.
        assertEquals(names.length, titles.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) titles.getChildAt(i)).getText().toString());
        }
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.tab_vp)).getCurrentItem());
        assertEquals(10, ((ViewPager) activity.findViewById(R.id.tab_vp)).getAdapter().getCount());

        // "km2" starts on index 4, the fifth title.
        activity = start("km2");
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.tab_vp)).getCurrentItem());
        titles = activity.findViewById(R.id.title_container);
        // Clicking the tenth title moves the pager to index 9, which shows that the title views
        // drive the pager.
        titles.getChildAt(9).performClick();
        assertEquals(9, ((ViewPager) activity.findViewById(R.id.tab_vp)).getCurrentItem());
    }

    /** The screen is built in the permission callback, whatever the answer. */
    @Test
    public void screenBuiltOnPermissionAnswer() {
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With both permissions denied, the activity must ask for them, and the pager stays
        // without an adapter until an answer arrives.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        MainActivity activity = start(null);
        ViewPager pager = activity.findViewById(R.id.tab_vp);
        assertNull(pager.getAdapter());
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Robolectric records the permission request as an activity started for result; receiving
        // that result, with the platform's permission-result extras marking both as denied,
        // delivers the answer that builds the screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        assertEquals(10, pager.getAdapter().getCount());
    }

    @Test
    public void avatarOpensLoginOrPersonalCenter() {
        MainActivity activity = start(null);
        activity.findViewById(R.id.iv_left_1).performClick();
        assertEquals("com.garmetro.jktt.login.activity.NewLoginActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Setting the session flag directly, without any login, is enough to change where the
        // avatar leads.
        UserSession.setLoggedIn(true);
        activity.findViewById(R.id.iv_left_1).performClick();
        assertEquals("com.garmetro.jktt.login.activity.PersonalCenterActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchButtonOpensSearch() {
        MainActivity activity = start(null);
        activity.findViewById(R.id.iv_right_1).performClick();
        assertEquals("com.garmetro.jktt.search.activity.SearchActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() throws Exception {
        MainActivity activity = start(null);
        // The first press only shows the "再按一次退出" toast and starts the two-second window.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出", toast());
        // Sleeping 2.1 s lets the window lapse, so the next press counts as a first press again,
        // and only the third press, inside the new window, finishes.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
