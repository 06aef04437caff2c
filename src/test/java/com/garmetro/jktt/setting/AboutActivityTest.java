/*
 * A single Robolectric test of the about screen checks its title and version text, that the
 * website row opens LinkWebActivity with the site address in "_URL", and that the copy row puts
 * the account id "example_mp" on the clipboard as the first clip item and shows a toast.
 */
package com.garmetro.jktt.setting;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;
import com.garmetro.jktt.setting.activity.AboutActivity;
import com.garmetro.jktt.web.LinkWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AboutActivityTest extends AppTestBase {

    @Test
    public void showsVersionOpensWebsiteAndCopiesAccountId() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("关于我们", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1.0.0.1", ((TextView) activity.findViewById(R.id.tv_versionTextView)).getText().toString());

        activity.findViewById(R.id.rl_open_www).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://www.app.example/", started.getStringExtra("_URL"));

        activity.findViewById(R.id.rl_copy_mp).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("example_mp", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("内容复制成功", toast());
    }
}
