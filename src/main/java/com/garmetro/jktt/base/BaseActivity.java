/*
 * Base screen for the app's activities. onCreate stores the context, then calls handleArguments
 * and then onInitialize. onResume and onPause flip isResumed and pass the activity to
 * StatService.onResume and StatService.onPause. onDestroy unsubscribes the RxJava subscriptions
 * that subclasses registered. It also offers a lazily created loading dialog, slide-animated
 * navigation, status bar styling chosen by API level, and hiding of the soft keyboard when a touch
 * lands outside the focused EditText. Subclasses supply initViews, initListeners and initData.
 */
package com.garmetro.jktt.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.garmetro.jktt.R;
import com.garmetro.jktt.util.StatusBarHelper;
import com.garmetro.jktt.widget.LoadingDialog;
import com.garmetro.mylibrary.event.Event;
import com.garmetro.mylibrary.event.RxBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 基础Activity封装
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Context context;
    protected boolean isResumed;
    public Dialog loadingDialog;
    protected TextView titleView;
    protected ImageView leftIcon;
    protected ImageView rightIcon;
    /**
     * Subclasses add their subscriptions here. Entries are never removed, and onDestroy
     * unsubscribes each one that is still active.
     */
    protected List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Single event-bus subscription, set at most once by subscribeEvent and released in onDestroy.
     */
    private Subscription actionSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // handleArguments runs before onInitialize, so state restored from the bundle is already
        // in place when initialization starts.
        handleArguments(savedInstanceState);
        onInitialize();
    }

    /**
     * 初始化参数
     */
    protected void onInitialize() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets subclasses skip UI work while the activity is not in the foreground; it becomes
        // false again in onPause.
        isResumed = true;
        StatService.onResume(this);//百度统计
    }

    /**
     * Below API 23 (M) only the fallback styling is applied, and colorStr and darkMode are
     * ignored. From M up, the colour string and dark-icon flag are handed to StatusBarHelper.
     */
    public void applyStatusBar(Activity activity, String colorStr, boolean darkMode, float alpha) {
        /**
         * 6.0以下的设备使用兼容处理
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarHelper.applyFallback(activity);
            return;
        }

        StatusBarHelper.applyStatusBar(activity, colorStr, darkMode);
    }

    /**
     * Same API-level split as the string overload, but the colour comes from a resource id.
     */
    public void applyStatusBar(Activity activity, int colorResId, boolean darkMode, float alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarHelper.applyFallback(activity);
            return;
        }

        StatusBarHelper.applyStatusBar(activity, colorResId, darkMode);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        StatService.onPause(this);//百度统计
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first. Subscriptions that were already unsubscribed are skipped, so
        // calling this twice on one entry does no harm.
        super.onDestroy();
        //取消订阅
        for (Subscription subscription : subscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        if (actionSubscription != null && !actionSubscription.isUnsubscribed()) {
            actionSubscription.unsubscribe();
        }
    }

    /**
     * 初始化界面显示相关数据，如：EditText的hint值。
     */
    protected abstract void initViews();

    /**
     * 初始化事件绑定相关
     */
    protected abstract void initListeners();

    /**
     * 获取并设置显示的相关数据
     */
    protected abstract void initData();

    /**
     * 显示加载中对话框
     */
    public void showLoading(String tips) {
        // The dialog is built only on the first call, so the tips text from that call stays in
        // place. Later calls reuse the dialog with its original text.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(this, tips);
        }
        loadingDialog.show();
    }

    /**
     * 关闭加载中对话框
     */
    public void dismissLoading() {
        // Does nothing if showLoading was never called or if the dialog is already hidden.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void finishWithSlideOut() {
        super.finish();
        // overridePendingTransition must follow finish so the push-right animations replace the
        // default exit transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    public void startActivityWithSlide(Intent intent) {
        super.startActivity(intent);
        // Called right after startActivity so the push-left animations apply to this transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 初始化参数
     */
    protected void handleArguments(Bundle savedInstanceState) {
        // The base version does nothing whether or not a bundle is given. Subclasses override it
        // to read saved state or intent extras.
        if (savedInstanceState == null)
            return;
    }

    /*************************  隐藏键盘   ****************************/
    private boolean touchHidesKeyboard = true;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a drag or lift never hides the keyboard on its own.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            //这里的判断主要是点击的View和当前输入的View，如果不是同一个view，隐藏键盘；否则，不操作（因为父类的操作都是过滤了子类的操作）
            if (isTouchOutsideEditText(v, ev))
                hideKeyboard(v.getWindowToken());
        }
        // The event is always passed on, so the touched view still gets the touch after the
        // keyboard is hidden.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Returns false unless the focused view is an EditText. Example: a field at window
        // position (100,200) that is 300x50 counts as inside only for 100<x<400 and 200<y<250. A
        // touch at (50,220) returns true and hides the keyboard, and a touch exactly on an edge
        // also counts as outside.
        if ((v != null) && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    protected void hideKeyboard(IBinder token) {
        // A null token, for example from a view with no window, leaves the keyboard as it is.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Shows the keyboard 300 ms after the call, from a new Timer's thread, which gives the field
     * time to be laid out and focused first.
     */
    public static void focusAndShowKeyboard(final EditText editText) {
        editText.setFocusable(true);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
            }
        }, 300);
    }

    //接收事件
    protected void subscribeEvent(Action1<Event> action1) {
        // Only the first action is subscribed. Later calls are ignored while a subscription is
        // held, even after it has been unsubscribed.
        if (actionSubscription == null) {
            actionSubscription = RxBus.getInstance().observe(Event.class).subscribe(action1);
        }
    }
}
