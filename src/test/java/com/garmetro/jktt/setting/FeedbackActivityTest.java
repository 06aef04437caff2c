/*
 * Robolectric tests of the feedback screen. They cover picking up to three images through
 * PhotoPickerActivity, required fields and the submit colour, and submission, where images go to
 * BOS in the BUCKET bucket and the feedback post lists their links. After a good post, each image
 * exists at its final key with no tmp/ copy; after a failed post, the tmp/ copy is removed and no
 * final copy appears. start() stores the activity in a field that pick, submit, tile, text and
 * submitColour all use. Tests that point api.host at a local HttpServer restore server.baseUrl()
 * and stop that server in a finally block.
 */
package com.garmetro.jktt.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garmetro.jktt.AppTestBase;
import com.garmetro.jktt.R;
import com.garmetro.jktt.bean.UserInfo;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.http.bos.BosClientProvider;
import com.garmetro.jktt.image.activity.ImageDetailActivity;
import com.garmetro.jktt.setting.activity.FeedbackActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image files are decoded and compressed
public class FeedbackActivityTest extends AppTestBase {

    /**
     * BUCKET is the bucket that server.hasObject is asked about for uploaded image keys.
     */
    private static final String BUCKET = "cysq";
    private FeedbackActivity activity;

    @Test
    public void feedbackWithTwoImagesReachesServerWithImagesFinalized() throws Exception {
        // The EXTRA_KEY value reaches the posted feedback as its "extra" field.
        start(new Intent().putExtra(FeedbackActivity.EXTRA_KEY, "center"));
        pick(2);
        submit("图片打不开", "qq 12345");
        assertEquals("感谢您的反馈~", toast());
        assertTrue(activity.isFinishing());

        // The screen finishes before the post completes, so the test waits for the server to
        // record it.
        waitFor(() -> server.feedbacks().size() == 1);
        Map<String, String> feedback = server.feedbacks().get(0);
        assertEquals("图片打不开", feedback.get("content"));
        assertEquals("qq 12345", feedback.get("contact"));
        assertEquals("1", feedback.get("type"));
        assertEquals("center", feedback.get("extra"));
        // imgs is a comma-separated list of image URLs. Stripping the host prefix leaves a key
        // such as bos_fb/12345678/abc.png. The test then waits until that key exists and tmp/ plus
        // the key does not.
        String[] links = feedback.get("imgs").split(",");
        assertEquals(2, links.length);
        for (String link : links) {
            String key = link.replace("http://images.example/", "");
            assertTrue(key, key.matches("bos_fb/\\d{8}/\\w+\\.png"));
            waitFor(() -> server.hasObject(BUCKET, key) && !server.hasObject(BUCKET, "tmp/" + key));
        }
    }

    @Test
    public void submitNeedsBothFieldsAndColourFollowsContent() throws Exception {
        // A session user is set only while the screen is created, so the contact field is
        // prefilled with its phone. The user is cleared right after, so later tests start with no
        // session.
        UserInfo user = new UserInfo();
        user.setSQH("12");
        user.setMobileTel("13800000000");
        UserSession.setCurrentUser(user);
        start(new Intent());
        UserSession.setCurrentUser(null);
        EditText content = activity.findViewById(R.id.et_contentEditText);
        EditText contact = activity.findViewById(R.id.et_contactEditText);
        assertEquals("13800000000", contact.getText().toString());
        // The counter shows the 11 characters of the prefilled phone against a limit of 100.
        assertEquals("11/100", text(R.id.tv_contactCountTextView));

        contact.setText("");
        assertEquals(activity.getResources().getColor(R.color.grey_D9D9D9), submitColour());
        activity.findViewById(R.id.rbtv_submit).performClick();
        assertEquals("请输入您的宝贵建议", toast());

        content.setText("abc");
        assertEquals("3/500", text(R.id.tv_contentCountTextView));
        assertEquals(activity.getResources().getColor(R.color.baseThemeColor), submitColour());
        // A text of 501 characters is not taken, and the field keeps "abc", matching the 500 limit
        // shown by the counter.
        content.setText(new String(new char[501]).replace('\0', 'x'));
        assertEquals("abc", content.getText().toString());
        activity.findViewById(R.id.rbtv_submit).performClick();
        assertEquals("请填写您的联系方式，便于我们与您及时联系", toast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void threeImagesHideTheAddTileAndEachCanBePreviewedOrRemoved() throws Exception {
        start(new Intent());
        pick(2);
        // The second pick passes the two earlier photos back through the picker, so the total
        // becomes three.
        pick(1);
        RecyclerView list = activity.findViewById(R.id.rv_image);
        assertEquals("3/3", text(R.id.tv_image_count));
        // With three images there are exactly three tiles, so no add tile is shown.
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, tile(i).findViewById(R.id.state).getVisibility());
        }

        tile(0).findViewById(R.id.addPhotoIv).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getStringExtra("photo_url").startsWith("file:///"));

        // After one image is removed, the counter reads 2/3 but there are still three tiles,
        // because the add tile comes back at position 2 and its remove button is GONE.
        tile(0).findViewById(R.id.state).performClick();
        assertEquals("2/3", text(R.id.tv_image_count));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, tile(2).findViewById(R.id.state).getVisibility());
    }

    @Test
    public void failedSubmitDeletesTheUploadsWithoutFinalCopies() throws Exception {
        BosClientProvider.getClient(); // the images still go to the stand-in's BOS
        List<String> posted = new CopyOnWriteArrayList<>();
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            // A Scanner with the \A delimiter reads the whole request body as one token.
            posted.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
            // A length of -1 sends the 503 status with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        System.setProperty("api.host", "http://127.0.0.1:" + down.getAddress().getPort());
        try {
            start(new Intent());
            pick(1);
            submit("反馈", "qq 1");
            waitFor(() -> !posted.isEmpty());
            // The regex keeps only the imgs form value, which is then URL-decoded.
            String imgs = URLDecoder.decode(posted.get(0).replaceAll(".*imgs=([^&]*).*", "$1"), "UTF-8");
            String key = imgs.replace("http://images.example/", "");
            assertTrue(key, key.startsWith("bos_fb/"));
            // The test waits for the tmp/ upload to be deleted, then checks that no final copy was
            // made.
            waitFor(() -> !server.hasObject(BUCKET, "tmp/" + key));
            assertFalse(server.hasObject(BUCKET, key));
        } finally {
            System.setProperty("api.host", server.baseUrl());
            down.stop(0);
        }
    }

    @Test
    public void deletingBesideAnUndecodablePickAndTheSingleImageResultKeepTheUploads() throws Exception {
        start(new Intent());
        File bad = new File(activity.getCacheDir(), "photo_0.png");
        Files.write(bad.toPath(), "no image".getBytes());
        // pick(1, bad.getPath()) adds the undecodable file and one new PNG, so the counter must
        // reach 2/3 before the first tile is removed.
        pick(1, bad.getPath());
        tile(0).findViewById(R.id.state).performClick();
        File single = new File(activity.getCacheDir(), "single.png");
        ImageIO.write(new BufferedImage(50, 30, BufferedImage.TYPE_INT_RGB), "png", single);
        // A single Uri delivered as the result for request code 2 adds one image, bringing the
        // counter back to 2/3.
        shadowOf(activity).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(single)));
        assertEquals("2/3", text(R.id.tv_image_count));

        BosClientProvider.getClient(); // the images still go to the stand-in's BOS
        List<String> posted = new CopyOnWriteArrayList<>();
        HttpServer refusing = refusing(posted);
        try {
            submit("两张图", "qq 2");
            waitFor(() -> !posted.isEmpty());
            String imgs = URLDecoder.decode(posted.get(0).replaceAll(".*imgs=([^&]*).*", "$1"), "UTF-8");
            // Both remaining images still appear in the posted imgs list, even though the post
            // itself is refused.
            assertEquals(imgs, 2, imgs.split(",").length);
        } finally {
            System.setProperty("api.host", server.baseUrl());
            refusing.stop(0);
        }
    }

    @Test
    public void refusedUploadIsNotPostedAsAnImage() throws Exception {
        List<String> posted = new CopyOnWriteArrayList<>();
        HttpServer refusing = refusing(posted);
        try {
            start(new Intent());
            pick(1);
            submit("反馈", "qq 1");
            waitFor(() -> !posted.isEmpty());
            // When uploads are refused as well, the post still goes out, with an empty imgs value.
            assertEquals("", posted.get(0).replaceAll(".*imgs=([^&]*).*", "$1"));
        } finally {
            System.setProperty("api.host", server.baseUrl());
            refusing.stop(0);
        }
    }

    /** Points api.host at a server that refuses every call as BOS does and keeps what feedback.php gets. */
    private static HttpServer refusing(List<String> posted) throws Exception {
        // Every request gets a 403 with an AccessDenied JSON body. Only bodies sent to a path
        // ending in feedback.php are kept in posted. The caller must stop the server and restore
        // api.host.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            if (exchange.getRequestURI().getPath().endsWith("feedback.php")) {
                posted.add(body);
            }
            byte[] error = "{\"code\":\"AccessDenied\",\"message\":\"refused\"}".getBytes();
            exchange.sendResponseHeaders(403, error.length);
            exchange.getResponseBody().write(error);
            exchange.close();
        });
        refusing.start();
        System.setProperty("api.host", "http://127.0.0.1:" + refusing.getAddress().getPort());
        return refusing;
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /**
     * Taps the add tile and answers the picker with the earlier photos plus the given files plus
     * count new PNG files.
     */
    private void pick(int count, String... files) throws Exception {
        RecyclerView list = activity.findViewById(R.id.rv_image);
        // The add tile is the last one whenever fewer than three images are shown.
        tile(list.getAdapter().getItemCount() - 1).findViewById(R.id.addPhotoIv).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(PhotoPickerActivity.REQUEST_CODE, picker.requestCode);
        // The picker's result is the full selection, so the test starts from the photos already
        // shown, then adds the given files and the new PNGs.
        ArrayList<String> photos = new ArrayList<>(picker.intent.getStringArrayListExtra(PhotoPickerActivity.EXTRA_ORIGINAL_PHOTOS));
        photos.addAll(Arrays.asList(files));
        for (int i = 0; i < count; i++) {
            // Names and widths follow the running list size. Starting from no photos with count 2,
            // this writes photo_0.png at 40x30 and photo_1.png at 41x30, so every file differs.
            File file = new File(activity.getCacheDir(), "photo_" + photos.size() + ".png");
            ImageIO.write(new BufferedImage(40 + photos.size(), 30, BufferedImage.TYPE_INT_RGB), "png", file);
            photos.add(file.getPath());
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS, photos));
        // The wait ends when the counter shows the new total and the latest dialog is no longer
        // showing.
        waitFor(() -> text(R.id.tv_image_count).equals(photos.size() + "/3") && !ShadowDialog.getLatestDialog().isShowing());
    }

    private void submit(String content, String contact) {
        ((EditText) activity.findViewById(R.id.et_contentEditText)).setText(content);
        ((EditText) activity.findViewById(R.id.et_contactEditText)).setText(contact);
        activity.findViewById(R.id.rbtv_submit).performClick();
    }

    private View tile(int position) {
        RecyclerView list = activity.findViewById(R.id.rv_image);
        // The list gets an exact width of 1080 and a height of at most 400, then is laid out at
        // its measured height so the requested tile has a bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private int submitColour() {
        View submit = activity.findViewById(R.id.rbtv_submit);
        submit.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        // The colour is read from the background GradientDrawable's default state.
        return ((GradientDrawable) submit.getBackground()).getColor().getDefaultColor();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
