// Stand-in for the photo-picker library screen (not served): picks images with the system picker, returns file paths.
package photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends Activity {
    public static final int REQUEST_CODE = 233;
    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    public static final String EXTRA_ORIGINAL_PHOTOS = "ORIGINAL_PHOTOS";
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    private static final int REQUEST_SYSTEM_PICKER = 1;

    public static Intent intent(Context context, int maxCount, boolean showCamera, ArrayList<String> selected) {
        return new Intent(context, PhotoPickerActivity.class)
                .putExtra(EXTRA_MAX_COUNT, maxCount)
                .putExtra(EXTRA_SHOW_CAMERA, showCamera)
                .putStringArrayListExtra(EXTRA_ORIGINAL_PHOTOS, selected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // The library's own grid screen is replaced by the system content picker, and
        // EXTRA_SHOW_CAMERA is never read, so no camera entry is offered.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            startActivityForResult(pick, REQUEST_SYSTEM_PICKER);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** Returns the earlier selection plus copies of the picked images, at most maxCount paths. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SYSTEM_PICKER) {
            return;
        }
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 9);
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> original = getIntent().getStringArrayListExtra(EXTRA_ORIGINAL_PHOTOS);
        // Earlier selections are always kept ahead of the new picks, whereas the library shows
        // them preselected so the user may deselect them.
        if (original != null) {
            paths.addAll(original);
        }
        for (int i = 0; i < uris.size() && paths.size() < maxCount; i++) {
            // Returned paths point to copies in this app's cache, not to the images' own files as
            // the library gives.
            String path = copyToCache(uris.get(i), i);
            if (path != null) {
                paths.add(path);
            }
        }
        while (paths.size() > maxCount) {
            paths.remove(paths.size() - 1);
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(KEY_SELECTED_PHOTOS, paths));
        finish();
    }

    private String copyToCache(Uri uri, int index) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + index + "."
                + (extension != null ? extension : "jpg"));
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("No content at " + uri);
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
    }
}
