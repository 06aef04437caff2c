/*
 * Builds a row of TextView titles inside a HorizontalScrollView, with a 2 dp underline view
 * beneath them. setTitles creates the titles and clears the selection. onPageSelected recolours
 * the chosen title and, after layout, moves the underline under it and scrolls it to the middle.
 * onPageScrolled slides and stretches the underline between neighbouring titles. selected links
 * these calls, and -1 means no title is highlighted.
 */
package com.garmetro.yblayout.widget.magicindicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmetro.yblayout.R;

import java.util.List;

/**
 * 标题指示器：一行可横向滚动的标题，选中标题变色，下划线随页面滑动
 */
public class MagicIndicator extends FrameLayout {

    public interface OnTitleClickListener {
        void onTitleClick(int index);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#FF5005");

    private final HorizontalScrollView scrollView;
    private final LinearLayout titleContainer;
    private final View line;
    private int selected = -1;

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pager_navigator_layout, this);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        titleContainer = (LinearLayout) findViewById(R.id.title_container);
        line = new View(context);
        line.setBackgroundColor(COLOR_SELECTED);
        // A width of 0 keeps the underline invisible until onPageScrolled first sizes it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, dp(2));
        lp.gravity = Gravity.BOTTOM;
        ((LinearLayout) findViewById(R.id.indicator_container)).addView(line, lp);
    }

    public void setTitles(List<String> titles, final OnTitleClickListener listener) {
        titleContainer.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView title = new TextView(getContext());
            title.setText(titles.get(i));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setTextColor(COLOR_NORMAL);
            title.setPadding(dp(12), 0, dp(12), 0);
            final int index = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is called without a null check, so it must be non-null whenever the
                    // titles can be clicked.
                    listener.onTitleClick(index);
                }
            });
            titleContainer.addView(title, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The old title views are gone, so no title counts as selected; the next onPageSelected
        // only highlights and recolours nothing.
        selected = -1;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        View from = titleContainer.getChildAt(position);
        if (from == null) {
            return;
        }
        // On the last title, to is the same view as from, so the underline stays put.
        View to = titleContainer.getChildAt(Math.min(position + 1, titleContainer.getChildCount() - 1));
        // Linear interpolation: from at left 0 and width 100, to at left 100 and width 140, with
        // offset 0.5, gives left 50 and width 120.
        float left = from.getLeft() + (to.getLeft() - from.getLeft()) * positionOffset;
        float width = from.getWidth() + (to.getWidth() - from.getWidth()) * positionOffset;
        line.getLayoutParams().width = (int) width;
        line.setTranslationX(left);
        line.requestLayout();
    }

    public void onPageSelected(int position) {
        if (position < 0 || position >= titleContainer.getChildCount()) {
            return;
        }
        if (selected >= 0 && selected < titleContainer.getChildCount()) {
            ((TextView) titleContainer.getChildAt(selected)).setTextColor(COLOR_NORMAL);
        }
        selected = position;
        final View title = titleContainer.getChildAt(position);
        ((TextView) title).setTextColor(COLOR_SELECTED);
        // Posted so that the title has been laid out before its left and width are read. The
        // runnable reads selected when it runs, so a selection made before then takes over.
        post(new Runnable() {
            @Override
            public void run() {
                onPageScrolled(selected, 0, 0);
                // Centres the title: a title at left 400 with width 100, in a 360 px wide view,
                // scrolls to 400 − (360 − 100)/2 = 270.
                scrollView.smoothScrollTo(title.getLeft() - (scrollView.getWidth() - title.getWidth()) / 2, 0);
            }
        });
    }

    public void onPageScrollStateChanged(int state) {
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
