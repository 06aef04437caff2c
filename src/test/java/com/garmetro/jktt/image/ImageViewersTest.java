/*
 * Robolectric tests of four image viewers: ImageDetailActivity, ImagePagerActivity,
 * SlideImageActivity and SlideImageMiniActivity. Each is opened with the Intent its real caller
 * builds: a FeedBackImageAdapter thumbnail click, or LinkWebActivity's YBSlide and YBSlideMini
 * bridge methods. The helpers wait while moving the main looper's clock on, find the page the
 * ViewPager shows, and send raw touch events for taps and long presses. Saves go through the
 * dialog until a file named by the MD5 of the image URL appears in AppConfig.filePath. The tests
 * check indicators, intros, bar toggling, downloads, sharing, and that the current page survives
 * recreate().
 */
package com.garmetro.jktt.image;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.image.activity.ImageDetailActivity;
import com.garmetro.jktt.image.activity.ImagePagerActivity;
import com.garmetro.jktt.image.activity.SlideImageActivity;
import com.garmetro.jktt.image.activity.SlideImageMiniActivity;
import com.garmetro.jktt.qqapi.QQShareActivity;
import com.garmetro.jktt.setting.adapter.FeedBackImageAdapter;
import com.garmetro.jktt.web.LinkWebActivity;
import com.garmetro.jktt.widget.MoreDialog;
import com.garmetro.mylibrary.util.CryptoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image viewers, each opened from its real starter: a feedback thumbnail or the web bridge. */
public class ImageViewersTest extends AppTestBase {

    /**
     * Tests use these URLs both as image sources and, through their MD5, as the expected names of
     * saved files.
     */
    private String image(String name) {
        // The app's own image host; api.host sends it to the stand-in server.
        return "http://images.example/images/" + name + ".png";
    }

    /** waitFor, moving the clock on so that Picasso's delayed batches come due. */
    private static void await(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // Each poll moves the looper clock on by 250 ms before checking, so delayed
            // main-thread work comes due without any real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.call();
        });
    }

    /** Presses the view at its centre and holds it (long press) or lifts at once (tap). */
    private static void touch(View view, boolean hold) {
        // Both events share the down time t and the view's centre; 0 is the meta state.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            // One second of looper time between down and up is longer than the platform's
            // long-press timeout, so the view sees a long press; without it, the up follows at
            // once and counts as a tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Idling after the up lets the view's posted click handling run before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The page image the pager shows, once it has loaded. */
    private static ImageView shownImage(Activity activity) throws Exception {
        final ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager keeps neighbouring pages as children; the shown one is the child whose left
        // edge equals the pager's scroll offset. The one-element array lets the lambda pass it
        // out.
        final ImageView[] shown = new ImageView[1];
        await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    shown[0] = pager.getChildAt(i).findViewById(R.id.image);
                }
            }
            // The wait also requires a drawable, since the image loads after the page view exists.
            return shown[0] != null && shown[0].getDrawable() != null;
        });
        return shown[0];
    }

    /** Chooses the one item ("保存图片") of the save dialog, then waits for the file. */
    private static void saveFromDialog(String url) throws Exception {
        // Reads the most recently shown dialog; its list's first child must be the save item.
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.rv_content);
        assertEquals("保存图片", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        System.gc(); // as a device may while the image loads
        final File saved = new File(AppConfig.filePath + CryptoUtils.md5(url) + ".png");
        await(saved::exists);
    }

    /** Opens an article page and has its script call YBSlide or YBSlideMini; returns the Intent. */
    private Intent bridge(boolean mini, String title, String imgs, String current, String share) {
        String page = server.baseUrl() + "/article/1";
        // The article address reaches LinkWebActivity through the "_URL" extra.
        LinkWebActivity web = Robolectric.buildActivity(LinkWebActivity.class,
                new Intent().putExtra("_URL", page)).setup().get();
        WebView webView = web.findViewById(R.id.link_web_wv);
        // Calls onPageFinished directly, so the activity sees the page as loaded before the script
        // methods run.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        if (mini) {
            web.YBSlideMini(title, imgs, current, share);
        } else {
            web.YBSlide(title, imgs, current, share);
        }
        // The bridge methods are expected to start a viewer; the Intent is returned to the test
        // instead of being launched.
        return shadowOf(web).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void feedbackThumbnailOpensDetailThatSavesOnLongPressAndClosesOnTap() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(host.getCacheDir(), "picked.png");
        // The photo is copied into the host's cache dir so the adapter gets a real file path.
        Files.copy(new File("stubs/api-server/data/images/red.png").toPath(), photo.toPath());
        FeedBackImageAdapter adapter = new FeedBackImageAdapter(host, new ArrayList<>(Collections.singletonList(photo.getPath())));
        // A plain FrameLayout serves as the parent for inflating; the view type is 0.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.addPhotoIv).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();

        final ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        final ImageView image = detail.findViewById(R.id.image);
        await(() -> image.getDrawable() != null);
        // Once the image has loaded, the loading indicator is hidden.
        assertFalse(shown(detail, R.id.loading));
        touch(image, true);
        saveFromDialog("file://" + photo.getPath());
        touch(image, false);
        // In the detail viewer, a tap after the save closes the activity.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void pagerOpensOnItsIndexAndPagingUpdatesTheCounter() throws Exception {
        Intent intent = new Intent().putExtra("image_index", 1)
                .putExtra("image_urls", new String[]{image("red"), image("green"), image("blue")});
        ActivityController<ImagePagerActivity> controller = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
        ImagePagerActivity pager = controller.get();
        // Index 1 of three is shown one-based as "2/3".
        assertEquals("2/3", text(pager, R.id.tv_indicator));
        shownImage(pager);
        ((ViewPager) pager.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals("3/3", text(pager, R.id.tv_indicator));
        pager = controller.recreate().get();
        // After recreate() the indicator still reads "3/3", so the current page is restored from
        // saved state, not from the Intent's index 1.
        assertEquals("3/3", text(pager, R.id.tv_indicator));
        touch(shownImage(pager), false);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void slideFromTheBridgeShowsIntrosTogglesBarsDownloadsAndShares() throws Exception {
        // Three images with intros; the third intro is empty.
        String imgs = "[{\"img\":\"" + image("red") + "\",\"intro\":\"红色\"},{\"img\":\"" + image("green")
                + "\",\"intro\":\"绿色\"},{\"img\":\"" + image("blue") + "\",\"intro\":\"\"}]";
        String share = "{\"title\":\"图集\",\"url\":\"" + server.baseUrl() + "/article/1\",\"img\":\"\",\"intro\":\"简介\"}";
        // The current URL is the green image, index 1, which gives "2" and the intro "绿色".
        Intent intent = bridge(false, "三种颜色", imgs, image("green"), share);
        ActivityController<SlideImageActivity> controller = Robolectric.buildActivity(SlideImageActivity.class, intent).setup();
        SlideImageActivity slide = controller.get();
        assertEquals("三种颜色", text(slide, R.id.image_pager_title));
        assertEquals("2", text(slide, R.id.tv_indicator));
        assertEquals("/3", text(slide, R.id.tv_total_indicator));
        assertEquals("绿色", text(slide, R.id.image_pager_intro));

        ImageView page = shownImage(slide);
        // In the slide viewer, a tap toggles the header, bottom bar and text instead of closing:
        // the first tap hides them and the second shows the header and bottom bar again.
        touch(page, false);
        assertFalse(shown(slide, R.id.layout_photo_header) || shown(slide, R.id.layout_photo_bottom)
                || shown(slide, R.id.photo_text_layout));
        touch(page, false);
        assertTrue(shown(slide, R.id.layout_photo_header) && shown(slide, R.id.layout_photo_bottom));
        assertFalse(slide.isFinishing());

        slide.findViewById(R.id.imgview_photo_download).performClick();
        // Download saves the current page's image, so the file is named from the green URL.
        await(new File(AppConfig.filePath + CryptoUtils.md5(image("green")) + ".png")::exists);
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers a package under that name so the app finds it installed when sharing.
        shadowOf(slide.getPackageManager()).installPackage(qq);
        slide.findViewById(R.id.iv_photo_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MoreDialog);
        // The extras checked below come from the share JSON, except imageUrl, which is the current
        // page's image rather than the share JSON's empty img.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_three).performClick();
        Intent toQq = shadowOf(slide).getNextStartedActivity();
        assertEquals(QQShareActivity.class.getName(), toQq.getComponent().getClassName());
        assertEquals("图集", toQq.getStringExtra("title"));
        assertEquals("简介", toQq.getStringExtra("summary"));
        assertEquals(image("green"), toQq.getStringExtra("imageUrl"));
        assertEquals(server.baseUrl() + "/article/1", toQq.getStringExtra("targetUrl"));

        ((ViewPager) slide.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals("3", text(slide, R.id.tv_indicator));
        // Page three has an empty intro, so the intro view is hidden, and it stays hidden after
        // recreate().
        assertFalse(shown(slide, R.id.image_pager_intro));
        slide = controller.recreate().get();
        assertEquals("3", text(slide, R.id.tv_indicator));
        assertFalse(shown(slide, R.id.image_pager_intro));
    }

    @Test
    public void slideWithoutIntrosOrShareHidesThem() {
        // Plain "|"-separated URLs carry no intros, so no intros extra is sent; an empty current
        // starts at the first image, and an empty title and share hide those views.
        Intent intent = bridge(false, "", image("red") + "|" + image("teal"), "", "");
        assertNull(intent.getStringArrayExtra("image_intros"));
        SlideImageActivity slide = Robolectric.buildActivity(SlideImageActivity.class, intent).setup().get();
        assertEquals("1", text(slide, R.id.tv_indicator));
        assertEquals("/2", text(slide, R.id.tv_total_indicator));
        assertFalse(shown(slide, R.id.image_pager_intro));
        assertFalse(shown(slide, R.id.iv_photo_share));
        assertFalse(shown(slide, R.id.image_pager_title));
    }

    @Test
    public void miniFromTheBridgeSavesOnLongPressAndClosesOnTap() throws Exception {
        // The current image is purple, the last of three, so the indicator starts at "3"; with
        // several images the bottom bar is shown.
        Intent intent = bridge(true, "", image("red") + "|" + image("orange") + "|" + image("purple"), image("purple"), "");
        ActivityController<SlideImageMiniActivity> controller = Robolectric.buildActivity(SlideImageMiniActivity.class, intent).setup();
        SlideImageMiniActivity mini = controller.get();
        assertEquals("3", text(mini, R.id.tv_indicator));
        assertEquals("/3", text(mini, R.id.tv_total_indicator));
        assertTrue(shown(mini, R.id.layout_photo_bottom));
        touch(shownImage(mini), true);
        // The saved file is named from the purple URL, the page shown when the long press
        // happened.
        saveFromDialog(image("purple"));
        ((ViewPager) mini.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Moving to page 0 gives "1", and that page is kept through recreate().
        assertEquals("1", text(mini, R.id.tv_indicator));
        mini = controller.recreate().get();
        assertEquals("1", text(mini, R.id.tv_indicator));
        touch(shownImage(mini), false);
        assertTrue(mini.isFinishing());
    }

    @Test
    public void miniWithOneImageHidesTheBottomBar() {
        // A single image leaves the mini viewer with no bottom bar.
        Intent intent = bridge(true, "", image("red"), "", "");
        SlideImageMiniActivity mini = Robolectric.buildActivity(SlideImageMiniActivity.class, intent).setup().get();
        assertFalse(shown(mini, R.id.layout_photo_bottom));
    }
}
