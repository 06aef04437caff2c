/*
 * Shows one image full screen with pinch zoom. A factory stores the image address in the
 * arguments, and onCreateView loads it into a PhotoView. A spinner stays visible until loading
 * succeeds or fails, and every tap calls onTap. Subclasses reuse withUrl for their own factories
 * and override onTap, or add listeners to photoView after super.onCreateView has set it.
 */
package com.garmetro.jktt.image.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.garmetro.jktt.R;
import com.garmetro.mylibrary.image.ImageLoader;
import com.garmetro.mylibrary.widget.CenterToast;
import com.squareup.picasso.Callback;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One zoomable page of ImagePagerActivity, showing the "url" argument. A tap closes the host.
 */
public class ImageDetailFragment extends Fragment {
    /**
     * Protected so subclasses can attach listeners; it is null until onCreateView runs.
     */
    protected PhotoView photoView;
    private ProgressBar progressBar;

    public static ImageDetailFragment newInstance(String url) {
        return withUrl(new ImageDetailFragment(), url);
    }

    /**
     * Generic so each subclass factory gets its own type back. The "url" key must match the one
     * read in onCreateView.
     */
    protected static <T extends Fragment> T withUrl(T fragment, String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image_detail, container, false);
        photoView = (PhotoView) rootView.findViewById(R.id.image);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loading);
        // With no photo-tap listener set, the view-tap listener gets taps on and outside the photo.
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                onTap();
            }
        });
        // Shown before the load starts, and both callbacks hide it, so it never stays up once the
        // loader answers.
        progressBar.setVisibility(View.VISIBLE);
        // A width with height 0 scales down keeping the aspect ratio; PhotoView rescales itself
        // whenever its drawable is set.
        ImageLoader.loadImageWithCallback(getActivity(), getArguments().getString("url"), photoView,
                getResources().getDisplayMetrics().widthPixels, 0, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                        CenterToast.getInstance(progressBar.getContext()).showText("图片无法显示");
                    }
                });
        return rootView;
    }

    /**
     * The default tap action closes the hosting activity; the slide fragments override it.
     */
    protected void onTap() {
        getActivity().finish();
    }
}
