/*
 * Shows a NewCustomDialog built from a CustomDialogBean on a live AboutActivity and checks what it
 * renders. Title and content come from the bean, the cover stays hidden when none is set, and the
 * two button listeners fire in click order. With back-key ignoring on, back leaves the dialog
 * open. A second dialog from an empty bean hides the title/content block and the button row, and
 * back closes it because that flag was never set.
 */
package com.garmetro.jktt.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;
import com.garmetro.jktt.bean.CustomDialogBean;
import com.garmetro.jktt.setting.activity.AboutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NewCustomDialogTest extends AppTestBase {

    @Test
    public void showsTheBeanAndHidesWhatIsEmpty() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        CustomDialogBean bean = new CustomDialogBean();
        bean.setTitle("提示");
        bean.setContent("内容");
        bean.setLeftButton("取消", v -> clicks.add("left"));
        bean.setRightButton("确定", v -> clicks.add("right"));
        NewCustomDialog dialog = new NewCustomDialog(activity, bean);
        // Because of this flag, the onBackPressed call further down must leave the dialog showing.
        dialog.setIgnoreBackKey(true);
        dialog.show();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_cover).getVisibility());
        dialog.findViewById(R.id.tv_left_button).performClick();
        dialog.findViewById(R.id.tv_right_button).performClick();
        assertEquals(Arrays.asList("left", "right"), clicks);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Uses the same activity but a fresh bean with nothing set and the default back handling.
        NewCustomDialog empty = new NewCustomDialog(activity, new CustomDialogBean());
        empty.show();
        assertEquals(View.GONE, empty.findViewById(R.id.ll_title_content).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.btn_bottom).getVisibility());
        empty.onBackPressed();
        assertFalse(empty.isShowing());
    }
}
