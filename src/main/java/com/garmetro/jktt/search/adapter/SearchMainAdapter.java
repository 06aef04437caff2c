/*
 * Drives a RecyclerView list made of a block of base rows followed by a search-history section: a
 * title row, up to ten history entries, and a clear row once more than one entry is stored. Three
 * lists are kept in step: items holds every displayed row, historyItems holds every stored entry,
 * and visibleHistory holds the title, the shown entries and the clear row. Each mutator edits
 * these lists and then sends a matching fine-grained notify call so row positions stay correct.
 * setItems must be called first, because the history methods write into items and use
 * baseItemCount as the first history position. Taps on rows reach OnHistoryActionListener through
 * HistoryClickListener.
 */
package com.garmetro.jktt.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.search.adapter.SearchMainAdapter.SearchModels.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class SearchMainAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType maps row flags to these values, and onCreateViewHolder treats any value
     * other than TITLE and HISTORY as the clear row.
     */
    private static final int VIEW_TYPE_TITLE = 1;
    private static final int VIEW_TYPE_HISTORY = 4;
    private static final int VIEW_TYPE_HISTORY_CLEAR = 5;

    private Context context;
    /**
     * Position of the history title row, because history is always placed right after the base
     * rows.
     */
    private int baseItemCount;
    /**
     * items is the list object passed to setItems, so later history calls add to and remove from
     * the caller's list.
     */
    private List<SearchItem> items, historyItems, visibleHistory;
    private OnHistoryActionListener listener;

    public SearchMainAdapter(Context context, OnHistoryActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<SearchItem> items) {
        this.items = items;
        // The count is taken before any history exists; calling setItems after history is shown
        // would count history rows as base rows.
        baseItemCount = items.size();
        notifyDataSetChanged();
    }

    /**
     * Appends entries to the stored history, rebuilds visibleHistory from scratch and inserts the
     * whole block after the base rows as one range. Example: 3 base rows and 12 stored entries
     * give 1 title + 10 entries + 1 clear row, so 12 rows are inserted at positions 3 to 14. The
     * inserted range is correct only when items holds just the base rows.
     */
    public void appendHistory(List<SearchItem> historyItems) {
        if (this.historyItems == null) {
            this.historyItems = new ArrayList<>();
        }
        this.historyItems.addAll(historyItems);

        SearchItem titleItem = new SearchItem();
        titleItem.setText("\u641c\u7d22\u5386\u53f2");
        titleItem.setTitle(true);
        visibleHistory = new ArrayList<>();
        visibleHistory.add(titleItem);
        // Only the first ten stored entries are shown; the rest stay in historyItems until
        // removals pull them up.
        if (this.historyItems.size() > 10) {
            visibleHistory.addAll(this.historyItems.subList(0, 10));
        } else {
            visibleHistory.addAll(this.historyItems);
        }
        // A single entry is shown without a clear row; removeHistoryItem and addHistoryItem keep
        // this rule when the count moves between one and two.
        if (this.historyItems.size() > 1) {
            SearchItem clearItem = new SearchItem();
            clearItem.setText("\u6e05\u7a7a\u5386\u53f2");
            clearItem.setClearHistory(true);
            visibleHistory.add(clearItem);
        }
        this.items.addAll(visibleHistory);
        notifyItemRangeInserted(baseItemCount, visibleHistory.size());
    }

    /**
     * The size is read before removal because notifyItemRangeRemoved needs the row count.
     * removeAll matches by SearchItem.equals, so a base item is never taken for a history entry.
     */
    public void clearHistory() {
        int size = this.visibleHistory.size();
        this.items.removeAll(this.visibleHistory);
        notifyItemRangeRemoved(baseItemCount, size);
        // With the stored list empty, the next addHistoryItem goes through appendHistory and
        // rebuilds the title.
        this.historyItems.clear();
    }

    /**
     * Replaces the newest entry, just under the title. The item is located in items through
     * SearchItem.equals, so it must match an existing entry. Otherwise indexOf returns -1 and set
     * throws.
     */
    public void updateHistoryItem(SearchItem searchItem) {
        visibleHistory.set(1, searchItem);
        historyItems.set(0, searchItem);
        int index = this.items.indexOf(searchItem);
        items.set(index, searchItem);
        notifyItemChanged(index);
    }

    /**
     * visibleHistory index 0 is the title at position baseItemCount, so an entry's row is
     * baseItemCount + index. Example: 3 base rows and visible index 2 give row 5. An index of -1
     * means the entry is stored but not shown, so no row changes.
     */
    public void removeHistoryItem(SearchItem searchItem) {
        int index = this.visibleHistory.indexOf(searchItem);
        if (index == -1) {
            this.historyItems.remove(searchItem);
            return;
        }
        this.items.remove(searchItem);
        notifyItemRemoved(baseItemCount + index);
        int size = this.historyItems.size();
        // size is counted before removal, so more than ten means at least one stored entry lies
        // outside the shown ten.
        if (size > 10) {
            // Pull the next stored entry into the visible list, just above the clear button
            SearchItem nextItem = this.historyItems.get(10);
            // The last row is the clear row, which exists because more than one entry is stored,
            // so inserting here puts the new entry just above it. Example: 3 base rows and a full
            // block of 12 leave 14 rows after the removal, so the entry goes in at 13.
            int position = this.items.size() - 1;
            this.visibleHistory.add(this.visibleHistory.size() - 1, nextItem);
            this.items.add(position, nextItem);
            notifyItemInserted(position);
            this.historyItems.remove(searchItem);
            this.visibleHistory.remove(searchItem);
            return;
        }
        this.visibleHistory.remove(searchItem);
        this.historyItems.remove(searchItem);
        size = this.historyItems.size();
        // One entry left: the trailing clear row is dropped from both lists. None left: the block
        // now holds only the title, and clearHistory removes it.
        if (size == 1) {
            this.visibleHistory.remove(this.visibleHistory.size() - 1);
            index = this.items.size() - 1;
            this.items.remove(index);
            notifyItemRemoved(index);
        } else if (size == 0) {
            clearHistory();
        }
    }

    /**
     * New entries go to the front, at visible index 1 and row baseItemCount + 1, just below the
     * title.
     */
    public void addHistoryItem(SearchItem searchItem) {
        if ((this.historyItems != null) && (this.historyItems.size() != 0)) {
            // With ten or more stored, the tenth shown entry (row baseItemCount + 10) is taken off
            // screen first so at most ten stay shown; it remains in historyItems. Example: 3 base
            // rows and 10 entries remove row 13, then insert at row 4.
            if (this.historyItems.size() > 9) {
                this.items.remove(baseItemCount + 10);
                this.visibleHistory.remove(10);
                notifyItemRemoved(baseItemCount + 10);
            }
            this.historyItems.add(0, searchItem);
            this.items.add(baseItemCount + 1, searchItem);
            this.visibleHistory.add(1, searchItem);
            notifyItemInserted(baseItemCount + 1);
            // Adds the clear row when the count has just reached two, that is when history holds
            // more than one entry and the last row is not already a clear row.
            if ((this.historyItems.size() > 1) && (!this.items.get(getItemCount() - 1).isClearHistory())) {
                SearchItem clearItem = new SearchItem();
                clearItem.setText("\u6e05\u7a7a\u5386\u53f2");
                clearItem.setClearHistory(true);
                int position = this.items.size();
                this.visibleHistory.add(clearItem);
                this.items.add(clearItem);
                notifyItemInserted(position);
            }
            return;
        }
        // No stored history means no title row yet, so appendHistory builds the whole block.
        List<SearchItem> historyItems = new ArrayList<SearchItem>();
        historyItems.add(searchItem);
        appendHistory(historyItems);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than title and history falls to the clear-row layout.
        if (viewType == VIEW_TYPE_TITLE) {
            return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.search_title_view, parent, false));
        } else if (viewType == VIEW_TYPE_HISTORY) {
            return new HistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.search_history_view, parent, false));
        } else {
            return new ClearHistoryViewHolder(LayoutInflater.from(context).inflate(R.layout.search_clear_history_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            SearchItem item = items.get(position);
            ((TitleViewHolder) holder).titleText.setText(item.getText());
        } else if (holder instanceof HistoryViewHolder) {
            SearchItem item = items.get(position);
            ((HistoryViewHolder) holder).historyText.setText(item.getText());
            ((HistoryViewHolder) holder).closeIcon.setOnClickListener(new HistoryClickListener(item, true));
            // New listeners are built on every bind so a recycled holder acts on the item now at
            // its position.
            holder.itemView.setOnClickListener(new HistoryClickListener(item));
        } else if (holder instanceof ClearHistoryViewHolder) {
            SearchItem item = items.get(position);
            ((ClearHistoryViewHolder) holder).clearText.setText(item.getText());
            // A clear-style row with empty text gets its listener removed, so a recycled holder
            // does not keep an old clear action.
            if (TextUtils.isEmpty(item.getText())) {
                ((ClearHistoryViewHolder) holder).clearText.setOnClickListener(null);
                return;
            }
            ((ClearHistoryViewHolder) holder).clearText.setOnClickListener(new HistoryClickListener(true));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The title flag is tested before the history flag, and a row with neither flag, base rows
        // included, is drawn with the clear-row layout.
        SearchItem item = items.get(position);
        if (item.isTitle()) {
            return VIEW_TYPE_TITLE;
        } else if (item.isHistory()) {
            return VIEW_TYPE_HISTORY;
        } else {
            return VIEW_TYPE_HISTORY_CLEAR;
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_tv);
        }
    }

    private class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView historyText;
        private ImageView closeIcon;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            historyText = itemView.findViewById(R.id.history_tv);
            closeIcon = itemView.findViewById(R.id.close_iv);
        }
    }

    private class ClearHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView clearText;

        public ClearHistoryViewHolder(View itemView) {
            super(itemView);
            clearText = itemView.findViewById(R.id.clear_history_tv);
        }
    }

    /**
     * The constructor chooses the action: isRemove is tested first, then isClear, and otherwise
     * the tap counts as a plain click on item. The clear constructor leaves item null, which the
     * clear path never reads.
     */
    private class HistoryClickListener implements View.OnClickListener {

        private SearchItem item;
        private boolean isRemove, isClear;

        public HistoryClickListener(SearchItem item) {
            this.item = item;
        }

        public HistoryClickListener(SearchItem item, boolean isRemove) {
            this.item = item;
            this.isRemove = isRemove;
        }

        public HistoryClickListener(boolean isClear) {
            this.isClear = isClear;
        }

        @Override
        public void onClick(View v) {
            if (isRemove) {
                listener.onHistoryRemove(item);
            } else if (isClear) {
                listener.onClearHistory();
            } else {
                listener.onHistoryClick(item);
            }
        }
    }

    public interface OnHistoryActionListener {

        void onHistoryRemove(SearchItem item);

        void onHistoryClick(SearchItem item);

        void onClearHistory();
    }

    public static class SearchModels {

        /**
         * A row's role is set by its flags: isTitle for the header, isHistory for entries,
         * isClearHistory for the clear row. appendHistory and addHistoryItem set the flags for the
         * rows they build.
         */
        public static class SearchItem {

            private String text, subtitle;
            private boolean isTitle, isClearHistory, isHistory;

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public boolean isTitle() {
                return isTitle;
            }

            public void setTitle(boolean title) {
                isTitle = title;
            }

            public boolean isClearHistory() {
                return isClearHistory;
            }

            public void setClearHistory(boolean clearHistory) {
                isClearHistory = clearHistory;
            }

            public boolean isHistory() {
                return isHistory;
            }

            public void setHistory(boolean history) {
                isHistory = history;
            }

            /**
             * Equality is by text and the history flag, and two null texts are equal. indexOf,
             * remove and removeAll in the adapter therefore treat same-text entries as the same row,
             * but never take the title, the clear row or a base item for an entry.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj == null) {
                    return false;
                } else if (obj instanceof SearchItem) {
                    return TextUtils.equals(((SearchItem) obj).getText(), this.text)
                            && ((SearchItem) obj).isHistory() == this.isHistory;
                } else {
                    return false;
                }
            }
        }
    }
}
