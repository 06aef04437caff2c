/*
 * Base dialog that stores its context in every constructor and, once created, registers itself as
 * its own dismiss listener, so subclasses react to dismissal by overriding onDismiss and build
 * their views in init.
 */
package com.garmetro.jktt.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import butterknife.Unbinder;

public abstract class BaseDialog extends Dialog implements DialogInterface.OnDismissListener {

    protected Context mContext;
    /**
     * Holds a ButterKnife binding for subclasses. No code here assigns or releases it.
     */
    protected Unbinder mUnbinder;

    public BaseDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, not in the constructors, so the listener is set each time the dialog is
        // created.
        setOnDismissListener(this);
    }

    /**
     * 初始化控件
     */
    protected abstract void init();

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
