/*
 * A bottom-anchored, full-width dialog that lists strings with dividers and offers a cancel
 * action. onCreate sets the layout and then init configures the window and wires up the list,
 * because the views must exist before they are looked up. Taps on items go straight to the
 * caller's listener; in this code only cancel dismisses the dialog.
 */
package com.garmetro.jktt.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garmetro.jktt.R;
import android.support.v7.widget.DividerItemDecoration;

import java.util.List;

/**
 * 底部列表对话框
 */
public class CustomListDialog extends Dialog {

    private Context mContext;
    private List<String> mList;
    private CustomListAdapter.OnItemClickListener mItemClickListener;

    private RecyclerView rvContent;
    private TextView tvCancel;

    public CustomListDialog(Context context, List<String> list, CustomListAdapter.OnItemClickListener listener) {
        super(context, R.style.CommonDialog);
        this.mContext = context;
        this.mList = list;
        this.mItemClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_list);

        init();
    }

    protected void init() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogWindowAnim);
        WindowManager.LayoutParams wLayoutParams = window.getAttributes();
        // MATCH_PARENT stretches the window across the screen, and setAttributes below is what
        // applies it.
        wLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wLayoutParams);

        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        rvContent.setLayoutManager(layoutManager);
        // The list and listener are handed to the adapter as given, so a null list shows no rows.
        CustomListAdapter adapter = new CustomListAdapter(mList, mItemClickListener);
        rvContent.setAdapter(adapter);
        // A vertical divider orientation draws a line between rows, matching the vertical
        // LinearLayoutManager.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                mContext, DividerItemDecoration.VERTICAL);
        rvContent.addItemDecoration(itemDecoration);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
