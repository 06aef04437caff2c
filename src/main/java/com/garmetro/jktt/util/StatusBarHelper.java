/*
 * Colors the status bar and picks light or dark icons. Both applyStatusBar overloads resolve the
 * color, from a hex string or a color resource, and share apply.
 */
package com.garmetro.jktt.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色与图标深浅
 */
public class StatusBarHelper {

    /**
     * 6.0 以下无法设置深色图标，使用半透明黑色状态栏
     */
    public static void applyFallback(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // ARGB value whose alpha 0x66 is 102 of 255, about 40% opaque black.
            window.setStatusBarColor(Color.parseColor("#66000000"));
        }
    }

    public static void applyStatusBar(Activity activity, String colorHex, boolean darkIcons) {
        apply(activity, Color.parseColor(colorHex), darkIcons);
    }

    public static void applyStatusBar(Activity activity, int colorResId, boolean darkIcons) {
        apply(activity, ContextCompat.getColor(activity, colorResId), darkIcons);
    }

    private static void apply(Activity activity, int color, boolean darkIcons) {
        Window window = activity.getWindow();
        // A translucent status bar ignores setStatusBarColor, so that flag is cleared first. The
        // bar must also draw its own background for the color to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Only the light-status-bar bit is toggled, so other system UI flags already set on
            // the decor view are kept.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
