/*
 * Minimal full screen gallery: a pager of SlideImageMiniFragment pages over "image_urls", with a
 * back button and an "n/total" counter. It closes at once when no URLs arrive, and hides the
 * bottom bar for a single image. close and showSaveDialog are public entry points that close the
 * screen and offer a save menu for the current page.
 */
package com.garmetro.jktt.image.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.image.fragment.SlideImageMiniFragment;
import com.garmetro.jktt.widget.HackyViewPager;
import com.garmetro.jktt.widget.ListDialog;
import com.garmetro.mylibrary.image.ImageLoader;
import com.garmetro.mylibrary.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class SlideImageMiniActivity extends BaseActivity {
    boolean barsVisible = true;
    private HackyViewPager viewPager;
    private int startIndex;
    private TextView indicatorView;
    private TextView totalIndicatorView;
    private ListDialog listDialog;
    private String[] imageUrls; //图片的url

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_image_mini);
        if (savedInstanceState != null) {
            startIndex = savedInstanceState.getInt("STATE_POSITION");
        }
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void initViews() {
        leftIcon = (ImageView) findViewById(R.id.iv_photo_back);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        indicatorView = (TextView) findViewById(R.id.tv_indicator);
        totalIndicatorView = (TextView) findViewById(R.id.tv_total_indicator);
    }

    @Override
    protected void initListeners() {
        leftIcon.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the current number changes; the total sits in a separate view set once in
                // initData.
                indicatorView.setText((position + 1) + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        imageUrls = getIntent().getStringArrayExtra("image_urls");
        if (null == imageUrls || imageUrls.length == 0) {
            AppLogger.logDebug("images is null or images length = 0");
            // An empty or missing list closes the screen before any adapter is set.
            finish();
        } else {
            startIndex = getIntent().getIntExtra("image_index", 0);
            SlideImageMiniPageAdapter adapter = new SlideImageMiniPageAdapter(getSupportFragmentManager(), imageUrls);
            viewPager.setAdapter(adapter);
            indicatorView.setText("1");
            totalIndicatorView.setText("/" + imageUrls.length);
            // Fires onPageSelected when startIndex is not 0, replacing the initial "1".
            viewPager.setCurrentItem(startIndex);
            // With one image the counter bar is hidden, since there is nothing to page through.
            if(imageUrls.length == 1){
                findViewById(R.id.layout_photo_bottom).setVisibility(View.GONE);
            }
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
            case R.id.iv_photo_back:
                finish();
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                break;
        }
    }

    public void close() {
        finish();
    }

    public void showSaveDialog() {
        // The dialog is built once and reused. The listener reads the current item at click time,
        // so it saves whichever page is showing.
        if (listDialog == null) {
            List<String> items = new ArrayList<>();
            items.add("保存图片");
            listDialog = new ListDialog(context, items);
            listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The index comes from the pager, so it stays within the bounds of imageUrls.
                    String imageUrl = imageUrls[viewPager.getCurrentItem()];
                    ImageLoader.saveImage(context, imageUrl);
                    listDialog.dismiss();
                }
            });
        }
        listDialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby pages' fragments alive and saves the state of
     * the others.
     */
    private class SlideImageMiniPageAdapter extends FragmentStatePagerAdapter {
        private String[] imageUrls; //图片的url

        private SlideImageMiniPageAdapter(FragmentManager fm, String[] imageUrls) {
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
            return SlideImageMiniFragment.newInstance(url);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path ends with the fade transition instead of the default one.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}
