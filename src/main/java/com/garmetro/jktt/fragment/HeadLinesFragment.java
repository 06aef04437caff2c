/*
 * Shows a paged list of headline items for one channel, and sends the first request only once the
 * view exists and the fragment is visible. setUserVisibleHint and onViewCreated each raise a flag
 * and call loadIfReady, which calls requestData when both flags are set. requestData picks the
 * endpoint and form parameters by channel and passes them to requestHeadlines. That method fetches
 * through NetCache, keeps items whose URL starts with "http" and updates the dataList shared with
 * the adapter. Pull-to-refresh resets pageNum to 1, scrolling near the end requests the next page,
 * and a tap opens either a parsed intent or an in-app web page.
 */
package com.garmetro.jktt.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.adapter.HeadLinesAdapter;
import com.garmetro.jktt.base.BaseFragment;
import com.garmetro.jktt.bean.HeadLinesData;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.mylibrary.util.JsonUtils;
import com.garmetro.jktt.util.DeepLinkHandler;
import com.garmetro.jktt.web.LinkWebActivity;
import com.garmetro.jktt.widget.AutoScrollViewPager;
import com.garmetro.mylibrary.cache.CacheCallback;
import com.garmetro.mylibrary.cache.NetCache;
import com.garmetro.mylibrary.cache.YBNetCacheMethod;
import com.garmetro.mylibrary.cache.YBNetCacheOperation;
import com.garmetro.mylibrary.util.StringUtils;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Description: 头条 Fragment
 */
public class HeadLinesFragment extends BaseFragment {

    /**
     * True when the last successful page was below the server's page count; set only in
     * requestHeadlines and read by the scroll listener.
     */
    public boolean hasMorePages;
    /**
     * 1-based page being requested; it is also part of the cache key, so each page is cached
     * separately.
     */
    private int pageNum = 1;
    private TextView emptyView;
    private HeadLinesAdapter adapter;
    /**
     * Same instance handed to the adapter in initListeners, so it is changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private List<HeadLinesData.DataBean> dataList;
    private ListView listView;
    /**
     * Not set in this class; it must be assigned before the view is created, because lazyLoad,
     * requestData and the cache key all branch on it ("tt", "ts", or any other value sent as
     * model).
     */
    public String channel;
    /**
     * Guards against overlapping page loads: cleared when a next-page request starts, and set
     * again when a response reports more pages or a later page fails.
     */
    public boolean canLoadMore;
    private AutoScrollViewPager adViewPager;
    private List<String> imageUrls;
    private PtrFrameLayout refreshLayout;//上下拉刷新组件
    /**
     * Both lazy-load flags must be true at the same moment for loadIfReady to request data.
     */
    private boolean viewCreated;
    private boolean userVisible;

    /**
     * 懒加载：view 已创建且对用户可见时才请求数据
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The hint may arrive before or after onViewCreated, and whichever comes second finds the
        // other flag already set. A hide clears userVisible, so view creation alone does not load.
        if (isVisibleToUser) {
            userVisible = true;
            loadIfReady();
        } else {
            userVisible = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 已经创建View
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadIfReady();
    }

    /**
     * 定义懒加载的条件
     */
    private void loadIfReady() {
        if (viewCreated && userVisible) {
            requestData();
            // Clearing both flags means that toggling visibility on the same view does not reload.
            // Another onViewCreated plus another visible hint is needed first.
            viewCreated = false;
            userVisible = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_headlines, container, false);
        // Order matters: lazyLoad looks up listView, which initViews and initListeners both use.
        // initListeners also creates dataList and the adapter before onViewCreated can trigger the
        // first request.
        lazyLoad();
        initViews();
        initListeners();
        return rootView;
    }

    /**
     * 初始化控件与下拉刷新
     */
    @Override
    protected void lazyLoad() {
        // Only binds views and configures pull-to-refresh; the first request comes from
        // loadIfReady.
        refreshLayout = (PtrFrameLayout) this.findView(R.id.ptr_frame_headlines);
        emptyView = (TextView) this.findView(R.id.tv_no_data);
        listView = (ListView) this.findView(R.id.lv_headlines);

        // tt 频道：轮播图片
        if ("tt".equals(channel)) {
            imageUrls = new ArrayList<>();
            imageUrls.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic21363tj30ci08ct96.jpg");
            imageUrls.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic259ohaj30ci08c74r.jpg");
            imageUrls.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic2b16zuj30ci08cwf4.jpg");
            imageUrls.add("http://ww4.sinaimg.cn/large/006uZZy8jw1faic2e7vsaj30ci08cglz.jpg");
            adViewPager = (AutoScrollViewPager) this.findView(R.id.auto_scroll_vp);
        }

        // header
        PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(hostContext);
        header.setPadding(0, 40, 0, 40);

        // The header takes 1500 ms to close after refreshComplete.
        refreshLayout.setDurationToCloseHeader(1500);
        refreshLayout.setHeaderView(header);
        // Registering the header as a UI handler lets it follow the pull, refresh and complete
        // states.
        refreshLayout.addPtrUIHandler(header);

        // 监听处理
        refreshLayout.setPtrHandler(new PtrHandler() {
            // 控制是否可以刷新
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when listView is at its top; the check uses listView
                // instead of the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }

            //刷新将要开始
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With pageNum at 1, the next response clears dataList before appending.
                pageNum = 1;
                requestData();
                //刷新完成
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                    }
                }, 1000);
            }
        });
    }

    @Override
    protected void initListeners() {
        // dataList must exist before any request, because onResult changes it.
        dataList = new ArrayList<>();
        adapter = new HeadLinesAdapter(hostContext, dataList);
        listView.setAdapter(adapter);
    }

    /**
     * 请求头条数据
     */
    private void requestData() {
        // tt and ts call the same endpoint with the same appcode, and ts adds sort=push. Any other
        // channel calls the info endpoint with the channel as model. LinkedHashMap keeps the
        // parameters in insertion order.
        if ("tt".equals(channel)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("appcode", "com.example.drivingapp");
            params.put("pageNum", String.valueOf(pageNum));
            requestHeadlines("https://api.headlines.example/v1/toutiao/app_toutiao.php", params);
        } else if ("ts".equals(channel)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("appcode", "com.example.drivingapp");
            params.put("sort", "push");
            params.put("pageNum", String.valueOf(pageNum));
            requestHeadlines("https://api.headlines.example/v1/toutiao/app_toutiao.php", params);
        } else {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("model", channel);
            params.put("pageNum", String.valueOf(pageNum));
            requestHeadlines("https://api.headlines.example/v1/toutiao/app_toutiao_info.php", params);
        }
    }

    /**
     * 请求新闻
     *
     * @param url    URL
     * @param params 键值对
     */
    private void requestHeadlines(String url, LinkedHashMap<String, String> params) {
        // The key joins channel, page and versionCode; for example, channel tt, page 2 and
        // versionCode 35 give headline_list/tt_2_35, so a new app version starts fresh keys.
        // Entries expire after 15 * 60 * 1000 = 900000 ms.
        NetCache.request("headline_list/" + channel + "_" + pageNum + "_" + AppConfig.versionCode,
                YBNetCacheMethod.YBNetCacheMethodPost, url, params, false, 15 * 60 * 1000,
                YBNetCacheOperation.YBNetCacheFetchData,
                new CacheCallback() {
                    @Override
                    public void onResult(Object result) {
                        // A null mHeadLinesData means the result could not be parsed, and only the
                        // third branch below handles it.
                        HeadLinesData mHeadLinesData =
                                JsonUtils.fromJson(StringUtils.toSafeString(result), HeadLinesData.class);
                        if ((mHeadLinesData != null) && (mHeadLinesData.getData() != null) && (mHeadLinesData.getData().size() > 0)) {
                            // Page 1 replaces the list; later pages append to it.
                            if (pageNum == 1) {
                                dataList.clear();
                            }
                            //过滤是http开头的连接
                            List<HeadLinesData.DataBean> nsList = mHeadLinesData.getData();
                            if (nsList != null) {
                                for (HeadLinesData.DataBean mDataBean : nsList) {
                                    // Items with other URLs are dropped, so a page can add fewer
                                    // rows than it returned, or none at all.
                                    if (StringUtils.toSafeString(mDataBean.getUrl()).startsWith("http")) {
                                        dataList.add(mDataBean);
                                    }
                                }

                            }
                            adapter.notifyDataSetChanged();
                            // The empty view is only attached here and is never detached.
                            if (dataList.size() == 0) {
                                listView.setEmptyView(emptyView);
                            }
                            // For example, with pageCount 3, pages 1 and 2 allow another load and
                            // page 3 stops paging.
                            if (pageNum < mHeadLinesData.getPageCount()) {
                                hasMorePages = true;
                                canLoadMore = true;
                            } else {
                                hasMorePages = false;
                                canLoadMore = false;
                            }
                        } else if (mHeadLinesData != null && pageNum == 1) {
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                            listView.setEmptyView(emptyView);
                        } else if (mHeadLinesData == null && pageNum > 1) {
                            // 请求失败：下次滑动重新请求这一页
                            pageNum--;
                            canLoadMore = true;
                        }
                    }
                });
    }

    @Override
    protected void initViews() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the adapter's last row.
                if (position > adapter.getCount() - 1) {
                    return;
                }
                String newsUrl;
                if ("tt".equals(channel)) {
                    HeadLinesData.DataBean vData = adapter.getDataBean(position);
                    newsUrl = vData.getUrl();
                } else {
                    HeadLinesData.DataBean vData = adapter.getDataBean(position);
                    newsUrl = vData.getUrl();
                }
                // The URL is passed through replaceBaseUrl before the empty check; an empty result
                // does nothing.
                newsUrl = DeepLinkHandler.replaceBaseUrl(newsUrl);
                if (!StringUtils.isEmpty(newsUrl)) {
                    // URLs with the deep-link prefix are parsed as intent URIs and handed to
                    // DeepLinkHandler, and a malformed one is only logged. Any other URL opens
                    // LinkWebActivity with the URL under _URL and OPERATION set to 1.
                    if (newsUrl.startsWith(AppConfig.deepLinkPrefix)) {
                        try {
                            // 调用 URI 解析获取到 Android 的 intent 实体类
                            Intent vIntent = Intent.parseUri(newsUrl, Intent.URI_INTENT_SCHEME);
                            // 将解析的 intent 打开
                            DeepLinkHandler.handleIntent(hostContext, vIntent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent mIntent = new Intent(hostContext, LinkWebActivity.class);
                        mIntent.putExtra("_URL", newsUrl);
                        mIntent.putExtra("OPERATION", 1);
                        startActivityFromFragment(mIntent);
                    }
                }

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Fires when the last visible row is exactly four from the end, for example
                // position 16 of 20 rows. Clearing canLoadMore first means repeated onScroll calls
                // at that position send only one request.
                if ((view.getLastVisiblePosition() == totalItemCount - 4) && hasMorePages && canLoadMore) {
                    canLoadMore = false;
                    pageNum++;
                    requestData();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

}
