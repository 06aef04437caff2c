/*
 * Robolectric tests of the personal center, which is reached through the main screen's avatar
 * button after a login. They cover changing the avatar by camera or gallery followed by a crop,
 * the recommend, rate, about and feedback rows, and logging out. open() keeps the MainActivity and
 * the phone in fields, so tests can later check the main screen's avatar and the masked phone.
 * Started activities are only recorded by Robolectric; the tests read the recorded intents and
 * answer them with receiveResult. The asynchronous avatar upload is awaited with the base class's
 * waitFor.
 */
package com.garmetro.jktt.login.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.activity.MainActivity;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.login.bean.RxLoginOutInfo;
import com.garmetro.jktt.setting.activity.AboutActivity;
import com.garmetro.jktt.setting.activity.FeedbackActivity;
import com.garmetro.jktt.widget.MoreDialog;
import com.garmetro.mylibrary.event.RxBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalCenterActivityTest extends LoginTestBase {

    /**
     * This path is relative to the working directory of the test run. The file is copied into
     * external storage to serve as the picture the camera or gallery returns.
     */
    private static final String PICTURE = "stubs/api-server/data/images/avatar.png";

    /**
     * Both fields are set by open(). main is kept so that tests can see the main screen's avatar
     * change after an upload or a logout.
     */
    private MainActivity main;
    private String phone;

    /** Logs in, then opens the personal center with the main screen's avatar button. */
    private PersonalCenterActivity open() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        phone = newPhone();
        logIn(main, phone);
        main.findViewById(R.id.iv_left_1).performClick();
        // Robolectric does not start the recorded intent, so the activity is built from it
        // directly.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
    }

    /** Picks a row of the avatar source list. */
    private static void choose(int row) {
        Dialog list = ShadowDialog.getLatestDialog();
        // Idling the main looper for 100 ms lets the dialog's RecyclerView bind and lay out its
        // rows before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) list.findViewById(R.id.rv_content)).getChildAt(row).performClick();
        // Choosing any row dismisses the source list.
        assertFalse(list.isShowing());
    }

    @Test
    public void changeAvatarWithTheCamera() throws Exception {
        PersonalCenterActivity center = open();
        // The phone is masked as its first three digits, four asterisks, then the digits from
        // index 7 onward. For example, 13812345678 becomes 138****5678.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
                ((TextView) center.findViewById(R.id.tv_tel)).getText().toString());
        center.findViewById(R.id.ly_photo).performClick();
        choose(0);
        Intent camera = shadowOf(center).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its photo to the file behind the Uri it was given.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // The picture is placed at jktt/upload.png under external storage before the camera result
        // is delivered, so a photo is there when the activity handles RESULT_OK.
        Files.copy(Paths.get(PICTURE), new File(Environment.getExternalStorageDirectory(), "jktt/upload.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The camera result carries no data intent, because the photo is in the file and not in
        // the result.
        shadowOf(center).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(center).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(600, crop.getIntExtra("outputX", 0));
        shadowOf(center).receiveResult(crop, Activity.RESULT_OK, null);

        ImageView photo = center.findViewById(R.id.iv_photo);
        ImageView mainAvatar = main.findViewById(R.id.iv_left_1);
        // Each poll idles the main looper so that posted UI work runs. The poll ends once the
        // center shows a BitmapDrawable and the main avatar is no longer the nav_icon_my resource.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo.getDrawable() instanceof BitmapDrawable
                    && mainAvatar.getDrawable() != null && shadowOf(mainAvatar.getDrawable()).getCreatedFromResId() != R.drawable.nav_icon_my;
        });
        // The avatar URL saved in the session and in the stored user JSON contains
        // /uploads/avatar_ followed by the sqh.
        assertTrue(UserSession.getPhoto().contains("/uploads/avatar_" + UserSession.getSqh()));
        assertTrue(prefs().getString("user_jsonInfo_sqh_" + UserSession.getSqh(), "").contains("/uploads/avatar_"));
        assertEquals("头像修改成功", toast());
    }

    @Test
    public void galleryRecommendRateAboutAndFeedback() throws Exception {
        PersonalCenterActivity center = open();
        center.findViewById(R.id.ly_photo).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        // Cancel closes the list without starting any intent.
        list.findViewById(R.id.tv_cancel).performClick();
        assertFalse(list.isShowing());
        center.findViewById(R.id.ly_photo).performClick();
        choose(1);
        Intent gallery = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        Files.copy(Paths.get(PICTURE), picked.toPath());
        shadowOf(center).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(center).getNextStartedActivity();
        assertEquals("content", crop.getData().getScheme());
        assertEquals(320, crop.getIntExtra("outputX", 0));

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // A package with this name is installed on the shadow package manager before the recommend
        // row is tapped; the test then only checks that a MoreDialog shows with the recommend
        // title.
        shadowOf(center.getPackageManager()).installPackage(qq);
        center.findViewById(R.id.ly_recommend).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof MoreDialog && share.isShowing());
        assertEquals(center.getString(R.string.recommend), ((TextView) share.findViewById(R.id.tv_stitle)).getText().toString());
        center.findViewById(R.id.ly_dianzan).performClick();
        // The rate row starts an intent that wraps, in EXTRA_INTENT, a market link for the app's
        // own package id.
        Intent market = shadowOf(center).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.garmetro.jktt", market.getDataString());
        center.findViewById(R.id.ly_about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        center.findViewById(R.id.ly_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOut() throws Exception {
        PersonalCenterActivity center = open();
        List<RxLoginOutInfo> posted = new ArrayList<>();
        // The test subscribes before logout so that the RxLoginOutInfo event is collected.
        RxBus.getInstance().observe(RxLoginOutInfo.class).subscribe(posted::add);
        ImageView mainAvatar = main.findViewById(R.id.iv_left_1);
        mainAvatar.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));

        center.findViewById(R.id.btn_logout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancelling the confirmation leaves the session logged in.
        confirm.findViewById(R.id.tv_cancel).performClick();
        assertFalse(confirm.isShowing());
        assertTrue(UserSession.isLoggedIn());

        center.findViewById(R.id.btn_logout).performClick();
        assertEquals("退出登录", ((TextView) confirm.findViewById(R.id.tv_confirm)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();
        // Confirming clears the session and both preference keys, posts an RxLoginOutInfo whose
        // action is "out", and finishes the center.
        assertFalse(UserSession.isLoggedIn());
        assertFalse(prefs().contains("current_user"));
        assertFalse(prefs().contains("current_user_sqhkey"));
        assertEquals("out", posted.get(0).getAction());
        assertTrue(center.isFinishing());
        assertEquals(R.drawable.nav_icon_my, shadowOf(mainAvatar.getDrawable()).getCreatedFromResId());
        mainAvatar.performClick();
        assertEquals(NewLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
