/*
 * Shows an About screen. onCreate sets the layout and then calls initViews, initListeners and
 * initData in that order, because the later two use the views that initViews looks up. initData
 * fills in the title and a version string built from the package info. onClick handles the three
 * registered views: it goes back, opens a fixed web address in LinkWebActivity, or copies a fixed
 * text to the clipboard and confirms with a centered toast.
 */
package com.garmetro.jktt.setting.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.web.LinkWebActivity;
import com.garmetro.mylibrary.util.NetworkUtils;
import com.garmetro.mylibrary.widget.CenterToast;

public class AboutActivity extends BaseActivity {
    private TextView versionTextView;
    private ImageView backButton, logoImage;
    private RelativeLayout versionLayout, websiteLayout, copyLayout;
    /**
     * Copied from the package info in initData and appended to the version name shown on screen.
     */
    private int versionCode;
    /**
     * Obtained once in initViews and used only when the copy row is clicked.
     */
    private ClipboardManager clipboardManager = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        initViews();
        initListeners();
        initData();
        applyStatusBar(this, R.color.white, true, 0);
    }

    @Override
    protected void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left_1);
        // titleView is not declared in this class, so it comes from BaseActivity.
        titleView = (TextView) findViewById(R.id.tv_title);
        versionTextView = (TextView) findViewById(R.id.tv_versionTextView);
        logoImage = (ImageView) findViewById(R.id.iv_imgLogo);
        versionLayout = (RelativeLayout) findViewById(R.id.version_rl);
        websiteLayout = (RelativeLayout) findViewById(R.id.rl_open_www);
        copyLayout = (RelativeLayout) findViewById(R.id.rl_copy_mp);
        clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        PackageInfo packageInfo = NetworkUtils.getPackageInfo(this);
        versionCode = packageInfo.versionCode;
        titleView.setText("关于我们");
        // The version string is the version name, a dot, then the version code; for example, name
        // "1.2" with code 5 shows "1.2.5".
        versionTextView.setText(packageInfo.versionName + "." + versionCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_1:
                finishWithSlideOut();
                break;
            case R.id.rl_open_www: {
                Intent intent = new Intent(this, LinkWebActivity.class);
                // The page address goes to the web activity under the "_URL" extra key.
                intent.putExtra("_URL", "http://www.app.example/");
                startActivityWithSlide(intent);
            }
            break;
            case R.id.rl_copy_mp: {
                // A plain-text clip with a null label replaces whatever was on the primary clip.
                ClipData clipData = ClipData.newPlainText(null, "example_mp");
                clipboardManager.setPrimaryClip(clipData);
                showToast("内容复制成功");

            }
            break;
        }
    }

    public void showToast(String text) {
        CenterToast.getInstance(this).showText(text);
    }
}
