/*
 * Decodes a local image with power-of-two subsampling, scales it to at most MAX_WIDTH pixels wide
 * with its aspect ratio kept, and writes it as JPEG. compressImage hands the scaled bitmap to
 * BitmapSaver and reports failure as an empty path. resizeImage encodes in memory, lowering
 * quality until the size fits, and throws on failure. Output files go under the application's
 * cache folder unless keepOriginal is set, so BaseApplication's instance must exist.
 */
package com.garmetro.mylibrary.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garmetro.mylibrary.BaseApplication;
import com.garmetro.mylibrary.file.BitmapSaver;
import com.garmetro.mylibrary.log.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片压缩工具类
 */
public class ImageHelper {

    private static final int MAX_WIDTH = 1100;

    /**
     * 按最大宽度缩放并以 JPEG 保存一份副本，返回副本路径，失败返回 ""
     */
    public static String compressImage(String path) {
        try {
            Bitmap bitmap = decodeBitmap(path);
            if (bitmap == null) {
                return "";
            }
            String out = copyPath(path);
            BitmapSaver.saveBitmap(scale(bitmap, MAX_WIDTH), out);
            return out;
        } catch (IOException e) {
            AppLogger.logError(e);
            return "";
        }
    }

    /**
     * 解码图片，过宽时按 2 的倍数缩小采样
     */
    public static Bitmap decodeBitmap(String path) throws IOException {
        if (path == null || !new File(path).exists()) {
            throw new IOException("no image at " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample keeps halving while the halved width still reaches MAX_WIDTH. A 4000 px wide
        // image stops at sample 2, since 4000/4 = 1000 < 1100, and decodes about 2000 px wide;
        // scale then brings it to 1100.
        while (options.outWidth / (sample * 2) >= MAX_WIDTH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 缩放到最大宽度内，再降低 JPEG 质量直到不超过 maxKb，返回新文件路径
     * keepOriginal 为 false 时新文件写在缓存目录
     */
    public static String resizeImage(String path, int maxKb, boolean keepOriginal) throws IOException {
        Bitmap bitmap = scale(decodeBitmap(path), MAX_WIDTH);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        // Sizes are counted in whole kilobytes, so up to 1023 bytes over maxKb still passes.
        // Quality steps 90, 80 … 10, and if quality 10 is still too large those bytes are written
        // anyway.
        while (bytes.size() / 1024 > maxKb && quality > 10) {
            bytes.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        String out = keepOriginal ? path + ".jpg" : copyPath(path);
        FileOutputStream fos = new FileOutputStream(out);
        try {
            bytes.writeTo(fos);
        } finally {
            fos.close();
        }
        return out;
    }

    private static Bitmap scale(Bitmap bitmap, int maxWidth) {
        if (bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        // Integer math keeps the aspect ratio: 2000×1500 becomes 1100×825.
        int height = bitmap.getHeight() * maxWidth / bitmap.getWidth();
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }

    private static String copyPath(String path) {
        File dir = new File(BaseApplication.getInstance().getCacheDir(), "compress");
        dir.mkdirs();
        // nanoTime keeps the names apart, and only the last extension is dropped: photo.png
        // becomes <nanos>_photo.jpg and a.tar.gz becomes <nanos>_a.tar.jpg.
        return new File(dir, System.nanoTime() + "_" + new File(path).getName().replaceAll("\\.\\w+$", "") + ".jpg").getPath();
    }
}
