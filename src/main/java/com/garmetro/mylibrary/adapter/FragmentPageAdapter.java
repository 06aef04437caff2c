/*
 * Feeds a supplied fragment list to a ViewPager, one page per fragment, with an optional title per
 * page.
 */
package com.garmetro.mylibrary.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentPageAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragments;
    private List<String> titles;

    public FragmentPageAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A title is used only when the list reaches that position; for example, with 2 titles,
        // position 2 gets the superclass default.
        if (titles != null && titles.size() > position)
            return titles.get(position);
        else
            return super.getPageTitle(position);
    }

}
