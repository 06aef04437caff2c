/*
 * Reads and writes text files, Bitmaps, raw resources and assets. Text files are read and written
 * as UTF-8, while raw resources take a charset. Read failures are logged and become "", and the
 * read helpers close their stream through Utils.closeStream.
 */
package com.garmetro.mylibrary.file;

import android.content.Context;
import android.graphics.Bitmap;

import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具类
 * 文本、图片、raw 资源与 assets 的读写
 */
public class BitmapSaver {

    /**
     * 读取文件内容，失败返回 ""
     */
    public static String readFile(File file) {
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so this also
            // returns "".
            return readStream(new FileInputStream(file), "utf-8");
        } catch (IOException e) {
            AppLogger.logError(e);
            return "";
        }
    }

    /**
     * 将文本写入文件，目录不存在时先创建
     */
    public static void writeFile(String content, File file) {
        OutputStream out = null;
        try {
            // getParent is null for a bare file name, and createDirs skips null.
            createDirs(file.getParent());
            out = new FileOutputStream(file);
            out.write(content.getBytes("utf-8"));
        } catch (IOException e) {
            AppLogger.logError(e);
        } finally {
            Utils.closeStream(out);
        }
    }

    public static boolean fileExists(String dir, String name) {
        return new File(dir, name).exists();
    }

    /**
     * assets 中是否有该文件
     */
    public static boolean fileExists(Context context, String assetPath) {
        try {
            // Existence is tested by opening the asset and closing it at once; any IOException
            // means the asset is absent.
            context.getAssets().open(assetPath).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static void createFile(String dir, String name) throws IOException {
        createDirs(dir);
        // createNewFile returns false and changes nothing when the file already exists.
        new File(dir, name).createNewFile();
    }

    public static void createDirs(String path) {
        if (path != null) {
            new File(path).mkdirs();
        }
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * 保存图片，扩展名为 png 时存 PNG，否则存 JPEG
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        createDirs(file.getParent());
        // Opened before the try, so if opening fails there is nothing to close and the IOException
        // reaches the caller.
        OutputStream out = new FileOutputStream(file);
        try {
            // The suffix check ignores case: "a.PNG" saves as PNG, while "a.webp" or a name
            // without an extension saves as JPEG.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 100, out);
        } finally {
            Utils.closeStream(out);
        }
    }

    /**
     * 保存图片，overwrite 为 false 时已有文件不覆盖
     */
    public static void saveBitmap(String path, Bitmap bitmap, boolean overwrite) {
        // With overwrite false, an existing file is left untouched; failures below are logged, not
        // thrown.
        if (!overwrite && new File(path).exists()) {
            return;
        }
        try {
            saveBitmap(bitmap, path);
        } catch (IOException e) {
            AppLogger.logError(e);
        }
    }

    /**
     * 读取 raw 资源文本
     */
    public static String readRawResource(Context context, int rawId, String charset) {
        try {
            return readStream(context.getResources().openRawResource(rawId), charset);
        } catch (IOException e) {
            AppLogger.logError(e);
            return "";
        }
    }

    private static String readStream(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // An unknown charset name throws UnsupportedEncodingException, an IOException, which
            // callers turn into "".
            return out.toString(charset);
        } finally {
            // Closing in finally means readFile and readRawResource release their stream even when
            // reading fails.
            Utils.closeStream(in);
        }
    }
}
