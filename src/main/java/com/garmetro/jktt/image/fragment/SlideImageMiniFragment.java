/*
 * Image page that adds a long-press handler after the base view is built. Both the tap and the
 * long press call into the host, which must be a SlideImageMiniActivity or the cast fails.
 */
package com.garmetro.jktt.image.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmetro.jktt.image.activity.SlideImageMiniActivity;

/**
 * One page of SlideImageMiniActivity: a tap closes it, a long press opens its save dialog.
 */
public class SlideImageMiniFragment extends ImageDetailFragment {

    public static SlideImageMiniFragment newInstance(String url) {
        return withUrl(new SlideImageMiniFragment(), url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call creates photoView, so the listener can only be attached after it returns.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((SlideImageMiniActivity) getActivity()).showSaveDialog();
                // Returning true consumes the long press.
                return true;
            }
        });
        return rootView;
    }

    @Override
    protected void onTap() {
        ((SlideImageMiniActivity) getActivity()).close();
    }
}
