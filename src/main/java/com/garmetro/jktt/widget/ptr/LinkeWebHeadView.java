/*
 * A centered grey text line whose content is set by setHeadText. The TextView is created once in
 * the constructor and reused.
 */
package com.garmetro.jktt.widget.ptr;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 网页下拉刷新头部，显示网页来源
 */
public class LinkeWebHeadView extends LinearLayout {

    private final TextView headText;

    public LinkeWebHeadView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        headText = new TextView(context);
        headText.setTextColor(Color.parseColor("#999999"));
        addView(headText);
    }

    public void setHeadText(String text) {
        headText.setText(text);
    }
}
