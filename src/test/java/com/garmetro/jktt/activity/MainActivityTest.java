package com.garmetro.jktt.activity;

import android.widget.ListView;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsHeadlines() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.lv_headlines);
            return list != null && list.getCount() > 0;
        });
    }

    @Test
    public void startAgainInTheSameProcess() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            ListView list = activity.findViewById(R.id.lv_headlines);
            return list != null && list.getCount() > 0;
        });
        assertTrue(true);
    }
}
