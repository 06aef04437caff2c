/*
 * Builds a full-width notice banner from an inflated popup layout with an icon, a line of text and
 * a colored background, meant to sit at the top of the screen in its own window. The constructor
 * prepares WindowManager layout params, looks up the child views, places the inner layout below
 * the status bar and makes a tap dismiss the banner, in that order, since the margin and click
 * steps use views found by bindViews. The setters restyle the inflated contentView rather than
 * this LinearLayout, and dismiss removes contentView from the window manager.
 */
package com.garmetro.mylibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmetro.mylibrary.R;
import com.garmetro.mylibrary.util.DisplayUtil;
import com.garmetro.mylibrary.util.StringUtils;
import com.squareup.picasso.Picasso;

public class YBNoticeView extends LinearLayout {

    protected WindowManager windowManager;
    WindowManager.LayoutParams windowParams;
    int messageType = 3;
    private Context context;
    private View contentView;
    private LinearLayout parentLayout;
    private TextView contentText;
    private ImageView iconView;
    private long dismissTime = 1000;
    private RelativeLayout innerLayout;

    public YBNoticeView(Context context) {
        super(context);
        this.context = context;
        contentView = View.inflate(context, R.layout.layout_popup_dialog, null);
        initWindow();
        bindViews();
        applyTopMargin();
        bindClick();
        placeholder();
    }

    public void initWindow() {

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();

        // A panel window that takes no key focus, lets touches outside it reach the windows
        // behind, and lays out against the whole screen from the top-left corner, spanning the
        // width and sized to its content height.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        windowParams.format = PixelFormat.RGBA_8888;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;

        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void placeholder() {

    }

    private void bindViews() {

        iconView = (ImageView) contentView.findViewById(R.id.iv_popup_icon);
        contentText = (TextView) contentView.findViewById(R.id.tv_popup_content);
        parentLayout = (LinearLayout) contentView.findViewById(R.id.ll_popup_parent);
        innerLayout = (RelativeLayout) contentView.findViewById(R.id.rl_inner_parent);
        // Type 3 is the default icon, matching the field's initial value.
        setMessageType(3);

    }

    private void bindClick() {

        parentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    private void applyTopMargin() {
        int top_height = DisplayUtil.getStatusBarHeight(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Using the status-bar height as the top margin keeps the content below the status bar,
        // since the window is laid out over the full screen.
        params.setMargins(0, top_height, 0, 0);
        innerLayout.setLayoutParams(params);
    }

    public void setMessageType(int type) {

        messageType = type;
        // Types 0 to 4 each pick an icon. Any other value falls back to the same icon as 3, though
        // messageType still stores the value given.
        switch (messageType) {
            case 0:
                iconView.setImageResource(R.drawable.ic_appoint_success);
                break;
            case 1:
                iconView.setImageResource(R.drawable.ic_check_net);
                break;
            case 2:
                iconView.setImageResource(R.drawable.ic_cared);
                break;
            case 3:
                iconView.setImageResource(R.drawable.ic_traffic_rule);
                break;
            case 4:
                iconView.setImageResource(R.drawable.ic_ask_price);
                break;
            default:
                iconView.setImageResource(R.drawable.ic_traffic_rule);
        }
    }

    public void setImageUrl(String imgUrl) {

        // Picasso loads the image asynchronously and replaces whatever icon setMessageType set
        // once it arrives.
        Picasso.with(context).load(imgUrl).into(iconView);

    }

    public void setImageResource(int imgResId) {

        Picasso.with(context).load(imgResId).into(iconView);

    }

    public void setText(String text) {

        contentText.setText(text);

    }

    public void setTextSize(int size) {

        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

    }

    public void setTextColor(int color) {

        // This takes a color resource id, not a color value.
        contentText.setTextColor(context.getResources().getColor(color));

    }

    public void setTextColor(String color) {

        if (StringUtils.isEmpty(color)) {
            return;
        }
        // For example, "FF0000" becomes "#FF0000". A value that Color.parseColor rejects is
        // caught, leaving the previous color in place.
        if (!color.contains("#")) {
            color = "#" + color;
        }

        try {
            contentText.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setBackGroundColor(int color) {

        parentLayout.setBackgroundColor(context.getResources().getColor(color));

    }

    public void setBackGroundColor(String color) {

        if (StringUtils.isEmpty(color)) {
            return;
        }
        if (!color.contains("#")) {
            color = "#" + color;
        }

        try {
            parentLayout.setBackgroundColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setDismissTime(long dismissTime) {
        this.dismissTime = dismissTime;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {

        // This replaces the dismiss listener set in bindClick, so a tap no longer dismisses the
        // banner unless the new listener calls dismiss.
        parentLayout.setOnClickListener(listener);

    }

    public void dismiss() {
        try {
            // removeView throws if contentView is not attached, for example on a second dismiss;
            // the catch absorbs it.
            if (windowManager != null) {
                windowManager.removeView(contentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
