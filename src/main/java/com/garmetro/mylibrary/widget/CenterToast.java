/*
 * Shows one shared custom text toast in the middle of the screen. On API 25 and up the standard
 * Toast is used, with its duration chosen from the requested time. On older versions the toast's
 * internal TN is reached by reflection, shown immediately, and hidden by a runnable posted to the
 * Handler after the requested delay. The shown flag decides whether a call starts a new display or
 * only extends the current one.
 */
package com.garmetro.mylibrary.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetro.mylibrary.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CenterToast {

    private Toast toast;
    private TextView textView;
    private static CenterToast instance;
    /**
     * The no-argument Handler uses the looper of the thread that constructs the singleton, so the
     * first getInstance call needs a Looper thread, and the hide runs there.
     */
    private Handler handler = new Handler();

    private Object tnObject;
    private Field tnField; // Toast.TN field

    private Field nextViewField;
    private Method hideMethod;
    private Method showMethod;

    private boolean shown = false;

    private CenterToast(Context context) {
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        textView = (TextView) LayoutInflater.from(context).inflate(R.layout.yb_toast, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            toast.setView(textView);
        } else {
            initReflection();
        }
    }

    public static CenterToast getInstance(Context context) {
        if (instance == null) {
            instance = new CenterToast(context.getApplicationContext());
        }
        return instance;
    }

    public void showText(String text) {
        // The 500 ms default maps to LENGTH_SHORT on API 25 and up.
        showText(text, 500);
    }

    public void showText(String text, long timeInMilliSeconds) {

        textView.setText(text);

        // API 25+ uses the regular toast; older versions drive the toast's TN by reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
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
                // While the toast is visible, cancelling the pending hide and reposting it extends
                // the display to timeInMilliSeconds from this call; the text has already been
                // swapped on the same view.
                handler.removeCallbacks(hideRunnable);
            }
            handler.postDelayed(hideRunnable, timeInMilliSeconds);
        }
    }

    private void showLegacy() {
        try {
            nextViewField.set(tnObject, textView);
            showMethod.invoke(tnObject);
            // If initReflection failed, the null fields make this throw into the catch, so shown
            // remains false and the next call tries again.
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
