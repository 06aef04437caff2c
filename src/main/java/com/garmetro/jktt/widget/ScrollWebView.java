/*
 * A WebView that, on each scroll, tells an optional listener whether the view now sits at the
 * bottom of its content, at the top, or somewhere in between. The bottom check compares the scaled
 * content height with the visible height plus the scroll offset.
 */
package com.garmetro.jktt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView {

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangeListener == null) {
            return;
        }
        float tempScale = getScale();
        // Content height is not in view pixels, so it is multiplied by the scale. For example,
        // 1000 × 2.0 gives 2000, and with a height of 800 and a scrollY of 1200 the margin below
        // the view is 0.
        float tempWebViewHeight = getContentHeight() * tempScale;
        float tempMarginHeight = tempWebViewHeight - (getHeight() + getScrollY()); //距离网页底部的高度

        // Bottom is tested first and allows under one pixel of rounding. Content that exactly
        // fills the view at scrollY 0 therefore reports onPageEnd, not onPageTop.
        if (Math.abs(tempMarginHeight) < 1) {
            onScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            onScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else {
            onScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public OnScrollChangeListener onScrollChangeListener;

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.onScrollChangeListener = listener;
    }

    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

}
