package com.garmetro.jktt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ab.fragment.AbFragment;
import com.ab.view.pullview.AbPullToRefreshView;
import com.garmetro.jktt.R;
import com.garmetro.jktt.YuanbeiApplication;
import com.garmetro.jktt.adapter.HeadlinesAdapter;
import com.garmetro.jktt.api.APIHeadlines;
import com.garmetro.jktt.api.VolleyCallback;
import com.garmetro.jktt.bean.HeadLinesBean;
import com.garmetro.jktt.utils.LogUtil;
import com.garmetro.jktt.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HeadlinesFragment extends AbFragment {
    private Activity mActivity;
    private ListView listView;
    private HeadlinesAdapter mAdapter;
    private AbPullToRefreshView mAbPullToRefreshView;
    private View footer;
    /**
     * 1-based page to request. It is incremented by load-more, reset by header refresh and stepped
     * back when a load-more fails.
     */
    private int mCurrentPageNum = 1;
    /**
     * Total pages from the last response; it is 0 until the first success, so an early footer pull
     * only closes the refresh.
     */
    private int mPageNum;
    /**
     * True for the first load and pull-down refresh, false for load-more; it decides which
     * animation closeRefresh ends and whether the list scrolls after loading.
     */
    private boolean isRef;
    private String mModel;
    private List<HeadLinesBean> mHeadLinesList;
    /**
     * Written by setParas, so setParas must run before mUrl is read.
     */
    private String mUrl;

    @SuppressLint("NewApi")
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        Bundle args = getArguments();
        if (args != null) {
            mModel = args.getString("model");
        }
        View v = inflater.inflate(R.layout.fragment_headlines, null);
        mAbPullToRefreshView = (AbPullToRefreshView)v.findViewById(R.id.mPullRefreshView);
        listView = (ListView)v.findViewById(R.id.listView);
        // The separator header sits at list position 0, so data rows are offset by one.
        listView.addHeaderView(LayoutInflater.from(mActivity).inflate(R.layout.separate_common_line, null));
        footer = LinearLayout.inflate(mActivity, R.layout.listview_footer_nodata, null);
        mAdapter = new HeadlinesAdapter(mActivity, null);
        listView.setAdapter(mAdapter);
        // The first load is treated as a refresh, so it closes the header animation and resets the
        // footer state.
        isRef = true;
        getMoreDate();
        mAbPullToRefreshView.setOnHeaderRefreshListener(new AbPullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(AbPullToRefreshView view) {
                doHeaderRefresh();
            }
        });
        mAbPullToRefreshView.setOnFooterLoadListener(new AbPullToRefreshView.OnFooterLoadListener() {
            @Override
            public void onFooterLoad(AbPullToRefreshView view) {
                isRef = false;
                // Example: with mPageNum 3 and current page 3, no request is sent and only the
                // animation is closed.
                if (mCurrentPageNum < mPageNum) {
                    mCurrentPageNum++;
                    getMoreDate();
                } else {
                    closeRefresh();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and positions past getCount are the footer, so only
                // data rows map to index position - 1.
                if (position > 0 && position <= mAdapter.getCount()) {
                    HeadLinesBean item = mAdapter.getItem(position - 1);
                    Intent intent = new Intent(mActivity, LinkWebviewActivity.class);
                    intent.putExtra("default_url", item.getUrl());
                    intent.putExtra("title", "驾考头条");
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
        return v;
    }

    /**
     * 描述：刷新数据
     */
    private void doHeaderRefresh() {
        mCurrentPageNum = 1;
        isRef = true;
        // When offline, the page number is still reset to 1 but no request is made.
        if (!NetworkUtil.isNetworkAvailable(YuanbeiApplication.getInstance().getApplicationContext())) {
            closeRefresh();
        } else {
            getMoreDate();
        }
    }

    /**
     * 描述：设置参数
     */
    private LinkedHashMap<String, String> setParas() {
        LinkedHashMap<String, String> pars = new LinkedHashMap<>();
        // Only "tt" selects the list endpoint with a fixed appcode; any other value, including
        // null, is sent as "model".
        if ("tt".equals(mModel)) {
            pars.put("appcode", "com.garmetro.ybjk");
            mUrl = "http://api.headlines.example/v1/toutiao/app_toutiao.php";
        } else {
            pars.put("model", mModel);
            mUrl = "http://api.headlines.example/v1/toutiao/app_toutiao_info.php";
        }
        pars.put("pageNum", String.valueOf(mCurrentPageNum));
        return pars;
    }

    /**
     * 描述：获取数据
     */
    private void getMoreDate() {
        // Java evaluates arguments left to right, so setParas has already set mUrl when mUrl is
        // passed.
        APIHeadlines.getHeadlinesList(setParas(), mUrl, new VolleyCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result == null || result.get("data") == null) {
                    LogUtil.d("api","数据异常！");
                    closeRefresh();
                    return;
                }
                mPageNum = (int) result.get("pageCount");
                final List<HeadLinesBean> t = (List<HeadLinesBean>) result.get("data");
                LogUtil.d("api",String.valueOf(t.size()));
                if (mHeadLinesList == null) {
                    mHeadLinesList = new ArrayList<>();
                }
                // Clearing on page 1 makes a refresh replace the old rows instead of appending to
                // them.
                if (mCurrentPageNum == 1) {
                    mHeadLinesList.clear();
                }
                if (t != null && t.size() > 0) {
                    // The loop walks a copy so that removals from t do not shift its indexes; for
                    // [a, b, c] with b matching, b is removed from t at i = 1 and c is still
                    // checked at i = 2.
                    List<HeadLinesBean> temp = new ArrayList<>();
                    temp.addAll(t);
                    int size = t.size();
                    // 过滤掉 ybjk:// 链接的条目
                    for (int i = 0; i < size; i++) {
                        if (temp.get(i).getUrl().contains("ybjk://")) {
                            t.remove(temp.get(i));
                        }
                    }
                    mHeadLinesList.addAll(t);
                    mAdapter.updataList(mHeadLinesList);
                }
                if (!isRef) {
                    // The scroll is posted so it runs after the list has taken the adapter update,
                    // and it moves by the refresh header's height.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollBy(mAbPullToRefreshView.getHeaderView().getHeaderHeight(), 0);
                        }
                    });
                }
                closeRefresh();
                showContentView();
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                if (!isRef) {
                    // A failed load-more steps the page back so the next footer pull asks for the
                    // same page again.
                    mCurrentPageNum--;
                }
                closeRefresh();
            }
        });
    }

    private void closeRefresh() {
        // The runnable reads isRef and mPageNum when it runs, 200 ms later, not when it is posted.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("ref","onFooterLoadFinish");
                if (isRef) {
                    mAbPullToRefreshView.onHeaderRefreshFinish();
                    // A refresh re-enables load-more and removes the no-data footer; the last-page
                    // check below may disable it again.
                    mAbPullToRefreshView.setLoadMoreEnable(true);
                    if (listView.getFooterViewsCount() > 0) {
                        listView.removeFooterView(footer);
                    }
                } else {
                    mAbPullToRefreshView.onFooterLoadFinish();
                }
                // Example: a refresh that returns pageCount 1 leaves page 1 equal to it, so
                // load-more is turned off, and the count check adds the footer only once.
                if (mPageNum == mCurrentPageNum) {
                    mAbPullToRefreshView.setLoadMoreEnable(false);
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(footer);
                    }
                }
            }
        }, 200);
    }
}
