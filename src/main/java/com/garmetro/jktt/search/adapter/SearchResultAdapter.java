/*
 * Shows search results as a RecyclerView list in which each item supplies its own view type: 31
 * gets the one-picture layout, 32 the three-picture layout, and any other value, including the
 * footer's 1, the footer layout. loadItems replaces or appends a page of results. addLoadingFooter
 * and removeLoadingFooter place a placeholder row at the end while the next page loads. The
 * keyword from setKeyword is colored inside result titles, and tapping a result opens its url in
 * LinkWebActivity.
 */
package com.garmetro.jktt.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.search.bean.SearchResultItem;
import com.garmetro.jktt.web.LinkWebActivity;
import com.garmetro.mylibrary.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Must be set before rows are bound, because binding searches each title for it.
     */
    private String keyword;
    private List<SearchResultItem.ItemInfo> items;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * isClear replaces all rows with a full refresh; otherwise the page is appended and only the
     * new range is reported. Example: 20 rows plus a page of 10 inserts positions 20 to 29.
     * Appended rows go after whatever is last, so a footer still present would sit above them.
     */
    public void loadItems(List<SearchResultItem.ItemInfo> itemInfos, boolean isClear) {
        if (items == null) {
            items = new ArrayList<>();
        }
        if (isClear) {
            items.clear();
            items.addAll(itemInfos);
            notifyDataSetChanged();
        } else {
            int position = items.size();
            items.addAll(itemInfos);
            notifyItemRangeInserted(position, itemInfos.size());
        }
    }

    public void addLoadingFooter() {
        // An empty list gets no footer.
        if ((items == null) || (items.size() == 0)) {
            return;
        }
        SearchResultItem.ItemInfo item = new SearchResultItem.ItemInfo();
        // View type 1 sends this placeholder to the footer layout, and removeLoadingFooter looks
        // for it.
        item.setViewType(1);
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void removeLoadingFooter() {
        if ((items == null) || (items.size() == 0)) {
            return;
        }
        int size = items.size();
        if (size == 0) {
            return;
        }
        SearchResultItem.ItemInfo item = items.get(size - 1);
        // Only a trailing type-1 row is removed, so calling this without a footer leaves results
        // untouched.
        if (item.getViewType() == 1) {
            items.remove(item);
            notifyItemRemoved(size - 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 31) {
            return new OnePicViewHolder(LayoutInflater.from(context).inflate(R.layout.search_item_jiqiao_one_pic, parent, false));
        } else if (viewType == 32) {
            return new ThreePicViewHolder(LayoutInflater.from(context).inflate(R.layout.search_item_jiqiao_three_pic, parent, false));
        } else {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.footer_more_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof OnePicViewHolder) {
            SearchResultItem.ItemInfo item = items.get(position);
            ((OnePicViewHolder) holder).dateText.setText(item.getDt().substring(0, 10));
            // Only the first occurrence of the keyword is colored, at the index passed to
            // highlightKeyword.
            int index = item.getName().indexOf(keyword);
            if (index == -1) {
                ((OnePicViewHolder) holder).titleText.setText(item.getName());
            } else {
                ((OnePicViewHolder) holder).titleText.setText(highlightKeyword(index, item.getName()));
            }
            // Visibility is set in both branches because a recycled holder may have been hidden by
            // an earlier row.
            if (TextUtils.isEmpty(item.getImg())) {
                ((OnePicViewHolder)holder).thumbnail.setVisibility(View.GONE);
            } else {
                ((OnePicViewHolder)holder).thumbnail.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithError(context, item.getImg(), ((OnePicViewHolder)holder).thumbnail, R.drawable.ic_default);
            }
            holder.itemView.setOnClickListener(new UrlClickListener(item.getUrl()));
        } else if(holder instanceof ThreePicViewHolder) {
            SearchResultItem.ItemInfo item = items.get(position);
            ((ThreePicViewHolder) holder).dateText.setText(item.getDt().substring(0, 10));
            int index = item.getName().indexOf(keyword);
            if (index == -1) {
                ((ThreePicViewHolder) holder).titleText.setText(item.getName());
            } else {
                ((ThreePicViewHolder) holder).titleText.setText(highlightKeyword(index, item.getName()));
            }
            // imgs is a bar-separated list, and split takes a regular expression, so the bar is
            // escaped. Example: "a|b" yields two images.
            String[] images = item.getImgs().split("\\|");
            ImageView[] imageViews = {((ThreePicViewHolder) holder).image1,
                    ((ThreePicViewHolder) holder).image2,
                    ((ThreePicViewHolder) holder).image3};
            int length = images.length;
            if (length > 3) {
                length = 3;
            }
            // With exactly two images the third view is hidden; in other cases it is made visible
            // again in case a recycled holder had hidden it.
            if (length == 2) {
                imageViews[2].setVisibility(View.GONE);
            } else {
                imageViews[2].setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < length; i++) {
                ImageLoader.loadImageWithError(context, images[i], imageViews[i], R.drawable.ic_default);
            }
            holder.itemView.setOnClickListener(new UrlClickListener(item.getUrl()));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the data, so values other than 31 and 32 all render as the
        // footer.
        return items.get(position).getViewType();
    }

    private class OnePicViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView dateText;
        private ImageView thumbnail;

        public OnePicViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv);
            titleText = itemView.findViewById(R.id.title_tv);
            dateText = itemView.findViewById(R.id.date_tv);
        }
    }

    private class ThreePicViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText, dateText;
        private ImageView image1, image2, image3;

        public ThreePicViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_tv);
            image1 = itemView.findViewById(R.id.iv1);
            image2 = itemView.findViewById(R.id.iv2);
            image3 = itemView.findViewById(R.id.iv3);
            dateText = itemView.findViewById(R.id.date_tv);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class UrlClickListener implements View.OnClickListener {

        private String url;

        public UrlClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // A null or empty url makes the tap do nothing.
            if (!TextUtils.isEmpty(url)) {
                LinkWebActivity.start(context, url);
            }
        }
    }

    /**
     * Colors keyword.length() characters starting at index. Example: the name "abcde" with the
     * keyword "cd" at index 2 colors characters 2 to 4, exclusive.
     */
    private SpannableStringBuilder highlightKeyword(int index, String word) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(word);
        ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.colorSearch));
        ssb.setSpan(fcs, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
