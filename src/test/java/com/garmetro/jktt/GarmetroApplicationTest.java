/*
 * Checks what the application's start-up leaves behind, using AppTestBase's server and permission
 * setup. It covers the values written to AppConfig, the signed header, the request hooks, the
 * Retrofit service, the Picasso instance, the share logo and its preference flags. It then checks
 * that re-running SystemPropertiesLoader with permissions granted moves storage to external
 * storage. Last, it checks how the request listener files URLs under a type in
 * AppConfig.appInfoTypes.
 */
package com.garmetro.jktt;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.http.ApiService;
import com.garmetro.jktt.http.RequestSigner;
import com.garmetro.jktt.util.FileUtil;
import com.garmetro.jktt.util.SystemPropertiesLoader;
import com.garmetro.mylibrary.network.RequestHelper;
import com.garmetro.mylibrary.network.RetrofitClient;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Base64;
import java.util.LinkedHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class GarmetroApplicationTest extends AppTestBase {

    @Test
    public void startRunsEveryStep() throws Exception {
        GarmetroApplication app = (GarmetroApplication) RuntimeEnvironment.getApplication();
        // Robolectric creates the application before each test, so these values are already set
        // when the test body starts.
        assertTrue(AppConfig.screenWidth > 0 && AppConfig.screenHeight > 0);
        // raw/system, before any permission is granted: the app's cache folder
        assertEquals("ybjk_user.sqlite", AppConfig.userDbName);
        assertEquals(app.getCacheDir() + "/", AppConfig.logPath);
        assertEquals(app.getPackageName(), AppConfig.packageName);
        assertEquals("1", AppConfig.versionCode);
        assertFalse(AppConfig.userAgent.isEmpty());
        // signed requests name the app by its package
        String signed = new String(Base64.getDecoder().decode(
                RequestSigner.buildSignedHeader(new LinkedHashMap<String, String>())), "UTF-8");
        // The header decodes from Base64 to text that must carry android_<package>_.
        assertTrue(signed, signed.contains("android_" + app.getPackageName() + "_"));
        assertNotNull(RequestHelper.requestSender);
        assertNotNull(RequestHelper.observableListener);
        assertTrue(RetrofitClient.getInstance().getService() instanceof ApiService);
        // Picasso keeps its instance in a private static field, so reflection is how the test sees
        // that start-up created it.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        assertNotNull(singleton.get(null));
        // the share logo, written once per version
        File logo = new File(FileUtil.getImagesDir(app) + AppConfig.shareImagePath);
        assertNotNull(BitmapFactory.decodeFile(logo.getPath()));
        // Both preferences equal the version code 1: the logo is recorded as written for this
        // version, and the version is recorded as the last one seen.
        assertEquals(1, app.getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE).getInt("app_share_logo", -1));
        assertEquals(1, app.getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE).getInt("last_version_code", -1));
    }

    @Test
    public void storageOnExternalStorageOnceGranted() {
        // Called again now that @Before has granted storage permission, so the paths are worked
        // out anew.
        SystemPropertiesLoader.init(RuntimeEnvironment.getApplication());
        String root = Environment.getExternalStorageDirectory().getPath();
        assertEquals(root + "/jktt/file/", AppConfig.filePath);
        assertEquals(root + "/jktt/image/", AppConfig.imagePath);
        // init must also have created the folders, including the log and cache paths.
        for (String dir : new String[]{AppConfig.filePath, AppConfig.logPath, AppConfig.cachePath}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        assertEquals("ybjk_base.sqlite", AppConfig.baseDbName);
    }

    /** Requests are sorted by the R.array lists under the URL that describeRequest finds. */
    @Test
    public void requestsClassifiedByUrl() {
        ApiService service = RequestHelper.getService();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String headlines = "https://api.headlines.example/v1/toutiao/app_toutiao.php";
        String search = "http://search-api.example/v1/search/";
        String other = "http://other.example/x.php";
        // The map is process-wide, so it is emptied to leave only these six requests in it.
        AppConfig.appInfoTypes.clear();
        // Keys drop the query string, so this request is filed under headlines without ?a=1.
        RequestHelper.observableListener.onRequest(service.post(headlines + "?a=1", params));
        RequestHelper.observableListener.onRequest(service.postWithHeader("c2lnbg==", search + "?_ait=base", params));
        // Requests built from fixed service methods are filed under their own URL or path; here
        // that is the bare getAppConfig.php.
        RequestHelper.observableListener.onRequest(service.getAppConfig());
        RequestHelper.observableListener.onRequest(service.checkAccount("c2lnbg==", "u", "k"));
        RequestHelper.observableListener.onRequest(service.getWeiboUser("t", "1"));
        RequestHelper.observableListener.onRequest(service.post(other, params));
        assertEquals("easy", AppConfig.appInfoTypes.get(headlines));
        assertEquals("base", AppConfig.appInfoTypes.get(search));
        assertEquals("base", AppConfig.appInfoTypes.get("getAppConfig.php"));
        assertEquals("adv", AppConfig.appInfoTypes.get("https://auth.driving-app.example/api/chkaccount"));
        assertEquals("nothing", AppConfig.appInfoTypes.get("https://api.weibo.com/2/users/show.json"));
        // A URL that matches no list gets no entry at all.
        assertFalse(AppConfig.appInfoTypes.containsKey(other));
    }
}
