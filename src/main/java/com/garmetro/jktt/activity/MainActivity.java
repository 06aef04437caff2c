/*
 * Shows the main screen: a ViewPager of ten HeadLinesFragment pages, one per channel code, tied to
 * a scrolling tab menu, plus avatar and search buttons. Setup starts only when the permission
 * request returns. initData then builds the pages, picks the first tab from the "extra_type" extra
 * read in onInitialize, subscribes to logout, user info and session events, and fetches the app
 * config before calling autoLogin. autoLogin restores the stored account from preferences, either
 * from cache or after a server check, and posts the result on RxBus, where subscribeUserInfo loads
 * the avatar from it.
 */
package com.garmetro.jktt.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.bean.UserInfo;
import com.garmetro.jktt.config.AppConstants;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.fragment.HeadLinesFragment;
import com.garmetro.jktt.http.AccountApi;
import com.garmetro.jktt.http.GeneralApi;
import com.garmetro.jktt.http.bean.AppConfigBean;
import com.garmetro.jktt.login.bean.RxLoginOutInfo;
import com.garmetro.jktt.login.bean.UserInfoBean;
import com.garmetro.mylibrary.util.JsonUtils;
import com.garmetro.jktt.util.PermissionUtil;
import com.garmetro.mylibrary.adapter.FragmentPageAdapter;
import com.garmetro.mylibrary.event.Event;
import com.garmetro.mylibrary.event.RxBus;
import com.garmetro.mylibrary.image.ImageLoader;
import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.network.Callback2;
import com.garmetro.mylibrary.util.DateUtils;
import com.garmetro.mylibrary.util.StringUtils;
import com.garmetro.mylibrary.widget.BottomToast;
import com.garmetro.yblayout.widget.YBScrollMenu;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * <p>描述：主页面</p>
 */
public class MainActivity extends BaseActivity {
    /**
     * Index of the tab shown first; initData sets it from category, and otherwise it stays 0, the
     * "tt" page.
     */
    private int selectedIndex = 0;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 until the first
     * press.
     */
    private long lastBackPressTime = 0;

    private ViewPager viewPager;
    private YBScrollMenu scrollMenu;
    private ImageView avatarIcon;
    private ImageView searchIcon;

    /**
     * Channel code from the "extra_type" extra, or null when the intent has no extras.
     */
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Views are not bound here; the permission callback runs initViews, initListeners and
        // initData.
        requestPermissions();
        // 状态栏显示
        applyStatusBar(this, R.color.white, true, 0.00f);
    }

    private void requestPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionUtil.requestPermissions(this, new Action1<Boolean>() {
            @Override
            public void call(Boolean bool) {
                // The granted flag is not checked, so views, listeners and data are set up whether
                // or not the permissions were given.
                onPermissionsResult(bool);
            }

            protected void onPermissionsResult(Boolean granted) {
                initViews();
                initListeners();
                initData();
            }
        }, permissions);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            category = bundle.getString("extra_type");
        }
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.tab_vp);
        avatarIcon = findViewById(R.id.iv_left_1);
        searchIcon = findViewById(R.id.iv_right_1);
        scrollMenu = findViewById(R.id.yb_scroll_menu);
    }

    @Override
    protected void initListeners() {
        // Both clicks go to onClick below, which switches on the view id.
        avatarIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Fragment order fixes the tab positions. setupTabs lists titles in the same order, and
        // the switch below maps each channel code to the same index, so all three must change
        // together.
        List<Fragment> mFragments = new ArrayList<>();
        HeadLinesFragment fragment0 = new HeadLinesFragment();
        fragment0.channel = "tt";
        mFragments.add(fragment0);

        HeadLinesFragment fragment1 = new HeadLinesFragment();
        fragment1.channel = "ts";
        mFragments.add(fragment1);

        HeadLinesFragment fragment2 = new HeadLinesFragment();
        fragment2.channel = "jq";
        mFragments.add(fragment2);

        HeadLinesFragment fragment3 = new HeadLinesFragment();
        fragment3.channel = "km1";
        mFragments.add(fragment3);

        HeadLinesFragment fragment4 = new HeadLinesFragment();
        fragment4.channel = "km2";
        mFragments.add(fragment4);

        HeadLinesFragment fragment5 = new HeadLinesFragment();
        fragment5.channel = "km3";
        mFragments.add(fragment5);

        HeadLinesFragment fragment6 = new HeadLinesFragment();
        fragment6.channel = "km4";
        mFragments.add(fragment6);

        HeadLinesFragment fragment7 = new HeadLinesFragment();
        fragment7.channel = "nz";
        mFragments.add(fragment7);

        HeadLinesFragment fragment8 = new HeadLinesFragment();
        fragment8.channel = "fg";
        mFragments.add(fragment8);

        HeadLinesFragment fragment9 = new HeadLinesFragment();
        fragment9.channel = "dz";
        mFragments.add(fragment9);

        // A category that matches no case, or a missing one, leaves selectedIndex unchanged,
        // normally 0.
        switch (StringUtils.toSafeString(category)) {
            case "tt":
                selectedIndex = 0;
                break;
            case "ts":
                selectedIndex = 1;
                break;
            case "jq":
                selectedIndex = 2;
                break;
            case "km1":
                selectedIndex = 3;
                break;
            case "km2":
                selectedIndex = 4;
                break;
            case "km3":
                selectedIndex = 5;
                break;
            case "km4":
                selectedIndex = 6;
                break;
            case "nz":
                selectedIndex = 7;
                break;
            case "fg":
                selectedIndex = 8;
                break;
            case "dz":
                selectedIndex = 9;
                break;
        }

        if (selectedIndex >= mFragments.size()) {
            selectedIndex = 0;
        }

        // With ten pages, a limit of 9 keeps every other page alive from any position, so no
        // fragment is destroyed and rebuilt while swiping.
        viewPager.setOffscreenPageLimit(9);
        FragmentPageAdapter adapter = new FragmentPageAdapter(getSupportFragmentManager(), mFragments);
        viewPager.setAdapter(adapter);
        setupTabs();

        subscribeLogout();
        subscribeUserInfo();
        // Auto login waits for the app config (its user edition date), fetched or not.
        GeneralApi.getAppConfig(new Callback2<JsonObject>() {
            @Override
            public void onNext(JsonObject json) {
                // The parsed config is stored in AppConstants before autoLogin runs, so autoLogin
                // can compare against its user edition date.
                AppConstants.appConfig = JsonUtils.fromJson(json.toString(), AppConfigBean.class);
                autoLogin();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // autoLogin still runs on failure, using whatever appConfig holds; when that is
                // null, it always takes the server check path.
                autoLogin();
            }
        });
        subscribeEvent(new Action1<Event>() {
            @Override
            public void call(Event event) {
                onSessionEvent(event);
            }

            private void onSessionEvent(Event event) {
                // Only events with code 30015 are handled; they reload the avatar from the current
                // session photo.
                switch (event.getCode()) {
                    case 30015:
                        loadAvatar();
                        break;
                }
            }
        });
    }

    private void loadAvatar() {
        ImageLoader.loadCroppedImage(this, UserSession.getPhoto(), avatarIcon);
    }

    private void setupTabs() {
        List<String> categoryItems = new ArrayList<>();
        categoryItems.add("头条");
        categoryItems.add("推送");
        categoryItems.add("技巧");
        categoryItems.add("科一");
        categoryItems.add("科二");
        categoryItems.add("科三");
        categoryItems.add("科四");
        categoryItems.add("新手");
        categoryItems.add("法规");
        categoryItems.add("段子");

        // Titles line up by index with the fragments from initData; the menu is bound to the pager
        // before the first tab is selected.
        scrollMenu.setTitle(categoryItems);
        scrollMenu.setViewPager(viewPager);
        scrollMenu.setCurrentItem(selectedIndex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_1:
                // The avatar opens the personal center for a logged-in user and the login screen
                // otherwise.
                if (UserSession.isLoggedIn()) {
                    openPersonalCenter();
                } else {
                    openLogin();
                }
                break;
            case R.id.iv_right_1:
                openSearch();
                break;
        }
    }

    private void openSearch() {
        Intent intent = new Intent();
        // Target screens are named by class name strings, so renaming those classes means updating
        // these strings.
        intent.setClassName(this, "com.garmetro.jktt.search.activity.SearchActivity");
        startActivity(intent);
    }

    private void openLogin() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.garmetro.jktt.login.activity.NewLoginActivity");
        startActivity(intent);
        // Login slides in with the bottom_in animation, and this screen gets no exit animation.
        overridePendingTransition(R.anim.bottom_in, 0);
    }

    private void openPersonalCenter() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.garmetro.jktt.login.activity.PersonalCenterActivity");
        startActivity(intent);
    }

    /**
     * 订阅退出登录
     */
    private void subscribeLogout() {
        Subscription subscription = RxBus.getInstance().observe(RxLoginOutInfo.class).subscribe(new Action1<RxLoginOutInfo>() {
            @Override
            public void call(RxLoginOutInfo rxLoginOutInfo) {
                onLogoutEvent(rxLoginOutInfo);
            }

            private void onLogoutEvent(RxLoginOutInfo logoutInfo) {
                // The avatar goes back to the default icon only if the session no longer reports a
                // logged-in user when the logout event arrives.
                if (!UserSession.isLoggedIn()) {
                    avatarIcon.setImageResource(R.drawable.nav_icon_my);
                }
            }
        });
        // Added to the inherited subscriptions collection, as is the user info subscription below.
        subscriptions.add(subscription);
    }

    /**
     * 订阅用户信息
     */
    private void subscribeUserInfo() {
        Subscription subscription = RxBus.getInstance().observe(UserInfo.class).subscribe(new Action1<UserInfo>() {
            @Override
            public void call(UserInfo userInfo) {
                onUserInfoChanged(userInfo);
            }

            private void onUserInfoChanged(UserInfo info) {
                // The posted user's photo is loaded only while the session reports a logged-in
                // user.
                if (UserSession.isLoggedIn()) {
                    ImageLoader.loadCroppedImage(context, info.getPhoto(), avatarIcon);
                }
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * 自动登录
     */
    public void autoLogin() {
        final SharedPreferences settings = context.getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE);
        final String sqh = settings.getString("current_user", "");
        String sqhkey = settings.getString("current_user_sqhkey", "");
        // The account id and the key must both be non-empty and not "0"; otherwise no login is
        // tried and nothing is posted.
        if (StringUtils.isEmpty(sqh) || "0".equals(sqh) || StringUtils.isEmpty(sqhkey) || "0".equals(sqhkey)) {
            return;
        }

        // Cached user JSON is kept per account, e.g. account "123" reads the key
        // "user_jsonInfo_sqh_123".
        String user_jsonInfo_sqh = "user_jsonInfo_sqh_" + sqh;
        final String jsonUserInfo = settings.getString(user_jsonInfo_sqh, "");
        UserInfoBean cachedBean = JsonUtils.fromJson(jsonUserInfo, UserInfoBean.class);
        // No cached JSON (or a bad one) reads as an empty bean whose user is null.
        final UserInfoBean userInfoBean = cachedBean != null ? cachedBean : new UserInfoBean();
        String EditionDT = "";
        if (userInfoBean != null && userInfoBean.getData() != null) {
            EditionDT = userInfoBean.getData().getEditionDT();
        }

        // params carries the account id, then the key, to checkAccount.
        final String[] params = {sqh, sqhkey};
        final String finalEditionDT = EditionDT;
        // When compareDateStrings returns 1 for the cached edition date against the app config's,
        // the cached user is used without a network check.
        if (AppConstants.appConfig != null && AppConstants.appConfig.getData() != null &&
                DateUtils.compareDateStrings(EditionDT, "yyyy-MM-dd HH:mm:ss",
                        AppConstants.appConfig.getData().getUserEditionDt(), "yyyy-MM-dd HH:mm:ss") == 1) {
            // On this path no request is made: the cached user becomes the session user and is
            // posted on RxBus.
            UserInfo userInfo = userInfoBean.getData();
            UserSession.setCurrentUser(userInfo);
            RxBus.getInstance().post(userInfo);
        } else {
            AccountApi.checkAccount(params, new Callback2<UserInfoBean>() {
                @Override
                public void onError(Throwable e) {
                    // A failed check falls back to the cached user, which is null when nothing was
                    // cached.
                    UserInfo userInfo = userInfoBean.getData();
                    UserSession.setCurrentUser(userInfo);
                    RxBus.getInstance().post(userInfo);
                }

                @Override
                public void onNext(UserInfoBean userInfoData) {
                    UserInfo userInfo;
                    if ("success".equals(userInfoData.getResult())) {
                        userInfo = userInfoData.getData();
                        // The server copy is kept only when compareDateStrings returns 1 for its
                        // edition date against the cached one; in that case it also replaces the
                        // stored JSON. Otherwise, and when the result is not "success", the cached
                        // user is used.
                        if (DateUtils.compareDateStrings(userInfoData.getData().getEditionDT(),
                                "yyyy-MM-dd HH:mm:ss", finalEditionDT,
                                "yyyy-MM-dd HH:mm:ss") == 1) {
                            SharedPreferences settings = getApplicationContext()
                                    .getSharedPreferences("ybjk_APP", Context.MODE_MULTI_PROCESS);
                            SharedPreferences.Editor editor = settings.edit();
                            // Saved under the same per-account key read above, so the next start
                            // compares against this edition date.
                            editor.putString("user_jsonInfo_sqh_" + sqh, userInfoData.toString());
                            editor.commit();
                        } else {
                            userInfo = userInfoBean.getData();
                        }
                        UserSession.setCurrentUser(userInfo);
                    } else {
                        userInfo = userInfoBean.getData();
                        UserSession.setCurrentUser(userInfo);
                    }
                    // The cached path, onError and this method all end by posting a user, so
                    // subscribeUserInfo gets a result even when it is the cached or null user.
                    RxBus.getInstance().post(userInfo);
                }

                @Override
                public void onCompleted() {
                    AppLogger.logInfo("onCompleted doOnLogin");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms shows the hint and records 10000. A press at 11500 ms is
        // 1500 ms later, not over 2000, so the activity finishes. A press at 12500 ms would
        // instead show the hint again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            BottomToast.getInstance(this).showText("再按一次退出", 2000);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
