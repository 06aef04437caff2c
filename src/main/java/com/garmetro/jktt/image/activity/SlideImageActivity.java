/*
 * Full screen image gallery with a title bar, a per-image caption, a download button and a share
 * dialog, all driven by intent extras. initData reads the URLs, captions, title and an optional
 * share JSON, fills the header and the first caption, then installs one SlideImageDetailFragment
 * per URL. The page listener updates the counter and caption on each page change. updateShadow
 * shows a shadow view when the caption runs past five lines. Sharing combines the JSON values, the
 * title and the page URL with the current page's image, and toggleBars hides or shows all the
 * chrome together.
 */
package com.garmetro.jktt.image.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.image.fragment.SlideImageDetailFragment;
import com.garmetro.jktt.widget.HackyViewPager;
import com.garmetro.jktt.widget.MoreDialog;
import com.garmetro.mylibrary.image.ImageLoader;
import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SlideImageActivity extends BaseActivity {
    /**
     * Tracks whether the header, bottom bar and caption are showing; toggleBars flips it.
     */
    boolean barsVisible = true;
    private HackyViewPager viewPager;
    private int startIndex;
    private TextView indicatorView;
    private TextView totalIndicatorView;
    private ImageView downloadView;
    private TextView introView;
    private MoreDialog moreDialog;
    /**
     * These four stay empty strings unless the share JSON supplies them.
     */
    private String shareTitle = "";
    private String shareUrl = "";
    private String shareImageUrl = "";
    private String shareIntro = "";
    private String pageShareUrl = "";
    private String title;
    private String[] imageUrls;
    private String[] imageIntros;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager1);
        if (savedInstanceState != null) {
            startIndex = savedInstanceState.getInt("STATE_POSITION");
        }
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void initViews() {
        // titleView, leftIcon and rightIcon are fields inherited from BaseActivity.
        titleView = (TextView) findViewById(R.id.image_pager_title);
        leftIcon = (ImageView) findViewById(R.id.iv_photo_back);
        rightIcon = (ImageView) findViewById(R.id.iv_photo_share);
        downloadView = (ImageView) findViewById(R.id.imgview_photo_download);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        indicatorView = (TextView) findViewById(R.id.tv_indicator);
        totalIndicatorView = (TextView) findViewById(R.id.tv_total_indicator);
        introView = (TextView) findViewById(R.id.image_pager_intro);
        // Lets a long caption scroll inside its fixed area.
        introView.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void initListeners() {
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the current number is set here; the "/total" part is a separate view filled
                // once in initData.
                indicatorView.setText((position + 1) + "");
                // Intros are matched to images by index. A page without one, also past the end of
                // the intro array, hides the intro view.
                if (null != imageIntros && position < imageIntros.length
                        && !StringUtils.isEmpty(imageIntros[position])) {
                    introView.setText(imageIntros[position]);
                    introView.setVisibility(View.VISIBLE);
                } else {
                    introView.setText("");
                    introView.setVisibility(View.GONE);
                }
                // Resets the scroll so each new caption starts at its first line.
                introView.scrollTo(0, 0);
                updateShadow();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void updateShadow() {
        // A caption of six or more laid-out lines shows the shadow view.
        if (introView.getLineCount() > 5) {
            findViewById(R.id.v_photo_shadow).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.v_photo_shadow).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        imageUrls = getIntent().getStringArrayExtra("image_urls");
        if (null == imageUrls || imageUrls.length == 0) {
            AppLogger.logDebug("images is null or images length = 0");
            // With no URLs the screen closes before any adapter is set.
            finish();
        } else {
            startIndex = getIntent().getIntExtra("image_index", 0);
            title = getIntent().getStringExtra("image_title");
            String share = getIntent().getStringExtra("image_share");
            imageIntros = getIntent().getStringArrayExtra("image_intros");
            // Null becomes "" so fillShareParams can fall back to it.
            pageShareUrl = getIntent().getStringExtra("share_url");
            if (null == pageShareUrl) {
                pageShareUrl = "";
            }
            if (!StringUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // The same caption rule as onPageSelected, applied to the start page.
            if (null != imageIntros && startIndex < imageIntros.length) {
                String intro = imageIntros[startIndex];
                if (!StringUtils.isEmpty(intro)) {
                    introView.setText(intro);
                    introView.setVisibility(View.VISIBLE);
                } else {
                    introView.setText("");
                    introView.setVisibility(View.GONE);
                }
            } else {
                introView.setText("");
                introView.setVisibility(View.GONE);
            }

            // No share extra hides the share button.
            if (StringUtils.isEmpty(share)) {
                rightIcon.setVisibility(View.GONE);
            } else {
                rightIcon.setVisibility(View.VISIBLE);
                //{"title":"","url":"","img":"","intro":""}
                try {
                    // getString throws when a key is missing, and the catch leaves that field and
                    // the later ones unset. For example, {"title":"T","url":"U"} sets the title
                    // and url, while img and intro stay "".
                    JSONObject jsonObject = new JSONObject(share);
                    shareTitle = jsonObject.getString("title");
                    shareUrl = jsonObject.getString("url");
                    shareImageUrl = jsonObject.getString("img");
                    shareIntro = jsonObject.getString("intro");
                } catch (Exception e) {
                }
            }
            SlideImagePageAdapter adapter = new SlideImagePageAdapter(getSupportFragmentManager(), imageUrls);
            viewPager.setAdapter(adapter);
            indicatorView.setText("1");
            totalIndicatorView.setText("/" + imageUrls.length);
            // Moving to startIndex fires onPageSelected when it is not 0, which replaces the "1"
            // and the start caption.
            viewPager.setCurrentItem(startIndex);
            // getLineCount reads 0 until the TextView has a layout, so the first shadow check is
            // posted 50 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateShadow();
                }
            }, 50);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgview_photo_download:
                // Saves the image of the page showing at the moment of the click.
                int currentItem = viewPager.getCurrentItem();
                ImageLoader.saveImage(context, imageUrls[currentItem]);
                break;
            case R.id.iv_photo_share:
                // A new dialog is built on every share click so its parameters match the current
                // page; an open one is dismissed first.
                if (null != moreDialog && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
                // 分享
                Map<String, String> shareParams = new HashMap<>();
                fillShareParams(shareParams);
                moreDialog = new MoreDialog(context, shareParams, null);
                moreDialog.show();
                break;
            case R.id.iv_photo_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The title falls back from the JSON title to the "image_title" extra and then to a fixed
     * default. The URL falls back from the JSON url to the "share_url" extra.
     */
    private void fillShareParams(Map<String, String> shareParams) {
        int currentPage = viewPager.getCurrentItem();
        String shareTitle;
        if(!StringUtils.isEmpty(this.shareTitle)) {
            shareTitle = this.shareTitle;
        } else {
            if(!StringUtils.isEmpty(title)) {
                shareTitle = title;
            } else {
                shareTitle = "示例应用";
            }
        }
        String shareUrl;
        if(!StringUtils.isEmpty(this.shareUrl)) {
            shareUrl = this.shareUrl;
        } else {
            shareUrl = pageShareUrl;
        }
        shareParams.put("share_title", shareTitle);
        shareParams.put("share_url", shareUrl);
        // An asset URL is replaced by the JSON img value, which is "" if the JSON lacked it; any
        // other URL is shared as it is.
        if (imageUrls[currentPage].startsWith("file:///android_asset/")) {
            shareParams.put("share_image_url", shareImageUrl);
        } else {
            shareParams.put("share_image_url", imageUrls[currentPage]);
        }
        shareParams.put("share_text", shareIntro);
    }

    /**
     * Hiding forces the shadow off. Showing re-runs updateShadow, so the shadow returns only for a
     * long caption.
     */
    public void toggleBars() {
        if (barsVisible) {
            barsVisible = false;
            findViewById(R.id.layout_photo_header).setVisibility(View.GONE);
            findViewById(R.id.layout_photo_bottom).setVisibility(View.GONE);
            findViewById(R.id.v_photo_line).setVisibility(View.GONE);
            findViewById(R.id.photo_text_layout).setVisibility(View.GONE);

            findViewById(R.id.v_photo_shadow).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_photo_header).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_photo_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.v_photo_line).setVisibility(View.VISIBLE);
            findViewById(R.id.photo_text_layout).setVisibility(View.VISIBLE);

            updateShadow();
            barsVisible = true;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class SlideImagePageAdapter extends FragmentStatePagerAdapter {
        /**
         * Receives the activity's imageUrls array from initData.
         */
        private String[] imageUrls; // 图片的url

        private SlideImagePageAdapter(FragmentManager fm, String[] imageUrls) {
            super(fm);
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            return imageUrls == null ? 0 : imageUrls.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = imageUrls[position];
            return SlideImageDetailFragment.newInstance(url);
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar colour and mode are reapplied on every resume through the inherited
        // helper.
        applyStatusBar(this, "#232629", false, 0);
    }
}
