/*
 * Search screen that shows saved history until a query runs, then switches the RecyclerView to a
 * paged list of results. initData loads the history JSON from SearchHistoryStore into historyList
 * and mainAdapter, then initKeyword may open the keyboard and run a search from the intent's key
 * extra. search resets pageNum, switches adapters, records the query in history and calls
 * requestResults, which posts type, key and pageNum and fills resultAdapter. The scroll listener
 * asks for later pages while hasMore holds. onDestroy writes historyList back to the store or
 * clears it.
 */
package com.garmetro.jktt.search.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.http.GeneralApi;
import com.garmetro.jktt.search.adapter.SearchMainAdapter;
import com.garmetro.jktt.search.adapter.SearchResultAdapter;
import com.garmetro.jktt.search.bean.SearchResultItem;
import com.garmetro.jktt.util.DeepLinkHandler;
import com.garmetro.jktt.util.SearchHistoryStore;
import com.garmetro.mylibrary.network.Callback2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchActivity extends BaseActivity implements SearchMainAdapter.OnHistoryActionListener {

    private ImageView clearIcon, searchIcon;
    private TextView cancelTextView;
    private EditText searchBar;

    private View dividerView;
    /**
     * Copied from the intent's km, key, type and showkb extras in initData; showKeyboard only has
     * an effect when it equals "Y".
     */
    private String km, keyword, searchType, showKeyboard;
    private RecyclerView recyclerView;

    private SearchMainAdapter mainAdapter;
    private SearchResultAdapter resultAdapter;

    /**
     * Kept as a string and parsed for each response; this class only ever sets it to "31".
     */
    private String resultType;
    /**
     * Null when the store returned no JSON, until the first saveHistory creates it. The newest
     * entry is kept at index 0, in step with mainAdapter.
     */
    private List<SearchMainAdapter.SearchModels.SearchItem> historyList;
    private View loadingView, noDataView;
    private TextView noDataText;
    /**
     * The next page to request: 1 for a new search, and raised only after a response reports that
     * more pages remain.
     */
    private int pageNum;
    private LinkedHashMap<String, String> requestParams;
    /**
     * hasMore allows paging only after a response reports further pages, and any edit to the text
     * clears it; loadingMore stops a second page request from starting while one is in flight.
     */
    private boolean hasMore, loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_new);
        initViews();
        initListeners();
        focusAndShowKeyboard(searchBar);
        loadingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        initData();
        applyStatusBar(this, R.color.white, true, 0);
    }

    @Override
    protected void initViews() {
        searchBar = (EditText) findViewById(R.id.search_bar);
        // Input stays disabled until late in initData, after both adapters exist.
        searchBar.setEnabled(false);
        searchIcon = (ImageView) findViewById(R.id.iv);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        clearIcon = (ImageView) findViewById(R.id.clear_iv);
        cancelTextView = (TextView) findViewById(R.id.cancel_tv);
        dividerView = findViewById(R.id.line);
        loadingView = findViewById(R.id.loading_cl);
        noDataView = findViewById(R.id.no_data_cl);
        noDataText = (TextView) findViewById(R.id.text_tv);
    }

    @Override
    protected void initListeners() {
        clearIcon.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a query, but the keyboard is hidden after any editor
                // action; returning false lets the default handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString().trim());
                }
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // requestResults reads the key from the bar, so without this reset, scrolling the
                // old results could fetch a later page for the edited text.
                hasMore= false;
                if (editable.toString().trim().length() > 0) {
                    clearIcon.setVisibility(View.VISIBLE);
                } else {
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves a 2 px gap below every row.
                outRect.bottom = 2;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because initListeners sets a LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Paging starts once the last visible item is 4 or fewer from the end while
                // scrolling down. loadingMore blocks a second request until onNext or onError
                // clears it.
                if (lastVisibleItemPosition >= (resultAdapter.getItemCount() - 4) && dy > 0 && hasMore && !loadingMore){
                    loadingMore = true;
                    resultAdapter.addLoadingFooter();
                    requestResults(false);
                }
            }
        });
    }

    private void search(String keyword){
        // Each search starts again at page 1; onError and onNext use pageNum == 1 to tell the
        // first page from later ones.
        pageNum = 1;
        setDividerVisible(true);
        // Switches from history to results only when results are not already shown.
        if (!(recyclerView.getAdapter() instanceof SearchResultAdapter)){
            recyclerView.setAdapter(resultAdapter);
        }
        // An empty or null keyword sends no request and shows the no-data view with a prompt
        // instead; initKeyword calls search(null) to reach this path.
        if (!TextUtils.isEmpty(keyword)) {
            resultAdapter.setKeyword(keyword);
            saveHistory(keyword);
            requestResults(true);
        } else {
            loadingView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            noDataText.setText("请输入搜索内容");
        }
    }

    private void requestResults(final boolean showProgress){
        // The key comes from the bar, not from search's argument; history clicks and initKeyword
        // set the bar text before they call search, so the two match.
        String key = searchBar.getText().toString();
        // The same map is reused for every request; put overwrites these three keys each time.
        requestParams.put("type", "31");
        requestParams.put("key", key);
        requestParams.put("pageNum", String.valueOf(pageNum));
        if (showProgress) {
            noDataView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
        GeneralApi.postRequest("http://search-api.example/v1/search/?_ait=base", requestParams, true, new Callback2<JsonObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (showProgress) {
                    loadingView.setVisibility(View.GONE);
                }

                // Clearing loadingMore and the footer on failure lets the scroll listener try the
                // same page again, because pageNum was not advanced.
                loadingMore = false;
                resultAdapter.removeLoadingFooter();
                // Only a failed first page shows the no-data view. A failed later page keeps the
                // loaded results.
                if (pageNum == 1) {
                    noDataView.setVisibility(View.VISIBLE);
                    noDataText.setText("什么也没找到，换个关键词试试");
                }
            }

            @Override
            public void onNext(JsonObject jsonObject) {
                if (showProgress) {
                    loadingView.setVisibility(View.GONE);
                }
                loadingMore = false;
                resultAdapter.removeLoadingFooter();
                // A response that isSuccess rejects shows the no-data view and leaves hasMore as
                // it was.
                if(DeepLinkHandler.isSuccess(jsonObject)){
                    SearchResultItem item = JSON.parseObject(jsonObject.toString(), SearchResultItem.class);
                    if (item.getData()!= null){
                        // A page count of 0 returns early, so hasMore keeps its earlier value.
                        if (item.getPageCount() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                            noDataText.setText("什么也没找到，换个关键词试试");
                            return;
                        } else {
                            noDataView.setVisibility(View.GONE);
                        }
                        List<SearchResultItem.ItemInfo> list = item.getData();
                        if (list.size() > 0) {
                            // View type per item: 32 when the type is 31 and the item has images,
                            // otherwise the parsed type. For example, with resultType "31", an
                            // item with non-empty imgs gets 32 and one with empty imgs gets 31. A
                            // resultType that fails to parse falls back to 31.
                            int type = 31;
                            try {
                                type = Integer.parseInt(resultType);
                            } catch (Exception e) {
                            }
                            for (SearchResultItem.ItemInfo info : list) {
                                info.setViewType(type == 31 && !TextUtils.isEmpty(info.getImgs()) ? 32 : type);
                            }
                            // The second argument is true only for the first page of a search.
                            resultAdapter.loadItems(list, pageNum == 1);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            noDataText.setText("什么也没找到，换个关键词试试");
                        }
                        // Example: with a page count of 3, page 1 sets hasMore and moves pageNum
                        // to 2, while page 3 sets hasMore false. pageNum advances only here, after
                        // a successful page.
                        if (pageNum < item.getPageCount()) {
                            hasMore = true;
                            pageNum ++;
                        } else {
                            hasMore = false;
                        }
                    }else {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataText.setText("什么也没找到，换个关键词试试");
                    }
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    noDataText.setText("什么也没找到，换个关键词试试");
                }
            }
        });
    }

    private void setDividerVisible(boolean visible) {
        dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        Intent intent = this.getIntent();
        km = intent.getStringExtra("km");
        keyword = intent.getStringExtra("key");
        searchType = intent.getStringExtra("type");
        showKeyboard = intent.getStringExtra("showkb");
        mainAdapter = new SearchMainAdapter(this, this);
        resultAdapter = new SearchResultAdapter(this);
        recyclerView.setAdapter(mainAdapter);
        // A fresh screen starts from type "31", the same value the clear button restores.
        resultType = "31";

        // No stored JSON leaves historyList null; otherwise the JSON is parsed into a list of
        // SearchItem.
        String json = SearchHistoryStore.getSearchHistory();
        if (json != null) {
            historyList = JSON.parseArray(json, SearchMainAdapter.SearchModels.SearchItem.class);
        }

        // mainAdapter gets an empty item list first, and the stored history is then appended to
        // it.
        List<SearchMainAdapter.SearchModels.SearchItem> itemList = new ArrayList<>();
        mainAdapter.setItems(itemList);

        if (historyList != null && historyList.size() > 0) {
            mainAdapter.appendHistory(historyList);
        }

        searchBar.setEnabled(true);
        requestParams = new LinkedHashMap<>();
        // initKeyword may call search, which uses requestParams, so the map has to be created
        // first.
        initKeyword();
        pageNum = 1;
    }

    private void initKeyword() {
        // Only the exact string "Y" opens the keyboard; the bar takes focus now and showSoftInput
        // runs 1000 ms later on the view's queue.
        if ("Y".equals(showKeyboard)) {
            try {
                searchBar.requestFocus();
                searchBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchBar, 0);
                    }
                }, 1000);
            } catch (Exception e) {
            }
        }

        // With no key and no type extra, history stays on screen; a type with no key runs
        // search(null), which shows the empty-input prompt.
        if (TextUtils.isEmpty(keyword)) {
            if (searchType != null) {
                search(null);
            }

        } else {
            // With a key, the bar is filled with the cursor at the end, then the search runs with
            // that key.
            searchType = "31";
            searchBar.setText(keyword);
            searchBar.setSelection(keyword.length());
            search(keyword);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_iv:
                // Setting the text to null triggers afterTextChanged, which hides the clear icon
                // and stops paging, before the screen goes back to the history adapter.
                resultType = "31";
                searchBar.setText(null);
                if (searchBar.hasFocus()) {
                    focusAndShowKeyboard(searchBar);
                }
                searchIcon.setImageResource(R.drawable.topbar_icon_search_s);
                searchBar.setHint("请输入搜索内容");
                setDividerVisible(false);
                if (!(recyclerView.getAdapter() instanceof SearchMainAdapter)) {
                    noDataView.setVisibility(View.GONE);
                    recyclerView.setAdapter(mainAdapter);
                }
                break;
            case R.id.cancel_tv:
                finish();
                break;
        }
    }

    /**
     * 保存搜索历史
     */
    private void saveHistory(String keyword) {
        SearchMainAdapter.SearchModels.SearchItem item = new SearchMainAdapter.SearchModels.SearchItem();
        item.setText(keyword);
        item.setHistory(true);
        // The first save creates the list holding this item and adds it to the adapter.
        if (historyList == null) {
            historyList = new ArrayList<>();
            historyList.add(item);
            mainAdapter.addHistoryItem(item);

        } else {
            // Duplicates are found with SearchItem's equals. A keyword already at the front is
            // replaced in place and stays there; one found further down is moved to the front. For
            // example, history [b, a] followed by a search for a gives [a, b].
            if (historyList.contains(item)) {
                if (historyList.get(0).equals(item)) {
                    historyList.set(0, item);
                    mainAdapter.updateHistoryItem(item);
                    return;
                } else {
                    historyList.remove(item);
                    mainAdapter.removeHistoryItem(item);
                }
            }
            historyList.add(0, item);
            mainAdapter.addHistoryItem(item);
        }
    }

    @Override
    public void onHistoryClick(SearchMainAdapter.SearchModels.SearchItem item) {
        // An item with a subtitle opens it as a deep link instead of running a search.
        if (!TextUtils.isEmpty(item.getSubtitle())) {
            DeepLinkHandler.openLink(this, item.getSubtitle());
        } else {
            searchBar.setText(item.getText());
            searchBar.setSelection(item.getText().length());
            search(item.getText());
        }
    }

    @Override
    public void onClearHistory() {
        // Clears only the in-memory list; onDestroy then sees an empty list and clears the stored
        // history.
        if (historyList != null) {
            historyList.clear();
            mainAdapter.clearHistory();
        }
    }


    @Override
    public void onHistoryRemove(SearchMainAdapter.SearchModels.SearchItem item) {
        historyList.remove(item);
        mainAdapter.removeHistoryItem(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null list leaves the store untouched, an empty list clears it, and any other list is
        // saved as JSON.
        if (historyList != null) {
            if (historyList.size() == 0) {
                SearchHistoryStore.clearSearchHistory();
            } else {
                SearchHistoryStore.saveSearchHistory(JSON.toJSONString(historyList));
            }
        }
    }
}
