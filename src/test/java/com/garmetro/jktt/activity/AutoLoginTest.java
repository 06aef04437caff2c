/*
 * Robolectric tests of how MainActivity brings back the logged-in user on a fresh start: from the
 * SharedPreferences cache keyed by the user's sqh, from the server, or not at all. Each test
 * starts the main screen and logs in through LoginTestBase. restart() then ends the activity and
 * clears UserSession and AppConstants.appConfig, so the next start behaves like a new process that
 * still has its preferences. Before restarting, tests change the cache's date, the stored key or
 * the network to steer which path the app takes. Afterwards they compare UserSession's fields and
 * the cached JSON with what the server holds.
 */
package com.garmetro.jktt.activity;

import android.os.Looper;
import android.widget.ImageView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.config.AppConstants;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.http.FileUploadApi;
import com.garmetro.jktt.login.activity.LoginTestBase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AutoLoginTest extends LoginTestBase {

    /**
     * Controller of the current main screen; restart() needs it to take the old activity through
     * pause, stop and destroy before a new one is built.
     */
    private ActivityController<MainActivity> main;
    private String phone;
    /**
     * User identifier read from UserSession after login; it completes the preference key
     * user_jsonInfo_sqh_<sqh> under which the cached user JSON is stored.
     */
    private String sqh;

    /**
     * setup() runs create, start and resume, so the returned activity has already begun its
     * startup requests.
     */
    private MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Ends the main screen and what the process held in memory, then starts the app again. */
    private MainActivity restart() {
        main.pause().stop().destroy();
        // Without clearing these static values, the next start would find the previous user and
        // config still in memory and would take no restore path at all.
        UserSession.setCurrentUser(null);
        AppConstants.appConfig = null;
        return start();
    }

    /**
     * Uses the same fixed-width, year-to-second layout as the server's edition dates, so
     * String.compareTo orders the two times the way the clock does.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String cachedJson() {
        // Returns "" when nothing is cached, and the tests compare against that directly.
        return prefs().getString("user_jsonInfo_sqh_" + sqh, "");
    }

    /**
     * Logs in after the server's user edition date, then changes the avatar on the server from
     * elsewhere, so the server's record is newer than the cached one.
     */
    private void logInThenChangeAvatarElsewhere() throws Exception {
        start();
        waitFor(() -> AppConstants.appConfig != null);
        String serverEdition = AppConstants.appConfig.getData().getUserEditionDt();
        // Once the clock is past the server's user edition date, the cache that the login writes
        // counts as newer than that date.
        waitFor(() -> now().compareTo(serverEdition) > 0);
        phone = newPhone();
        logIn(main.get(), phone);
        sqh = UserSession.getSqh();
        String loginEdition = UserSession.getEditionDt();
        // The format only resolves seconds, so without this wait the upload could carry the same
        // stamp as the login and not compare as newer.
        waitFor(() -> now().compareTo(loginEdition) > 0);
        // The Retrofit callback runs later; the AtomicReference carries the body to the polling
        // lambda, and onFailure leaves it null, so waitFor keeps waiting.
        AtomicReference<JsonObject> reply = new AtomicReference<>();
        FileUploadApi.uploadFile(sqh, new File("stubs/api-server/data/images/avatar.png"), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                reply.set(response.body());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
        waitFor(() -> reply.get() != null);
        assertEquals("success", reply.get().get("result").getAsString());
    }

    @Test
    public void nextStartRefreshesAnOlderCachedUser() throws Exception {
        logInThenChangeAvatarElsewhere();
        // A cache older than the server's user edition date is checked with the server.
        JsonObject cached = JsonParser.parseString(cachedJson()).getAsJsonObject();
        // A far-past EditionDT puts the cache before the server's user edition date and selects
        // the path that asks the server.
        cached.getAsJsonObject("data").addProperty("EditionDT", "2000-01-01 00:00:00");
        // commit() writes synchronously, so the altered cache is stored before restart() reads it.
        prefs().edit().putString("user_jsonInfo_sqh_" + sqh, cached.toString()).commit();

        MainActivity activity = restart();
        ImageView avatar = activity.findViewById(R.id.iv_left_1);
        // Each poll idles the main looper for 100 ms so posted loading work runs; the poll ends
        // once the avatar no longer shows the default nav_icon_my resource.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return avatar.getDrawable() != null && shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.nav_icon_my;
        });
        assertTrue(UserSession.getPhoto().contains("/uploads/avatar_" + sqh));
        // The uploaded avatar path in both the session and the cache shows that the server's reply
        // replaced the cached user.
        assertTrue(cachedJson().contains("/uploads/avatar_" + sqh));
    }

    @Test
    public void cacheNewerThanTheServersEditionIsUsedAsItIs() throws Exception {
        logInThenChangeAvatarElsewhere();
        String before = cachedJson();
        restart();
        // The session is first filled from the cache; the 500 ms settle gives any server reply
        // time to arrive before the checks.
        waitFor(() -> phone.equals(UserSession.getMobileTel()));
        settle(500);
        // The avatar changed elsewhere never reached the session, and the cached JSON is unchanged
        // character for character.
        assertEquals("", UserSession.getPhoto());
        assertEquals(before, cachedJson());
    }

    @Test
    public void noNetworkUsesTheCachedUser() throws Exception {
        start();
        phone = newPhone();
        logIn(main.get(), phone);
        cutNetwork();
        // The checks follow restart() with no wait, so with no active network the user must
        // already be restored during setup, from the cache alone.
        restart();
        assertEquals(phone, UserSession.getMobileTel());
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void noCachedUser() throws Exception {
        start();
        phone = newPhone();
        logIn(main.get(), phone);
        sqh = UserSession.getSqh();
        // The server refuses the key: no user is set.
        String key = prefs().getString("current_user_sqhkey", "");
        // The real key is kept in key for the second half; the user's cache is removed and a key
        // the server refuses is stored in its place.
        prefs().edit().remove("user_jsonInfo_sqh_" + sqh).putString("current_user_sqhkey", "bad").commit();
        restart();
        waitFor(() -> AppConstants.appConfig != null);
        settle(1000);
        assertEquals("", UserSession.getMobileTel());
        assertEquals("", cachedJson());

        // No network: no user is set either.
        prefs().edit().putString("current_user_sqhkey", key).commit();
        cutNetwork();
        restart();
        assertEquals("", UserSession.getMobileTel());
    }
}
