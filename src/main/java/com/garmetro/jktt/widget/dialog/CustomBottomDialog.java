/*
 * A full-width dialog anchored to the bottom of the screen that shows a message with confirm and
 * cancel actions. The constructors only store their arguments. onCreate sets up the window, then
 * finds the views and then fills them, in that order because filling needs the views. Confirm
 * closes the dialog and then runs the optional listener, while cancel only closes it.
 */
package com.garmetro.jktt.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.mylibrary.util.DisplayUtil;
import com.garmetro.mylibrary.util.StringUtils;

/**
 * 底部对话框
 */
public class CustomBottomDialog extends Dialog {

    private Context mContext;
    private String mContent;
    private int mConfirmColorId = 0;
    private String mConfirmText = "";

    private TextView tvContent;
    private TextView tvConfirm;
    private TextView tvCancel;
    private IConfirmListener mConfirmListener;

    public CustomBottomDialog(@NonNull Context context, String content, IConfirmListener confirmListener) {
        // A colour of 0 and empty text mean the layout's own confirm colour and label are kept.
        this(context, content, 0, "", confirmListener);
    }

    public CustomBottomDialog(@NonNull Context context, String content, int confirmColorId, String confirmText, IConfirmListener confirmListener) {
        super(context);
        this.mContext = context;
        this.mContent = content;
        this.mConfirmListener = confirmListener;
        this.mConfirmColorId = confirmColorId;
        this.mConfirmText = confirmText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, which is when the window's features become fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_bottom_dialog);
        Window window = getWindow();
        WindowManager.LayoutParams wLayoutParams = window.getAttributes();
        // The new width takes effect only when the attributes are written back to the window
        // below.
        wLayoutParams.width = DisplayUtil.getScreenWidth(mContext);
        window.setGravity(Gravity.BOTTOM);

        window.setWindowAnimations(R.style.BottomDialogWindowAnim);

        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(wLayoutParams);
        initView();

        init();
    }

    private void initView() {
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
    }

    private void init() {
        tvContent.setText(StringUtils.toSafeString(mContent));
        // Resource ids are positive, so 0 or any non-positive value keeps the layout's colour.
        if (mConfirmColorId > 0) {
            tvConfirm.setTextColor(ContextCompat.getColor(mContext, mConfirmColorId));
        }
        if (!StringUtils.isEmpty(mConfirmText)) {
            tvConfirm.setText(mConfirmText);
        }
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first and then the listener runs; with a null listener the tap
                // only closes it.
                dismiss();
                if (mConfirmListener != null) {
                    mConfirmListener.doConfirm();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    public interface IConfirmListener {
        void doConfirm();
    }
}
