/*
 * Keeps a fill colour, stroke colour and corner radius and turns them into a GradientDrawable
 * background through setBackgroundAndStroke, which every colour and radius setter calls again so
 * the background always matches the fields. The image fields are only read in onDraw, so their
 * setters just invalidate, and the bitmap is chosen, scaled and centred on each draw before
 * TextView paints the text. Attributes are read only by the two constructors that receive an
 * AttributeSet; the one-argument constructor leaves the platform background until a setter runs.
 */
package com.garmetro.jktt.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.mylibrary.util.DisplayUtil;

/**
 * Draws an optional image centred and shrunk to fit, then the text on top, over a rounded
 * background with a 1dp stroke that is set whenever its colours or radius are.
 */
public class GarmeTroTextView extends TextView {

    /**
     * A stroke colour of 0 stands for unset: getAttrs and setBackgroundColor copy the fill colour
     * into it, while setStrokeColor(0) keeps 0 until the next setBackgroundColor replaces it.
     */
    private int mBackgroundColor = 0;
    private int mStrokeColor = 0;
    private float mStrokeRadius = 0;
    /**
     * A non-zero id wins over mImageDrawableResource in onDraw, and the resource is decoded again
     * on each draw.
     */
    private int mImageIdResource = 0;
    private Drawable mImageDrawableResource = null;

	public GarmeTroTextView(Context context) {
        super(context);
    }

    public GarmeTroTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getAttrs(context, attrs);
    }

    public GarmeTroTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        getAttrs(context, attrs);
    }

    /**
     * Reads radius, colours and image from the styleable; the fill defaults to #FF5005 when the
     * attribute is absent and the stroke then follows the fill, so with no stroke attribute the
     * 1dp border is drawn in the fill colour.
     */
    private void getAttrs(Context context, AttributeSet attrs) {
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.GarmeTroTextView);

        if (mTypedArray != null) {
            // 获取属性集合
            mStrokeRadius = mTypedArray.getDimension(
                    R.styleable.GarmeTroTextView_rb_strokeRadius, 0);
            mStrokeColor = mTypedArray.getInt(
                    R.styleable.GarmeTroTextView_rb_strokeColor, 0);
            mBackgroundColor = mTypedArray.getInt(
                    R.styleable.GarmeTroTextView_rb_backgroundColor, Color.parseColor("#FF5005"));
            if(mStrokeColor == 0) {
                mStrokeColor = mBackgroundColor;
            }

            mImageDrawableResource = mTypedArray
                    .getDrawable(R.styleable.GarmeTroTextView_rb_imageResource);

            mTypedArray.recycle();
        }
        // Runs even when no attributes were obtained, applying whatever the fields hold.
        setBackgroundAndStroke(this, mBackgroundColor, mStrokeColor, mStrokeRadius);
    }

    @Override
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
        // Only fills in an unset stroke. After getAttrs has copied the background into the stroke,
        // later background changes leave the stroke as it was.
        if(mStrokeColor == 0) mStrokeColor = mBackgroundColor;
        setBackgroundAndStroke(this, mBackgroundColor, mStrokeColor, mStrokeRadius);
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        setBackgroundAndStroke(this, mBackgroundColor, mStrokeColor, mStrokeRadius);
    }

    /**
     * The int is a pixel radius, widened to the float field used for all four corners.
     */
    public void setStrokeRadius(int radius) {
        mStrokeRadius = radius;
        setBackgroundAndStroke(this, mBackgroundColor, mStrokeColor, mStrokeRadius);
    }

    public void setImageIdResource(int id) {
        mImageIdResource = id;
        invalidate();
    }

    public void setImageDrawableResource(Drawable drawable) {
        mImageDrawableResource = drawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        Bitmap mBitmap = null,mBitmapTemp = null;

        // A resource id takes priority over a drawable. As a resource that is no bitmap decodes to
        // null, a drawable that is no BitmapDrawable gives no image.
        if (mImageIdResource != 0) {
            mBitmap = BitmapFactory.decodeResource(getResources(),
                    mImageIdResource);
        } else if (mImageDrawableResource instanceof BitmapDrawable) {
            mBitmap = ((BitmapDrawable) mImageDrawableResource).getBitmap();
        }

        if(mBitmap != null) {

            int bitmapWidth = mBitmap.getWidth();
            int bitmapHeight = mBitmap.getHeight();

            // This return also skips super.onDraw, so a zero-sized bitmap leaves the text undrawn.
            if (bitmapWidth == 0 || bitmapHeight == 0) {
                return;
            }

            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            // 图片超出控件大小时按比例缩小
            if (bitmapWidth > width) {
                float scaleW = (float) width / (float) bitmapWidth;
                mBitmapTemp = zoomBitmap(mBitmap, scaleW);
            }

            if (mBitmapTemp != null) {
                bitmapHeight = mBitmapTemp.getHeight();
                if (bitmapHeight == 0) {
                    return;
                }
                // Shrinks the already narrowed bitmap again, so both dimensions end within the
                // view while the aspect ratio stays the same.
                if (bitmapHeight > height) {
                    float scaleH = (float) height / (float) bitmapHeight;
                    mBitmapTemp = zoomBitmap(mBitmapTemp, scaleH);
                }
            } else if (bitmapHeight > height) {
                float scaleH = (float) height / (float) bitmapHeight;

                mBitmapTemp = zoomBitmap(mBitmap, scaleH);
            }

            if (mBitmapTemp == null) {
                canvas.drawBitmap(mBitmap,
                        ((float) getMeasuredWidth() - mBitmap.getWidth()) / 2,
                        ((float) getMeasuredHeight() - mBitmap.getHeight()) / 2, paint);
            } else {
                canvas.drawBitmap(mBitmapTemp,
                        ((float) getMeasuredWidth() - mBitmapTemp.getWidth()) / 2,
                        ((float) getMeasuredHeight() - mBitmapTemp.getHeight()) / 2,
                        paint);
            }

        }
        // Drawn last so the text lies on top of the image.
        super.onDraw(canvas);
    }

    /**
     * Scales both axes by the same factor with filtering and returns a new bitmap of the scaled
     * size.
     */
    private static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 设置背景和描边颜色
     * @param view 目标控件
     * @param backgroundColor 背景色
     * @param strokeColor 描边颜色
     * @param radius  圆角半径
     */
    public void setBackgroundAndStroke(final View view,
                                       int backgroundColor, int strokeColor, float radius) {
        if (view != null) {
            // dip2px converts 1dp to pixels for this display, so the border keeps the same
            // physical width across densities.
            int strokeWidth = DisplayUtil.dip2px(getContext(), 1.0F); // 1dp 边框宽度
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(backgroundColor); // 背景色
            gd.setCornerRadius(radius); // 圆角半径
            // Eight values, an x and a y radius for each corner, all equal; this call replaces the
            // single radius set just above.
            gd.setCornerRadii(new float[] {radius, radius, radius, radius, radius, radius, radius, radius}); // 圆角半径
            gd.setStroke(strokeWidth, strokeColor); // 描边色
            view.setBackgroundDrawable(gd);
        }
    }
}
