/*
 * Shows a grid of up to maxImages picked image paths plus a trailing "add" tile, and turns taps
 * into RxBus events instead of changing the list itself. getItemCount sizes the list from
 * imagePaths, and onCreateViewHolder and onBindViewHolder hand off to newImageHolder and
 * bindImageItem. Each bound tile posts event 10001 to add, posts event 10031 to delete, or opens
 * ImageDetailActivity to view a picture. The list is shared with the caller, who must change it
 * and refresh the adapter, and the click handlers read its size when tapped.
 */
package com.garmetro.jktt.setting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.joooonho.SelectableRoundedImageView;
import com.garmetro.jktt.R;
import com.garmetro.jktt.image.activity.ImageDetailActivity;
import com.garmetro.mylibrary.image.ImageLoader;
import com.garmetro.mylibrary.event.Event;
import com.garmetro.mylibrary.event.RxBus;

import java.io.File;
import java.util.List;

/**
 * 反馈Adapter
 *
 */
public class FeedBackImageAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> imagePaths;
    // 图片最大数量
    private int maxImages = 3;

    public FeedBackImageAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    public void setMaxImages(int maxImages) {
        this.maxImages = maxImages;
    }

    public FeedBackImageHolder newImageHolder(ViewGroup viewParent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_feedback_image_layout, viewParent, false);
        return new FeedBackImageHolder(view);
    }

    /**
     * 给控件赋值
     *
     * @param holder   ViewHolder
     * @param position 位置
     */
    public void bindImageItem(final FeedBackImageHolder holder, final int position) {
        // With a null list nothing is bound and no click listeners are set, so the one tile
        // counted by getItemCount keeps only what the layout shows.
        if (this.imagePaths != null) {
            // The position one past the last path is the add tile, e.g. position 2 when there are
            // 2 paths; it shows the add-photo drawable and hides the delete icon.
            if (this.imagePaths.size() == position) {
                ImageLoader.loadImageResource(context, R.drawable.cell_photo_addphoto, holder.photoView);
                holder.stateView.setVisibility(View.GONE);
                if (position == maxImages) { // 超过最大图片数，不显示添加图标
                    holder.photoView.setVisibility(View.GONE);
                }
            } else {
                // Only an existing file is loaded into the tile, but the delete icon shows either
                // way so a missing file can still be removed.
                File file = new File(this.imagePaths.get(position));
                if (file.exists()) {
                    Uri photoUri = Uri.parse(this.imagePaths.get(position));
                    holder.photoView.setImageURI(photoUri);
                    holder.photoView.setCornerRadiiDP(5, 5, 5, 5);
                }
                holder.stateView.setVisibility(View.VISIBLE);
            }
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The size is read at tap time, not at bind time, so the tile at the end
                    // position posts the add event with its position.
                    if (imagePaths.size() == position) { // 添加图片
                        RxBus.getInstance().post(Event.create(10001, position));
                    } else {
                        openPhotoDetail(position, "file://" + imagePaths.get(position));
                    }
                }
            });
            holder.stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete is only posted for a position that still holds a path, and the event
                    // carries that position.
                    if (imagePaths.size() > position) { // 删除选中图片
                        RxBus.getInstance().post(Event.create(10031, position));
                    }
                }
            });
        }
    }

    /**
     * @return 获取Item长度
     */
    @Override
    public int getItemCount() {
        // A null or empty list still yields one item, the add tile, e.g. 0 paths gives a count of
        // 1.
        if (imagePaths == null || imagePaths.size() == 0) {
            return 1;
        }

        // At the cap the add tile is dropped: with maxImages 3, three paths give a count of 3,
        // while two paths give 2 + 1 = 3 with the add tile last.
        if (imagePaths.size() == maxImages) {  // 达到最大图片数时不要显示添加按钮
            return maxImages;
        }

        return imagePaths.size() + 1;
    }

    /**
     * 查看图片详情
     */
    private void openPhotoDetail(int position, String photoUri) {
        // The context must be an Activity, because the fade transition after starting the viewer
        // casts it.
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra("photo_url", photoUri);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * Holds the rounded image tile and the delete icon, looked up once per inflated view.
     */
    class FeedBackImageHolder extends RecyclerView.ViewHolder {
        private SelectableRoundedImageView photoView;
        private ImageView stateView;

        public FeedBackImageHolder(View itemView) {
            super(itemView);
            photoView = (SelectableRoundedImageView) itemView.findViewById(R.id.addPhotoIv);
            stateView = (ImageView) itemView.findViewById(R.id.state);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageItem((FeedBackImageHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newImageHolder(parent, viewType);
    }
}
