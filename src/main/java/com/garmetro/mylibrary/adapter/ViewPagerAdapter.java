/*
 * Shows a fixed list of ready-made views as ViewPager pages, adding a view to the pager when its
 * page is created and removing it when the page is destroyed; the view itself serves as the page
 * key.
 */
package com.garmetro.mylibrary.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the view object itself.
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is the index with a prefix, for example "view0".
        return "view" + position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so changes to the
        // list appear.
        return POSITION_NONE;
    }
}
