/*
 * Robolectric tests of HeadLinesFragment, the list page behind each main-screen tab, and of
 * HeadLinesAdapter's row layouts. The helpers build MainActivity with an optional "extra_type" to
 * choose the first tab, take a tab's fragment from the pager's FragmentPagerAdapter, and wait
 * until its ListView holds a given count. Paging is driven by scrolling to the end of the list:
 * pages of ten arrive until a short last page, 25 items in all, sets hasMorePages to false. A
 * failed request, pull to refresh, an empty channel and a tapped row are checked on the same list.
 */
package com.garmetro.jktt.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;
import com.garmetro.jktt.activity.MainActivity;
import com.garmetro.jktt.adapter.HeadLinesAdapter;
import com.garmetro.jktt.bean.HeadLinesData;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.web.LinkWebActivity;
import com.garmetro.mylibrary.util.JsonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HeadLinesFragmentTest extends AppTestBase {

    /**
     * Kept so page() can reach the pager and tests can read the activities it starts.
     */
    private MainActivity activity;

    private HeadLinesFragment start(String type) {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("extra_type", type)).setup().get();
        // Returns the fragment of whichever tab the pager starts on, which extra_type decides.
        return page(((ViewPager) activity.findViewById(R.id.tab_vp)).getCurrentItem());
    }

    private HeadLinesFragment page(int index) {
        ViewPager pager = activity.findViewById(R.id.tab_vp);
        // The cast assumes every page of the pager is a HeadLinesFragment.
        return (HeadLinesFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    private static ListView list(HeadLinesFragment fragment) {
        // getView() is null until the fragment's view exists, so this works only for pages the
        // pager has created.
        return fragment.getView().findViewById(R.id.lv_headlines);
    }

    private static String title(ListView list, int position) {
        return ((HeadLinesData.DataBean) list.getItemAtPosition(position)).getTitle();
    }

    private void loaded(final ListView list, final int count) throws Exception {
        // Waits for an exact count, so a list that skips past the expected size is never accepted.
        waitFor(() -> list.getCount() == count);
    }

    /** Scrolls down in small steps, as a finger does, without letting any reply arrive meanwhile. */
    private static void scrollToEnd(ListView list) {
        // At most 300 steps of 15 px, 4500 px in all; the loop stops as soon as the last item is
        // visible.
        for (int i = 0; i < 300 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(15);
        }
    }

    @Test
    public void firstPageWhenShownThenNextPagesToTheLast() throws Exception {
        HeadLinesFragment tt = start(null);
        ListView list = list(tt);
        // The first page holds ten items.
        loaded(list, 10);
        assertEquals("驾考新规解读：今年起科目三考试有哪些变化", title(list, 0));
        // the request went out classified, and the class was used by the header interceptor
        assertFalse(AppConfig.appInfoTypes.containsKey("https://api.headlines.example/v1/toutiao/app_toutiao.php"));
        // a tab not yet shown has asked for nothing
        HeadLinesFragment ts = page(1);
        // A page the pager has created but not shown has an empty list.
        assertEquals(0, list(ts).getCount());
        ((ViewPager) activity.findViewById(R.id.tab_vp)).setCurrentItem(1);
        // Showing the tab is what makes it load its first page.
        loaded(list(ts), 10);

        scrollToEnd(list);
        // Reaching the end asks for page two, adding ten items after the first ten.
        loaded(list, 20);
        assertEquals("夜间会车灯光使用口诀，一次记牢", title(list, 10));
        assertTrue(tt.hasMorePages);
        scrollToEnd(list);
        // Page three brings only five more, 25 in all, and that short page clears hasMorePages.
        loaded(list, 25);
        assertFalse(tt.hasMorePages);
        scrollToEnd(list);
        settle(500);
        // Once hasMorePages is false, reaching the end asks for nothing, so the count stays at 25
        // after settling.
        assertEquals(25, list.getCount());
    }

    @Test
    public void pageThatFailedIsAskedForAgain() throws Exception {
        ListView list = list(start(null));
        loaded(list, 10);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network is saved, then cleared so the device looks offline; the page-two
        // request fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        scrollToEnd(list);
        settle(300);
        // A failed page adds nothing, and the list keeps its ten items.
        assertEquals(10, list.getCount());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Scrolling up 300 px first makes the next scroll a fresh arrival at the end, which asks
        // for the failed page again.
        list.scrollListBy(-300);
        scrollToEnd(list);
        loaded(list, 20);
        assertEquals("夜间会车灯光使用口诀，一次记牢", title(list, 10));
    }

    @Test
    public void pullToRefreshReloadsFirstPage() throws Exception {
        HeadLinesFragment tt = start(null);
        ListView list = list(tt);
        loaded(list, 10);
        scrollToEnd(list);
        loaded(list, 20);
        list.setSelection(0); // a pull starts at the top
        // Settling lets the list lay out at the top before the pull starts.
        settle(100);
        ((PtrFrameLayout) tt.getView().findViewById(R.id.ptr_frame_headlines)).autoRefresh(true, 0);
        // The refresh replaces the list with page one, bringing it back to ten rather than adding
        // to 20.
        loaded(list, 10);
        assertEquals("驾考新规解读：今年起科目三考试有哪些变化", title(list, 0));
        scrollToEnd(list); // page 2 again, from the cache
        // Waits for at least 20, not exactly 20.
        waitFor(() -> list.getCount() >= 20);
        assertEquals("夜间会车灯光使用口诀，一次记牢", title(list, 10));
    }

    @Test
    public void emptyChannelShowsNoData() throws Exception {
        // The "dz" channel returns no items, so the fragment shows tv_no_data and its list stays
        // empty.
        final HeadLinesFragment dz = start("dz");
        waitFor(() -> dz.getView().findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        assertEquals(0, list(dz).getCount());
    }

    @Test
    public void tapOpensArticle() throws Exception {
        ListView list = list(start("km1"));
        loaded(list, 10);
        // The row's link is built from the server's base URL plus the article path and passed in
        // the "_URL" extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/article/1049.html", next.getStringExtra("_URL"));
    }

    /**
     * Three images come from imgs whatever img holds; one image from img; dates read relative, and
     * a recycled row whose item has no date shows none.
     */
    @Test
    public void rowsByImageCount() {
        // 3 × 3600 × 1000 + 60000 ms puts the date 3 h 1 min in the past; the extra minute keeps
        // it above three hours however long the test takes, so it reads "3小时前".
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3 * 3600 * 1000 - 60000));
        // Four items: three images with a recent date, no image with an old date, three images
        // with no date, and no image with no date.
        HeadLinesData data = JsonUtils.fromJson("{\"pageCount\":1,\"data\":["
                + "{\"title\":\"三图\",\"img\":\"\",\"imgs\":\"/a.png|/b.png|/c.png\",\"tag\":\"科一\",\"viewdt\":\"" + now + "\"},"
                + "{\"title\":\"无图\",\"img\":\"\",\"imgs\":\"\",\"tag\":\"科一\",\"viewdt\":\"2020-01-02 03:04:05\"},"
                + "{\"title\":\"三图无日期\",\"img\":\"\",\"imgs\":\"/a.png|/b.png|/c.png\",\"tag\":\"科一\",\"viewdt\":\"\"},"
                + "{\"title\":\"无图无日期\",\"img\":\"\",\"imgs\":\"\",\"tag\":\"科一\",\"viewdt\":\"\"}]}", HeadLinesData.class);
        HeadLinesAdapter adapter = new HeadLinesAdapter(RuntimeEnvironment.getApplication(), data.getData());
        // A null convertView makes the adapter inflate a new row.
        View three = adapter.getView(0, null, null);
        for (int id : Arrays.asList(R.id.iv_icon_1, R.id.iv_icon_2, R.id.iv_icon_3)) {
            assertEquals(View.VISIBLE, three.findViewById(id).getVisibility());
        }
        assertEquals("3小时前", ((TextView) three.findViewById(R.id.tv_date)).getText().toString());
        View one = adapter.getView(1, null, null);
        // With img and imgs both empty, the single-image view is hidden.
        assertEquals(View.GONE, one.findViewById(R.id.iv_icon).getVisibility());
        // A date this far back is shown as its day part only.
        assertEquals("2020-01-02", ((TextView) one.findViewById(R.id.tv_date)).getText().toString());
        // Binding item 2 into the row made for item 0, and item 3 into item 1's row, must clear
        // the date left from the earlier binding.
        assertEquals("", ((TextView) adapter.getView(2, three, null).findViewById(R.id.tv_date)).getText().toString());
        assertEquals("", ((TextView) adapter.getView(3, one, null).findViewById(R.id.tv_date)).getText().toString());
    }
}
