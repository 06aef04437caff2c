/*
 * File helpers: an image directory created on demand, a file's size in B, KB or MB, an image type
 * read from the file header, and a local path for a picked image. The path lookup tries a file URI
 * first, then the media store's DATA column, then copies the content into the cache directory. It
 * returns "" when every step fails.
 */
package com.garmetro.jktt.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.mylibrary.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件路径与大小工具类
 */
public class FileUtil {

    /**
     * 图片目录（末尾不带 /），不存在时创建
     */
    public static String getImagesDir(Context context) {
        String dir = AppConfig.imagePath;
        if (dir == null || dir.length() == 0) {
            // For example, a cache dir of /data/c gives "/data/c/images/", and File.getPath below
            // drops the trailing slash, giving "/data/c/images".
            dir = context.getCacheDir() + "/images/";
        }
        File file = new File(dir);
        file.mkdirs();
        return file.getPath();
    }

    /**
     * 文件大小，unit：1 B，2 KB，3 MB
     */
    public static double getFileSizeFormatted(String path, int unit) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            throw new IOException("no file at " + path);
        }
        // Stored as a double so division keeps fractions: 1536 bytes gives 1.5 with unit 2. Any
        // unit other than 2 or 3 returns plain bytes.
        double size = file.length();
        switch (unit) {
            case 2:
                return size / 1024;
            case 3:
                return size / (1024 * 1024);
            default:
                return size;
        }
    }

    /**
     * 按文件内容判断的图片扩展名（jpeg、png、gif、webp），不是图片时返回 ""
     */
    public static String getImageExtension(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated. outMimeType stays null for
        // files that can't be decoded as images.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String mime = options.outMimeType;
        if (mime == null || !mime.startsWith("image/")) {
            return "";
        }
        // Strips the "image/" prefix, so "image/png" becomes "png".
        return mime.substring("image/".length());
    }

    /**
     * 相册返回结果的文件路径；无法直接取得路径时复制到缓存目录
     */
    public static String getPathFromIntent(Intent data, Context context) {
        Uri uri = data.getData();
        if (uri == null) {
            return "";
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // The DATA path is accepted only when it is non-null and the file exists; otherwise
            // the code falls through to copying.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null
                    && new File(cursor.getString(0)).exists()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // 无 DATA 列时改为复制
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The timestamp gives each copy its own name, so earlier picks aren't overwritten unless
        // two picks land in the same millisecond.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return copy.getPath();
        } catch (IOException | NullPointerException e) {
            return "";
        } finally {
            Utils.closeStream(in);
            Utils.closeStream(out);
        }
    }
}
