/*
 * Robolectric tests of the search screen. They cover paged results from the test server, a later
 * page that fails, the empty states, the starting extras, and the history list shown while the bar
 * is empty. search() types into the bar, fires the IME search action and waits for the loading
 * view to hide. The list switches between SearchMainAdapter for history and SearchResultAdapter
 * for results. Rows are read only after layout() forces a fixed size, so that
 * findViewHolderForAdapterPosition finds bound holders. One test points api.host at a dead port
 * and sets it back to server.baseUrl() in a finally block.
 */
package com.garmetro.jktt.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;
import com.garmetro.jktt.activity.MainActivity;
import com.garmetro.jktt.search.activity.SearchActivity;
import com.garmetro.jktt.search.adapter.SearchMainAdapter;
import com.garmetro.jktt.search.adapter.SearchMainAdapter.SearchModels.SearchItem;
import com.garmetro.jktt.search.adapter.SearchResultAdapter;
import com.garmetro.jktt.web.LinkWebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchActivityTest extends AppTestBase {

    @Test
    public void searchPagesInAndOpensResult() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The right-hand top button of the main screen starts SearchActivity, and the recorded
        // intent is used to build it.
        main.findViewById(R.id.iv_right_1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        search(activity, "科目一");
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter() instanceof SearchResultAdapter);
        // The first page holds 10 results.
        assertEquals(10, list.getAdapter().getItemCount());

        // One long scroll to the end loads page 2 (15 items in all); there is no page 3.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        // A second scroll to the end, followed by a 300 ms settle, leaves 15 rows, so nothing is
        // added after page 2.
        list.scrollBy(0, 100000);
        settle(300);
        assertEquals(15, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        // After jumping to the top, the list is laid out again so that position 0 has a bound
        // holder.
        layout(list);
        TextView title = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_tv);
        assertTrue(title.getText().toString().contains("科目一"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(LinkWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("_URL").contains("/article/"));
    }

    @Test
    public void failedLaterPageKeepsTheResults() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(activity, "科目");
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A ServerSocket on port 0 is opened and closed at once to get a port that nothing is
        // listening on, so the next page request fails to connect.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("api.host", "http://127.0.0.1:" + port);
        try {
            list.scrollBy(0, 100000);
            assertEquals(11, list.getAdapter().getItemCount());
            waitFor(() -> list.getAdapter().getItemCount() == 10);
        } finally {
            System.setProperty("api.host", server.baseUrl());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.no_data_cl).getVisibility());
    }

    @Test
    public void emptyKeywordAndNoMatchShowTheEmptyState() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // A keyword of spaces only counts as empty and shows the enter-a-keyword prompt.
        search(activity, "  ");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_cl).getVisibility());
        assertEquals("请输入搜索内容", text(activity, R.id.text_tv));

        // A keyword with no matches shows a different message from the empty keyword.
        search(activity, "无此关键词");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_cl).getVisibility());
        assertEquals("什么也没找到，换个关键词试试", text(activity, R.id.text_tv));
    }

    @Test
    public void extrasKeyAndType() throws Exception {
        Intent intent = new Intent().putExtra("key", "科目");
        // Only create() runs, so the search started by the "key" extra is still loading when the
        // loading view is checked. The bar is then filled with the key.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).create().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_cl).getVisibility());
        final RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals("科目", text(activity, R.id.search_bar));

        // A "type" extra without a "key" extra starts no search and shows the empty-keyword
        // prompt.
        activity = Robolectric.buildActivity(SearchActivity.class, new Intent().putExtra("type", "31")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data_cl).getVisibility());
        assertEquals("请输入搜索内容", text(activity, R.id.text_tv));
    }

    @Test
    public void historyKeepsTenNewestFirstAndIsStored() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        // Twelve searches are made, one more than the history can hold twice over, so k1 and k2
        // fall out of the ten kept entries.
        for (int i = 1; i <= 12; i++) {
            search(activity, "k" + i);
        }
        // Clear returns to the history: title, k12..k3, the clear row.
        activity.findViewById(R.id.clear_iv).performClick();
        assertEquals("", text(activity, R.id.search_bar));
        assertEquals(View.GONE, activity.findViewById(R.id.clear_iv).getVisibility());
        // Row 0 is the title, rows 1 to 10 are entries from newest to oldest, and row 11 is the
        // clear row. Its expected text is read from the adapter's model through item().
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("k12", row(list, 1));
        assertEquals("k3", row(list, 10));
        SearchItem clearItem = item(list, 11);
        assertTrue(clearItem.isClearHistory());
        assertEquals(clearItem.getText(), row(list, 11));

        // × removes k12 and pulls k2 up; a tap on k5 searches it again and moves it first.
        rowView(list, 1).findViewById(R.id.close_iv).performClick();
        assertEquals("k11", row(list, 1));
        assertEquals("k2", row(list, 10));
        // After k12 is removed, rows 1 to 7 are k11, k10, k9, k8, k7, k6 and k5, so row 7 is k5.
        rowView(list, 7).performClick();
        assertEquals("k5", text(activity, R.id.search_bar));
        assertTrue(list.getAdapter() instanceof SearchResultAdapter);
        // The test waits for the k5 search to finish, then destroys the screen so the next
        // controller starts from the stored history.
        waitFor(() -> activity.findViewById(R.id.loading_cl).getVisibility() == View.GONE);
        controller.pause().stop().destroy();

        // A new screen shows the stored history; the clear row clears it, for good.
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        list = controller.get().findViewById(R.id.recycler_view);
        // The 12 rows are the title, ten entries and the clear row. k5 is first because it was
        // searched last, and k12 is gone because its × was tapped.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("k5", row(list, 1));
        assertEquals("k11", row(list, 2));
        assertEquals("k2", row(list, 10));
        // The clear row empties the whole list, title included, and a new screen also shows no
        // rows.
        rowView(list, 11).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        controller.pause().stop().destroy();
        list = Robolectric.buildActivity(SearchActivity.class).setup().get().findViewById(R.id.recycler_view);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void historyRowsStayInStepWhenAnEntryIsNamedLikeTheTitleOrRepeated() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(activity, "a");
        search(activity, "b");
        search(activity, "搜索历史");
        search(activity, "搜索历史");
        activity.findViewById(R.id.clear_iv).performClick();
        RecyclerView list = activity.findViewById(R.id.recycler_view);

        // × on the entry named like the title removes the entry, not the title.
        rowView(list, 1).findViewById(R.id.close_iv).performClick();
        // The title row has no close_iv, which shows that the × removed the entry and left the
        // title in place.
        assertNull(rowView(list, 0).findViewById(R.id.close_iv));
        assertEquals("搜索历史", row(list, 0));
        assertEquals("b", row(list, 1));
        rowView(list, 3).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void cancelCloses() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.findViewById(R.id.cancel_tv).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Types text, presses the IME search action and waits for the answer. */
    private static void search(final SearchActivity activity, String text) throws Exception {
        EditText bar = activity.findViewById(R.id.search_bar);
        bar.setText(text);
        // onEditorAction sends the IME search action as the keyboard would.
        bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> activity.findViewById(R.id.loading_cl).getVisibility() == View.GONE);
    }

    private static View rowView(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String row(RecyclerView list, int position) {
        View view = rowView(list, position);
        // Title and clear rows are bare TextViews, while history rows hold their text in
        // history_tv.
        TextView text = view instanceof TextView ? (TextView) view : view.findViewById(R.id.history_tv);
        return text.getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static SearchItem item(RecyclerView list, int position) throws Exception {
        // Reflection reads the adapter's private items list to reach the SearchItem behind a row,
        // here the clear row.
        Field items = SearchMainAdapter.class.getDeclaredField("items");
        items.setAccessible(true);
        return ((List<SearchItem>) items.get(list.getAdapter())).get(position);
    }

    private static void layout(RecyclerView list) {
        // The exact 480x4000 frame gives rows as deep as position 11 a bound view holder after
        // layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    private static String text(SearchActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
