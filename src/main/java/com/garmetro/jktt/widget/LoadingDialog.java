/*
 * Builds its layout in code: a centered vertical column with a spinner and, when the tips text is
 * non-empty, a label below it.
 */
package com.garmetro.jktt.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：进度圈和可选的提示文字
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String tips) {
        super(context);
        // Must come before setContentView, since window features can't be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24dp converted to pixels, for example 48 px at density 2.0.
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(tips)) {
            TextView text = new TextView(context);
            text.setText(tips);
            layout.addView(text);
        }
        setContentView(layout);
        // Touching outside does not dismiss it; cancelling with the back key is left at the Dialog
        // default.
        setCanceledOnTouchOutside(false);
    }
}
