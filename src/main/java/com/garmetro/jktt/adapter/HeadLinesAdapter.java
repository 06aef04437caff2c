/*
 * Binds a list of headline beans to a list adapter with two row layouts: a single image row and a
 * three image row. getItemViewType picks the layout from the bean's pipe-separated image list.
 * getView then reuses the recycled view's holder for that type and fills in tag, images, relative
 * date and title. A null list is treated as empty.
 */
package com.garmetro.jktt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.bean.HeadLinesData;
import com.garmetro.mylibrary.image.ImageLoader;
import com.garmetro.mylibrary.util.DateUtils;
import com.garmetro.mylibrary.util.StringUtils;

import java.util.List;

/**
 * <p>描述：头条适配器</p>
 */
public class HeadLinesAdapter extends BaseAdapter {
    private Context context;
    private List<HeadLinesData.DataBean> items;

    public HeadLinesAdapter(Context context, List<HeadLinesData.DataBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getDataBean(position);
    }

    public HeadLinesData.DataBean getDataBean(int position) {
        // Returns null only when the list itself is null; a position past the end throws, as
        // List.get does.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        HeadLinesData.DataBean bean = getDataBean(position);
        // Example: imgs "a.jpg|b.jpg|c.jpg" splits into three parts and gives type 1, the three
        // image row; "a.jpg" alone gives type 0.
        if (bean != null && StringUtils.split(bean.getImgs(), "\\|").size() >= 3) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1, so the list recycles each
        // layout only into rows of the same type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        View view = convertView;
        SingleImageHolder singleImageHolder = null;
        MultiImageHolder multiImageHolder = null;

        // The list only passes back a convertView of the same type, so the tag cast below matches
        // the holder created for that layout.
        if (view == null) {
            switch (viewType) {
                case 0:
                    // Inflated without a parent, so the layout root's own layout parameters are
                    // not applied.
                    view = LayoutInflater.from(context).inflate(R.layout.item_headlines_img, null);
                    singleImageHolder = new SingleImageHolder(view);
                    view.setTag(singleImageHolder);
                    break;
                case 1:
                    view = LayoutInflater.from(context).inflate(R.layout.item_headlines_imgs, null);
                    multiImageHolder = new MultiImageHolder(view);
                    view.setTag(multiImageHolder);
                    break;
            }
        } else {
            switch (viewType) {
                case 0:
                    singleImageHolder = (SingleImageHolder) view.getTag();
                    break;
                case 1:
                    multiImageHolder = (MultiImageHolder) view.getTag();
                    break;
            }
        }

        HeadLinesData.DataBean bean = getDataBean(position);
        if (bean != null) {
            if (singleImageHolder != null) {
                singleImageHolder.tagView.setText(bean.getTag());
                // A row with no single image hides the icon instead of showing the placeholder.
                if (!StringUtils.isEmpty(bean.getImg())) {
                    singleImageHolder.icon.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageFit(context, bean.getImg(), singleImageHolder.icon, 0, 0, R.drawable.ic_jx_default);
                } else {
                    singleImageHolder.icon.setVisibility(View.GONE);
                }
                // Dates longer than nine characters are shown relative to now; shorter or empty
                // ones clear the text, so a recycled row shows no stale date.
                if (!StringUtils.isEmpty(bean.getViewdt()) && bean.getViewdt().length() > 9) {
                    singleImageHolder.dateView.setText(DateUtils.getRelativeTime(bean.getViewdt()));
                } else {
                    singleImageHolder.dateView.setText("");
                }
                singleImageHolder.titleView.setText(bean.getTitle());
            } else if (multiImageHolder != null) {
                multiImageHolder.tagView.setText(bean.getTag());
                // Type 1 guarantees at least three parts, so indexes 0 to 2 exist; images past the
                // third are not shown.
                List<String> imgs = StringUtils.split(bean.getImgs(), "\\|");
                // Each empty part hides its image view, and a recycled view becomes visible again
                // when its part has a value.
                if (!StringUtils.isEmpty(imgs.get(0))) {
                    multiImageHolder.image1.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageFit(context, imgs.get(0), multiImageHolder.image1, 0, 0, R.drawable.ic_jx_default);
                } else {
                    multiImageHolder.image1.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(imgs.get(1))) {
                    multiImageHolder.image2.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageFit(context, imgs.get(1), multiImageHolder.image2, 0, 0, R.drawable.ic_jx_default);
                } else {
                    multiImageHolder.image2.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(imgs.get(2))) {
                    multiImageHolder.image3.setVisibility(View.VISIBLE);
                    ImageLoader.loadImageFit(context, imgs.get(2), multiImageHolder.image3, 0, 0, R.drawable.ic_jx_default);
                } else {
                    multiImageHolder.image3.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(bean.getViewdt()) && bean.getViewdt().length() > 9) {
                    multiImageHolder.dateView.setText(DateUtils.getRelativeTime(bean.getViewdt()));
                } else {
                    multiImageHolder.dateView.setText("");
                }
                multiImageHolder.titleView.setText(bean.getTitle());
            }
        }

        return view;
    }

    private static class SingleImageHolder {
        private ImageView icon;
        private TextView titleView;
        private TextView tagView;
        private TextView dateView;

        private SingleImageHolder(View view) {
            icon = view.findViewById(R.id.iv_icon);
            titleView = view.findViewById(R.id.tv_title);
            tagView = view.findViewById(R.id.tv_tag);
            dateView = view.findViewById(R.id.tv_date);
        }
    }

    private static class MultiImageHolder {
        private ImageView image1;
        private ImageView image2;
        private ImageView image3;
        private TextView titleView;
        private TextView tagView;
        private TextView dateView;

        private MultiImageHolder(View view) {
            image1 = view.findViewById(R.id.iv_icon_1);
            image2 = view.findViewById(R.id.iv_icon_2);
            image3 = view.findViewById(R.id.iv_icon_3);
            titleView = view.findViewById(R.id.tv_title);
            tagView = view.findViewById(R.id.tv_tag);
            dateView = view.findViewById(R.id.tv_date);
        }
    }
}
