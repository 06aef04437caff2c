/*
 * Drives NetCache.request under each YBNetCacheOperation strategy and collects each callback
 * answer in results; answer() takes them in arrival order. cacheFile writes text to the file
 * NetCache derives from MODULE, URL and params and backdates its modification time to fake an age.
 * Fetches to URL answer a JSON object whose result is "success", while MISSING fails, which drives
 * the fallback cases. The last two tests swap the request sender for a recorder and check how
 * cache keys and file paths are built.
 */
package com.garmetro.mylibrary.cache;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.mylibrary.config.AppConstants;
import com.garmetro.mylibrary.file.BitmapSaver;
import com.garmetro.mylibrary.network.Callback2;
import com.garmetro.mylibrary.network.RequestHelper;
import com.garmetro.mylibrary.util.CryptoUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import static com.garmetro.mylibrary.cache.YBNetCacheOperation.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** NetCache's strategies against the stand-in server, and its cache file naming. */
public class NetCacheTest extends AppTestBase {

    /**
     * Network answers from this URL are recognised by fetched().
     */
    private static final String URL = "https://api.headlines.example/v1/toutiao/app_toutiao.php";
    private static final String MISSING = "https://api.headlines.example/v1/toutiao/missing.php";
    /**
     * Used as the module, so every request here shares the single file cachePath +
     * "headline_list/ts_1" instead of a hashed name.
     */
    private static final String MODULE = "headline_list/ts_1";
    private static final String CACHED = "{\"cached\":1}";
    private static final long MINUTE = 60 * 1000;

    private final List<Object> results = new ArrayList<>();

    /**
     * Insertion order matters: the cache key joins params in map order, so these must stay sort
     * then pageNum.
     */
    private static LinkedHashMap<String, String> params() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("sort", "push");
        params.put("pageNum", "1");
        return params;
    }

    /**
     * Every request is a POST with the header flag off; only the URL, maxTime and strategy vary.
     */
    private void request(String url, long maxTime, YBNetCacheOperation strategy) {
        NetCache.request(MODULE, YBNetCacheMethod.YBNetCacheMethodPost, url, params(), false, maxTime,
                strategy, results::add);
    }

    /** The answer, waiting for it when it comes from the network. */
    private Object answer() throws Exception {
        waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    /**
     * The age sets the file's time to now minus age, so an age of 6 * MINUTE makes the cache six
     * minutes old.
     */
    private static File cacheFile(String text, long age) {
        File f = NetCache.buildCacheFile(MODULE, URL, params());
        BitmapSaver.writeFile(text, f);
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    /**
     * Cached answers arrive as the stored String, so only a fetched JsonObject passes this check.
     */
    private static boolean fetched(Object answer) {
        return answer instanceof JsonObject && "success".equals(((JsonObject) answer).get("result").getAsString());
    }

    @Test
    public void localStrategiesAnswerFromTheFileAlone() throws Exception {
        RequestHelper.requestSender = null; // any network use would throw
        // A URL of "null" yields an empty cache key, and no callback arrives at all.
        NetCache.request(null, null, "null", null, false, 0, YBNetCacheReadLocalData, results::add);
        assertTrue(results.isEmpty());

        File f = NetCache.buildCacheFile(MODULE, URL, params());
        // Deleted so the three local strategies first see no file.
        f.delete();
        request(URL, 0, YBNetCacheFilePath);
        request(URL, 0, YBNetCacheFileModTime);
        request(URL, 0, YBNetCacheReadLocalData);
        // With no file, FilePath answers null, ModTime answers -1 and ReadLocalData answers the
        // empty string.
        assertNull(answer());
        assertEquals(-1L, answer()); // a Long, as the time of a file that exists
        assertEquals("", answer());

        // A fixed time that ModTime must echo back exactly.
        cacheFile(CACHED, 0).setLastModified(1600000000000L);
        request(URL, 0, YBNetCacheFilePath);
        request(URL, 0, YBNetCacheFileModTime);
        request(URL, 0, YBNetCacheReadLocalData);
        // Same path as f, so File equality holds.
        assertEquals(f, answer());
        assertEquals(1600000000000L, answer());
        assertEquals(CACHED, answer());
    }

    @Test
    public void fetchDataAnswersFreshCacheElseFetchesAndSaves() throws Exception {
        // One minute old inside a 15-minute window, so the cached text comes back with no fetch.
        cacheFile(CACHED, MINUTE);
        request(URL, 15 * MINUTE, YBNetCacheFetchData);
        assertEquals(CACHED, answer());
        // Four minutes old against the five-minute default is still fresh.
        cacheFile(CACHED, 4 * MINUTE);
        request(URL, -1, YBNetCacheFetchData); // negative: five minutes
        assertEquals(CACHED, answer());

        // Six minutes exceeds the five-minute default, so this fetches, answers the JsonObject,
        // then overwrites the file.
        final File f = cacheFile(CACHED, 6 * MINUTE);
        request(URL, -1, YBNetCacheFetchData);
        assertTrue(fetched(answer()));
        // The save lands after the answer, so poll the file until the fetched text appears.
        waitFor(() -> BitmapSaver.readFile(f).contains("success"));

        cacheFile("null", 0); // the text "null" counts as no cache
        request(URL, 15 * MINUTE, YBNetCacheFetchData);
        assertTrue(fetched(answer()));
    }

    @Test
    public void offlineAnswersCachedTextWhateverItsAge() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes NetCache treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Sixty minutes old, four times the window, yet offline both strategies answer it.
        File f = cacheFile(CACHED, 60 * MINUTE);
        request(URL, 15 * MINUTE, YBNetCacheFetchData);
        request(URL, 15 * MINUTE, YBNetCacheIgnoreLocalData);
        assertEquals(CACHED, answer());
        assertEquals(CACHED, answer());
        f.delete();
        request(URL, 15 * MINUTE, YBNetCacheFetchData);
        // Offline with no file, the answer is the empty string.
        assertEquals("", answer());
    }

    @Test
    public void ignoreStrategiesFetchAndOnlyTheSavingOneWrites() throws Exception {
        // A brand-new cache file that IgnoreLocalData must bypass.
        final File f = cacheFile(CACHED, 0);
        request(URL, 15 * MINUTE, YBNetCacheIgnoreLocalData);
        assertTrue(fetched(answer()));
        // Leaves time for any late write before checking the file still holds the old text.
        settle(300);
        assertEquals(CACHED, BitmapSaver.readFile(f));

        request(URL, 15 * MINUTE, YBNetCacheIgnoreLocalDataAndSave);
        assertTrue(fetched(answer()));
        waitFor(() -> BitmapSaver.readFile(f).contains("success"));
    }

    @Test
    public void failedFetchFallsBackToCacheAndRestartsItsWindow() throws Exception {
        File f = cacheFile(CACHED, 60 * MINUTE);
        // The fetch fails, so FetchData falls back to the 60-minute-old cache and touches the
        // file.
        request(MISSING, 15 * MINUTE, YBNetCacheFetchData);
        assertEquals(CACHED, answer());
        // The file's time is reset to now, so the fallback starts a new freshness window.
        assertTrue(System.currentTimeMillis() - f.lastModified() < MINUTE);

        f.setLastModified(System.currentTimeMillis() - 60 * MINUTE);
        // On failure the saving strategy answers "" rather than the cache.
        request(MISSING, 15 * MINUTE, YBNetCacheIgnoreLocalDataAndSave);
        assertEquals("", answer());
        f.delete();
        request(MISSING, 15 * MINUTE, YBNetCacheFetchData);
        assertEquals("", answer());
    }

    @Test
    public void onlyGetIsSentAsGetAndNullParamsGoAsEmpty() {
        final List<String> sent = new ArrayList<>();
        // The recorder never calls back, so the null callbacks passed below are never used.
        RequestHelper.requestSender = new RequestHelper.HttpRequester() {
            @Override
            public void get(String url, LinkedHashMap<String, String> p, boolean h, Callback2<JsonObject> cb) {
                sent.add("get " + p);
            }

            @Override
            public void post(String url, LinkedHashMap<String, String> p, boolean h, Callback2<JsonObject> cb) {
                sent.add("post " + p);
            }
        };
        // A GET with null params goes out with an empty map.
        NetCache.request("", YBNetCacheMethod.YBNetCacheMethodGet, MISSING, null, false, 0, YBNetCacheIgnoreLocalData, null);
        // A null method is sent as a POST.
        NetCache.request("", null, MISSING, params(), false, 0, YBNetCacheIgnoreLocalData, null);
        assertEquals("[get {}, post {sort=push, pageNum=1}]", sent.toString());
    }

    @Test
    public void cacheFileNamesComeFromModuleOrUrlAndParams() {
        LinkedHashMap<String, String> reversed = new LinkedHashMap<>();
        reversed.put("pageNum", "1");
        reversed.put("sort", "push");
        // The key is the MD5 of the URL followed by params as k=v joined with &, in map order.
        String key = NetCache.buildCacheKey(URL, params());
        assertEquals(CryptoUtils.md5(URL + "sort=push&pageNum=1"), key);
        // Same pairs in the other order give a different key.
        assertNotEquals(key, NetCache.buildCacheKey(URL, reversed));
        assertEquals(CryptoUtils.md5(URL), NetCache.buildCacheKey(URL, null));
        assertEquals(CryptoUtils.md5(URL), NetCache.buildCacheKey(URL, new LinkedHashMap<>()));
        // A URL of "null" gives an empty key, the case behind the silent request above.
        assertEquals("", NetCache.buildCacheKey("null", params()));

        String root = AppConstants.cachePath;
        assertTrue(root.endsWith("/"));
        // With no module the file is named by the key under cachePath.
        assertEquals(new File(root, key), NetCache.buildCacheFile(null, URL, params()));
        // A module of only slashes falls back to the key as well.
        assertEquals(new File(root, key), NetCache.buildCacheFile("///", URL, params()));
        assertEquals(new File(root, "list"), NetCache.buildCacheFile("list", URL, params()));
        // Backslashes count as separators, repeated ones collapse and a trailing one is dropped:
        // "news//list\\page1/" becomes news/list/page1.
        assertEquals(new File(root + "news/list", "page1"), NetCache.buildCacheFile("news//list\\page1/", URL, params()));
    }
}
