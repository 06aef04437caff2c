/*
 * A RecyclerView adapter that shows each string of a list as one text row and reports a tapped
 * row, by its position, to an optional listener.
 */
package com.garmetro.jktt.widget.dialog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.mylibrary.util.StringUtils;

import java.util.List;

/**
 * 自定义列表Dialog的适配器
 */
public class CustomListAdapter extends RecyclerView.Adapter<CustomListAdapter.CustomListHolder> {
    private List<String> mList;
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The field is read at click time, so a listener set after rows are bound still receives their
     * clicks.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public CustomListAdapter(List<String> list, OnItemClickListener listener) {
        this.mList = list;
        this.mItemClickListener = listener;
    }

    @Override
    public CustomListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_dialog, parent, false);
        return new CustomListHolder(layout);
    }

    @Override
    public void onBindViewHolder(CustomListHolder holder, final int position) {
        String text = mList.get(position);
        holder.tvContent.setText(StringUtils.toSafeString(text));
        // The position is the one this row was bound with, and the handler keeps it until the row
        // is bound again.
        holder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than throwing.
        return mList != null ? mList.size() : 0;
    }

    /**
     * Holds the row's single text view, so binding needs no lookup.
     */
    public class CustomListHolder extends RecyclerView.ViewHolder {

        private TextView tvContent;

        public CustomListHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tvButton);
        }
    }


}
