/*
 * Scales each bitmap Picasso passes in to half the screen width, keeping its aspect ratio, and
 * recycles the source when a new bitmap is produced. transform runs under the lock on the static
 * cache map, an access-ordered map that moves its eldest entry into softCache once it holds more
 * than 16.
 */
package com.garmetro.mylibrary.image.transform;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.garmetro.mylibrary.config.AppConstants;
import com.garmetro.mylibrary.log.AppLogger;
import com.squareup.picasso.Transformation;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 利用transformation处理图片缩放（过大的图片资源）
 */

public class FitTransformation implements Transformation {

    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache =
            new ConcurrentHashMap<>(8);
    private static final HashMap<String, Bitmap> cache =
            new LinkedHashMap<String, Bitmap>(8, 0.75f, true) {
                private static final long serialVersionUID = -57738079457331894L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
                    if (size() > 16) {
                        softCache.put(eldest.getKey(), new SoftReference<>(eldest.getValue()));
                        return true;
                    }
                    return false;
                }
            };

    @Override
    public Bitmap transform(Bitmap bitmap) {

        synchronized (cache) {
            final int sizewidth = bitmap.getWidth();
            final int sizeheight = bitmap.getHeight();
            final int maxWidth = AppConstants.screenWidth / 2;
            AppLogger.logInfo("image width: " + sizewidth + "  height:" + sizeheight);
            Matrix matrix = new Matrix();
            // One factor on both axes keeps the ratio: with screenWidth 1080, maxWidth is 540, so
            // a 1080x720 image scales by 0.5 to 540x360, and a 270-wide one scales up by 2.0.
            float scaleWidth = (float) maxWidth / (1.0f * sizewidth);
            matrix.postScale(scaleWidth, scaleWidth);
            Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            // createBitmap can return the source itself, which is then the result and must stay
            // usable; only a distinct source is recycled, as Picasso expects of a transformation.
            if (resized != bitmap) {
                bitmap.recycle();
            }
            return resized;
        }
    }

    @Override
    public String key() {
        return "fit";
    }

}
