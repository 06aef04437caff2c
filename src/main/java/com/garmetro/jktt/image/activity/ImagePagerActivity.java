/*
 * Pages full screen through the URLs in the "image_urls" extra, one ImageDetailFragment per page,
 * starting at "image_index". A position indicator is built from the viewpager_indicator string and
 * kept in step by the page listener. The current page is written to the saved state under
 * "STATE_POSITION".
 */
package com.garmetro.jktt.image.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.image.fragment.ImageDetailFragment;
import com.garmetro.jktt.widget.HackyViewPager;

public class ImagePagerActivity extends BaseActivity {
    private HackyViewPager viewPager;
    private int startIndex;
    private TextView indicatorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (savedInstanceState != null) {
            startIndex = savedInstanceState.getInt("STATE_POSITION");
        }
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.view_pager);
        indicatorView = findViewById(R.id.tv_indicator);
    }

    @Override
    protected void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so the first of five pages formats with arguments 1 and
                // 5.
                String text = getString(R.string.viewpager_indicator, position + 1, viewPager.getAdapter().getCount());
                indicatorView.setText(text);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        // Falls back to the first page when the extra is absent.
        startIndex = getIntent().getIntExtra("image_index", 0);
        String[] imageUrls = getIntent().getStringArrayExtra("image_urls");
        ImagePageAdapter adapter = new ImagePageAdapter(getSupportFragmentManager(), imageUrls);
        viewPager.setAdapter(adapter);
        // The indicator starts at 1; setCurrentItem below fires onPageSelected when startIndex is
        // not 0, which replaces this text.
        String text = getString(R.string.viewpager_indicator, 1, viewPager.getAdapter().getCount());
        indicatorView.setText(text);
        viewPager.setCurrentItem(startIndex);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * FragmentStatePagerAdapter keeps only nearby fragments alive and saves the state of the rest,
     * so a long URL list does not hold every page in memory.
     */
    private class ImagePageAdapter extends FragmentStatePagerAdapter {
        public String[] imageUrls;

        public ImagePageAdapter(FragmentManager fm, String[] imageUrls) {
            super(fm);
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            // A missing extra yields zero pages rather than a NullPointerException.
            return imageUrls == null ? 0 : imageUrls.length;
        }

        @Override
        public Fragment getItem(int position) {
            String url = imageUrls[position];
            return ImageDetailFragment.newInstance(url);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Fades out instead of using the default transition.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }
}
