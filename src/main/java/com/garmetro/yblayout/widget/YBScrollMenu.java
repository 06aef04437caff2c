/*
 * Wraps a MagicIndicator inflated from layout_yb_scrollmenu and, once setViewPager is called,
 * keeps it and a ViewPager on the same page. Title clicks and setCurrentItem both flip the pager
 * and highlight the title.
 */
package com.garmetro.yblayout.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garmetro.yblayout.R;
import com.garmetro.yblayout.widget.magicindicator.MagicIndicator;
import com.garmetro.yblayout.widget.magicindicator.ViewPagerHelper;

import java.util.List;

/**
 * 可横向滚动的标题栏，与 ViewPager 联动
 */
public class YBScrollMenu extends LinearLayout {

    private final MagicIndicator magicIndicator;
    private ViewPager viewPager;

    public YBScrollMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_yb_scrollmenu, this);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
    }

    public void setTitle(List<String> titles) {
        // Each click goes through setCurrentItem, so the pager and the highlight change together.
        // The call may be repeated, because the indicator removes its old titles first.
        magicIndicator.setTitles(titles, new MagicIndicator.OnTitleClickListener() {
            @Override
            public void onTitleClick(int index) {
                setCurrentItem(index);
            }
        });
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * 选中标题，已关联 ViewPager 时同时翻页
     */
    public void setCurrentItem(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        // Runs even when no pager is bound, so the highlight alone can be moved.
        magicIndicator.onPageSelected(index);
    }
}
