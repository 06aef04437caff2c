/*
 * Draws the feedback screen once and checks that its submit button asks for no further redraw and
 * that its background is filled with the grey_D9D9D9 resource colour.
 */
package com.garmetro.jktt.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;
import com.garmetro.jktt.setting.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The app's own widgets as the screens that use them draw them. */
public class ScreenWidgetsTest extends AppTestBase {

    @Test
    public void feedbackSubmitButtonDrawnOnceAsksForNoFurtherDraw() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
        View submit = activity.findViewById(R.id.rbtv_submit);
        View screen = activity.getWindow().getDecorView();
        // Draws the whole window into a bitmap of the window's size, so the submit button goes
        // through one full draw pass.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Not dirty after drawing means the button did not invalidate itself while being drawn.
        assertFalse(submit.isDirty());
        assertEquals(activity.getResources().getColor(R.color.grey_D9D9D9),
                ((GradientDrawable) submit.getBackground()).getColor().getDefaultColor());
    }
}
