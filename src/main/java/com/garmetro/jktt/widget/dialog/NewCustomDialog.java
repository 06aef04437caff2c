/*
 * A general dialog built from a bean that can hold a cover image, a title, content and left and
 * right buttons, each shown only when supplied. onCreate sets the layout, binds the annotated view
 * fields and then calls init to fill them, so the views are bound before init runs. A container is
 * hidden when all of its parts are empty, and the back key can be set to do nothing.
 */
package com.garmetro.jktt.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseDialog;
import com.garmetro.jktt.bean.CustomDialogBean;
import com.garmetro.mylibrary.util.StringUtils;

/**
 * 自定义对话框
 */
public class NewCustomDialog extends BaseDialog {

    @BindView(R.id.iv_cover)
    ImageView ivCover;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_content)
    TextView tvContent;

    @BindView(R.id.tv_left_button)
    TextView tvLeftButton;

    @BindView(R.id.tv_right_button)
    TextView tvRightButton;

    @BindView(R.id.btn_bottom)
    View bottomButtonView;

    @BindView(R.id.ll_title_content)
    View mTitleContentView;

    private CustomDialogBean mCustomDialogBean;

    public NewCustomDialog(@NonNull Context context, CustomDialogBean bean) {
        super(context, R.style.CommonDialog);
        this.mCustomDialogBean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        // The unbinder is kept in the inherited field so the bindings can be cleared later.
        mUnbinder = ButterKnife.bind(this);
        init();
    }

    @Override
    protected void init() {
        // A cover id of 0 means no image and hides the cover view.
        int coverId = mCustomDialogBean.getCoverId();
        if (coverId != 0) {
            ivCover.setVisibility(View.VISIBLE);
            ivCover.setImageResource(coverId);
            // Tapping the cover runs the right button's listener.
            ivCover.setOnClickListener(mCustomDialogBean.getRightClickListener());
        } else {
            ivCover.setVisibility(View.GONE);
        }

        String title = mCustomDialogBean.getTitle();
        if (!StringUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        String content = mCustomDialogBean.getContent();
        if (!StringUtils.isEmpty(content)) {
            tvContent.setText(content);
            // The scrolling movement method lets long content scroll inside its text view.
            tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The line count is only known after layout, so the check is posted. Content of more
            // than two lines is left-aligned, and shorter content keeps the layout's gravity; for
            // example, 3 lines switch to left and 2 do not.
            tvContent.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = tvContent.getLineCount();
                    if (lineCount > 2) {
                        tvContent.setGravity(Gravity.LEFT);
                    }
                }
            });
        } else {
            tvContent.setVisibility(View.GONE);
        }

        // With neither title nor content, the whole title block is hidden, not just its two views.
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(content)) {
            mTitleContentView.setVisibility(View.GONE);
        }


        String leftButton = mCustomDialogBean.getLeftButton();
        if (!StringUtils.isEmpty(leftButton)) {
            tvLeftButton.setVisibility(View.VISIBLE);
            tvLeftButton.setText(leftButton);
            View.OnClickListener leftClickListener = mCustomDialogBean.getLeftClickListener();
            if (leftClickListener != null) {
                tvLeftButton.setOnClickListener(leftClickListener);
            }
            tvLeftButton.setOnClickListener(mCustomDialogBean.getLeftClickListener());
        } else {
            tvLeftButton.setVisibility(View.GONE);
        }

        String rightButton = mCustomDialogBean.getRightButton();
        if (!StringUtils.isEmpty(rightButton)) {
            tvRightButton.setVisibility(View.VISIBLE);
            tvRightButton.setText(rightButton);
            View.OnClickListener rightClickListener = mCustomDialogBean.getRightClickListener();
            if (rightClickListener != null) {
                tvRightButton.setOnClickListener(rightClickListener);
            }
        } else {
            tvRightButton.setVisibility(View.GONE);
        }

        // With no text on either button, the whole button bar is hidden.
        if (StringUtils.isEmpty(leftButton) && StringUtils.isEmpty(rightButton)) {
            bottomButtonView.setVisibility(View.GONE);
        }
    }

    /**
     * False by default, so back closes the dialog until setIgnoreBackKey(true) is called.
     */
    private boolean mIgnoreBackKey;

    @Override
    public void onBackPressed() {
        if (!mIgnoreBackKey) {
            super.onBackPressed();
        }
    }

    public void setIgnoreBackKey(boolean ignoreBackKey) {
        this.mIgnoreBackKey = ignoreBackKey;
    }
}
