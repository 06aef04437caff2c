/*
 * Runtime permission requests, plus intents for the photo picker, gallery and camera.
 * requestPermissions answers at once when everything is already granted or the device runs a
 * version before M. Otherwise it adds a RequestFragment with no UI, which asks in onCreate,
 * removes itself when the result arrives and reports whether every permission was granted.
 */
package com.garmetro.jktt.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.garmetro.mylibrary.BaseApplication;

import java.util.ArrayList;

import photopicker.PhotoPickerActivity;
import rx.functions.Action1;

/**
 * 权限申请与相册、相机、图片选择器的打开
 */
public class PermissionUtil {

    private static final String FRAGMENT_TAG = "permission_request";

    /**
     * Checks against the application context, so no activity is needed. An empty list counts as
     * granted.
     */
    public static boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(BaseApplication.getInstance(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限，结果（是否全部授予）交给 callback；已全部授予时立即回调
     */
    public static void requestPermissions(Activity activity, Action1<Boolean> callback, String... permissions) {
        boolean granted = hasPermissions(permissions);
        // Before M, permissions are granted at install time, so the current state is reported
        // without asking.
        if (granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.call(granted);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = permissions;
        // commitAllowingStateLoss lets the request start even after the activity's state was
        // saved.
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    public static void openPhotoPicker(Activity activity, int maxCount, boolean showCamera, ArrayList<String> selected) {
        activity.startActivityForResult(PhotoPickerActivity.intent(activity, maxCount, showCamera, selected),
                PhotoPickerActivity.REQUEST_CODE);
    }

    public static void openGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openCamera(Activity activity, Uri output, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // These flags let the camera app read and write the output URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 无界面的 Fragment，代替 Activity 接收权限申请结果
     */
    public static class RequestFragment extends Fragment {
        private Action1<Boolean> callback;
        private String[] permissions;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Only requestPermissions sets these fields. A fragment the system recreates has them
            // null, so it removes itself without requesting anything.
            if (permissions == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // This is Fragment's own requestPermissions. It is reached only on M or later, because
            // the outer method returns earlier otherwise.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result counts as denied. Otherwise any single denial makes the result
            // false, so {granted, denied} gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment is removed before the callback runs, so a callback that starts another
            // request adds a fresh fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            callback.call(granted);
        }
    }
}
