/*
 * Shows one shared custom text toast near the bottom of the screen. On API 25 and up it is a
 * normal Toast whose duration is picked from the requested time. Below that, the toast's internal
 * TN object is driven by reflection: show is called directly, and a Handler-posted runnable calls
 * hide after the requested delay. The shown flag ties the legacy path together: while it is true,
 * a new call only changes the text and restarts the hide timer.
 */
package com.garmetro.mylibrary.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetro.mylibrary.R;
import com.garmetro.mylibrary.util.DisplayUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BottomToast {

    private Toast toast;
    private TextView textView;
    private static BottomToast instance;
    /**
     * Handler() binds to the looper of the thread that first builds the instance, so getInstance
     * must first be called on a thread with a Looper, and hideRunnable runs on that thread.
     */
    private Handler handler = new Handler();

    private Object tnObject;
    private Field tnField; // Toast.TN field

    private Field nextViewField;
    private Method hideMethod;
    private Method showMethod;

    private boolean shown = false;

    private BottomToast(Context context) {
        toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, (int) DisplayUtil.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 65.0F));
        textView = (TextView) LayoutInflater.from(context).inflate(
                R.layout.layout_custom_bottom_toast, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            toast.setView(textView);
        } else {
            initReflection();
        }
    }

    public static BottomToast getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding an Activity; later calls
            // ignore their context argument.
            instance = new BottomToast(context.getApplicationContext());
        }
        return instance;
    }

    public void showText(String text, long timeInMilliSeconds) {

        textView.setText(text);

        // API 25+ uses the regular toast; older versions drive the toast's TN by reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // For example, 1500 ms gives LENGTH_SHORT and 3000 ms gives LENGTH_LONG; exactly 2000
            // stays short.
            if (timeInMilliSeconds > 2000) {
                toast.setDuration(Toast.LENGTH_LONG);
            } else {
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            toast.show();
        } else {
            if (!shown) {
                showLegacy();
            } else {
                handler.removeCallbacks(hideRunnable);
            }
            handler.postDelayed(hideRunnable, timeInMilliSeconds);
        }
    }

    private void showLegacy() {
        try {
            nextViewField.set(tnObject, textView);
            showMethod.invoke(tnObject);
            // This is set only after show succeeds. If reflection failed in initReflection, the
            // fields are null, the call throws into the catch, and shown stays false.
            shown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLegacy() {
        try {
            hideMethod.invoke(tnObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initReflection() {
        try {
            tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            tnObject = tnField.get(toast);

            nextViewField = tnObject.getClass().getDeclaredField("mNextView");
            nextViewField.setAccessible(true);

            showMethod = tnObject.getClass().getDeclaredMethod("show");
            hideMethod = tnObject.getClass().getDeclaredMethod("hide");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideLegacy();
            shown = false;
        }
    };

}
