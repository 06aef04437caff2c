package com.garmetro.jktt.image.fragment;

import com.garmetro.jktt.image.activity.SlideImageActivity;

/**
 * One page of SlideImageActivity: a tap shows or hides the activity's bars.
 */
public class SlideImageDetailFragment extends ImageDetailFragment {

    public static SlideImageDetailFragment newInstance(String url) {
        return withUrl(new SlideImageDetailFragment(), url);
    }

    @Override
    protected void onTap() {
        ((SlideImageActivity) getActivity()).toggleBars();
    }
}
