/*
 * Plain ViewPager subclass with only the two-argument constructor that layout inflation calls.
 */
package com.garmetro.jktt.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 头条页顶部轮播图
 */
public class AutoScrollViewPager extends ViewPager {

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
