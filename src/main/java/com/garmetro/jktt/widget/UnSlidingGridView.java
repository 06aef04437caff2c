/*
 * A GridView that never scrolls by itself: it measures to the full height of its items, swallows
 * drag moves and can be made to ignore taps. It can also draw lines around every cell. Only the
 * two-argument constructor reads the border flag from XML, so the other constructors leave borders
 * off.
 */
package com.garmetro.jktt.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.garmetro.jktt.R;

public class UnSlidingGridView extends GridView {

    private boolean drawBorder = false; // 是否绘制GridView Item的边框

    public UnSlidingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.UnSlidingGridView);
        // grid_drawBorder turns borders on. The default of false draws none.
        drawBorder = ta.getBoolean(R.styleable.UnSlidingGridView_grid_drawBorder,
                false);
    }

    /**
     * Cleared by forbidClick and never set back. While it is false, touches are intercepted from
     * the items and then left unhandled, so no item reacts.
     */
    private boolean clickable = true;

    public UnSlidingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void forbidClick() {
        clickable = false;
    }

    public UnSlidingGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge size lets the grid report the height of all its rows instead of one
        // screen. The shift keeps the size inside the bits MeasureSpec leaves beside the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Move events are reported as handled without reaching the grid, so a drag never scrolls
        // it, while down and up still arrive for item clicks.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!clickable) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!clickable) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!drawBorder) {
            return;
        }
        // The first child's width stands in for the column width. A missing or unmeasured first
        // child skips the borders, which also avoids dividing by zero below.
        View view = getChildAt(0);
        if (view == null || view.getWidth() == 0) {
            return;
        }
        int columnWidth = view.getWidth();
        // Example: a 300px grid with 100px cells gives 3 columns.
        final int columnCount = this.getWidth() / columnWidth;

        final int childCount = getChildCount();

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(this.getContext().getResources()
                .getColor(R.color.baseLine));
        View child = null;
        // Each cell draws its right and bottom edges, the first row adds top edges and the first
        // column adds left edges, so each shared edge is drawn once. With 7 cells in 3 columns,
        // cell 6 is the lone last-row cell and takes the middle branch.
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            if (i < columnCount) {
                canvas.drawLine(child.getLeft(), child.getTop(),
                        child.getRight(), child.getTop(), paint);
            }
            if (i % columnCount == 0) { // 第一列
                canvas.drawLine(child.getLeft(), child.getTop(),
                        child.getLeft(), child.getBottom(), paint);
            }
            if ((i + 1) % columnCount == 0) {// 最后一列
                canvas.drawLine(child.getLeft(), child.getBottom(),
                        child.getRight(), child.getBottom(), paint);
                canvas.drawLine(child.getRight(), child.getTop(),
                        child.getRight(), child.getBottom(), paint);
            } else if ((i + 1) > childCount - (childCount % columnCount)) {
                canvas.drawLine(child.getRight(), child.getTop(),
                        child.getRight(), child.getBottom(), paint);
                canvas.drawLine(child.getLeft(), child.getBottom(),
                        child.getRight(), child.getBottom(), paint);
            } else {
                canvas.drawLine(child.getRight(), child.getTop(),
                        child.getRight(), child.getBottom(), paint);
                canvas.drawLine(child.getLeft(), child.getBottom(),
                        child.getRight(), child.getBottom(), paint);
            }
        }
    }

}
