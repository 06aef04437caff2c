/*
 * Shows one shared custom toast view, with an optional icon beside its text, for a caller-chosen
 * time in milliseconds. From API 25 the view is set on a Toast. Times up to 2000 ms use a short
 * toast. Longer times start a TimeCount countdown, and sevenRunnable re-shows the toast until the
 * countdown's onFinish hides it. Below API 25 the Toast's internal TN object is reached by
 * reflection: its show is called directly and hideRunnable is posted to call hide after the time.
 * isShow is shared by both paths and decides whether a show loop continues and whether pending
 * callbacks are replaced.
 */
package com.garmetro.mylibrary.widget;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetro.mylibrary.R;
import com.garmetro.mylibrary.utils.Utils;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * toast统一用自定义toast
 */
public class YBToast {
    private Context mContext;
    private Toast mToast;
    /**
     * Inflated once and reused by every show call, so each call overwrites the icon, text and
     * minimum width left by the previous one.
     */
    private final View mToastView;
    private final ImageView mIvIcon;
    private TextView textView;
    /**
     * Codes matched by showImageToast; any other string falls back to the info icon.
     */
    public static final String TYPE_INFO = "1";
    public static final String TYPE_SUCCESS = "2";
    public static final String TYPE_ERROR = "3";
    private static YBToast reflectToast;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the instance, so the
     * first getInstance call must run on a looper thread.
     */
    private Handler handler = new Handler();
    private TimeCount mTimeCount;

    /**
     * These reflection handles are set only below API 25, and stay null for any step of
     * reflectionTN that failed.
     */
    private Field tnField;
    private Field mNextViewField;

    private Method hideMethod;
    private Method showMethod;
    private Object tnObject;

    /**
     * Meaning differs by path: a reflected show succeeded below API 25, or the repeat loop is
     * active from API 25.
     */
    private boolean isShow = false;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
            isShow = false;
        }
    };
    private Runnable sevenRunnable = new Runnable() {
        @Override
        public void run() {
            showUntilCancel();
        }
    };

    private YBToast(Context context) {
        this.mContext = context;
        mToast = new Toast(mContext);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToastView = LayoutInflater.from(mContext).inflate(R.layout.layout_yb_toast, null);
        mIvIcon = (ImageView) mToastView.findViewById(R.id.iv_icon);
        textView = (TextView) mToastView.findViewById(R.id.tv_content);
        // Below API 25 the view is not set on the Toast; show() hands it to TN instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            mToast.setView(mToastView);
        } else {
            reflectionTN();
        }
    }

    public static YBToast getInstance(Context context) {
        // The application's context is kept, not a screen's; all callers share this instance and
        // its view.
        if (reflectToast == null) {
            reflectToast = new YBToast(context.getApplicationContext());
        }
        return reflectToast;
    }

    public void showToast(final String text) {
        // Defaults to 500 ms, which from API 25 becomes a short toast.
        showToast(text, 500);
    }

    public void showToast(final String text, long duration) {
        mIvIcon.setVisibility(View.GONE);
        // Zero minimum width because no icon is shown.
        textView.setMinWidth(Utils.dip2px(mContext, 0));
        showAll(text, duration);
    }

    private void showAll(String text, long duration) {
        textView.setText(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // For example, 3000 ms takes the countdown path, while 1500 ms shows LENGTH_SHORT and
            // the exact value is not used.
            if (duration > 2000) {
                showSeven(duration);
            } else {
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.show();
            }
        } else {
            if (!isShow) {
                show();
            } else {
                // Removing the pending hide restarts the time from now. For example, calls at 0
                // and 300 ms, each for 500 ms, hide the toast at 800 ms.
                handler.removeCallbacks(hideRunnable);
            }
            handler.postDelayed(hideRunnable, duration);
        }
    }

    private void show() {
        try {
            // TN shows whatever mNextView holds, so the view must be set before show is invoked.
            mNextViewField.set(tnObject, mToastView);
            showMethod.invoke(tnObject);
            // Reached only if invoke did not throw, so a failed show leaves isShow false.
            isShow = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancel() {
        // From API 25 the Toast shows the view itself, so it is cancelled itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            mToast.cancel();
            return;
        }
        try {
            hideMethod.invoke(tnObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过反射获取Toast内部的TN对象及其show/hide方法，以便自行控制显示时长
     */
    private void reflectionTN() {
        try {
            // If any lookup throws, the later fields stay null, and show() and cancel() catch and
            // print the resulting exception.
            tnField = mToast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            tnObject = tnField.get(mToast);
            mNextViewField = tnObject.getClass().getDeclaredField("mNextView");
            mNextViewField.setAccessible(true);
            showMethod = tnObject.getClass().getDeclaredMethod("show");
            hideMethod = tnObject.getClass().getDeclaredMethod("hide");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param type 系统内部定义的图标类型
     */
    public void showImageToast(final String text, final String type) {
        showImageToast(text, type, 500);
    }

    public void showImageToast(final String text, final String type, long duration) {
        mIvIcon.setVisibility(View.VISIBLE);
        // The 60 dp minimum keeps the text wide enough beside the icon.
        textView.setMinWidth(Utils.dip2px(mContext, 60));
        // A null type throws NullPointerException, because a String switch calls hashCode.
        switch (type) {
            case TYPE_INFO:
                mIvIcon.setImageResource(R.drawable.ic_toast_info);
                break;
            case TYPE_SUCCESS:
                mIvIcon.setImageResource(R.drawable.ic_toast_success);
                break;
            case TYPE_ERROR:
                mIvIcon.setImageResource(R.drawable.ic_toast_error);
                break;
            default:
                mIvIcon.setImageResource(R.drawable.ic_toast_info);
                break;
        }
        showAll(text, duration);
    }


    /**
     * @param resId 本地图标
     */
    public void showImageToast(final String text, final int resId) {
        showImageToast(text, resId, 500);
    }

    public void showImageToast(final String text, final int resId, long duration) {
        mIvIcon.setVisibility(View.VISIBLE);
        textView.setMinWidth(Utils.dip2px(mContext, 60));
        // Picasso loads asynchronously into the shared ImageView, so a later call can replace the
        // icon before this load finishes.
        Picasso.with(mContext).load(resId).into(mIvIcon);
        showAll(text, duration);
    }

    public void showUrlImgToast(final String text, final String url) {
        showUrlImgToast(text, url, 500);
    }

    public void showUrlImgToast(final String text, final String url, long duration) {
        mIvIcon.setVisibility(View.VISIBLE);
        textView.setMinWidth(Utils.dip2px(mContext, 60));
        Picasso.with(mContext).load(url).into(mIvIcon);
        showAll(text, duration);
    }

    public void hideToast() {
        cancel();
        isShow = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            handler.removeCallbacks(sevenRunnable);
        } else {
            handler.removeCallbacks(hideRunnable);
        }
    }

    /**
     * 长时传入
     */
    private void showSeven(long duration) {
        // Cancelling the old countdown stops its onFinish from hiding the new toast early.
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
        mTimeCount = new TimeCount(duration, 1000);

        // Removes the running loop so that only one sevenRunnable chain stays posted.
        if (isShow) {
            handler.removeCallbacks(sevenRunnable);
        }

        mTimeCount.start();
        isShow = true;
        showUntilCancel();
    }

    private void showUntilCancel() {
        if (!isShow) {
            return;
        }
        mToast.show();
        // Re-posting after 1 ms keeps calling show for as long as isShow stays true.
        handler.postDelayed(sevenRunnable, 1);
    }


    /**
     * Only onFinish matters; the 1000 ms ticks do nothing.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Cleared first so that any sevenRunnable still posted returns without showing.
            isShow = false;
            hideToast();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }
    }
}
