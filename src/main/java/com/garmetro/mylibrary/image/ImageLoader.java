package com.garmetro.mylibrary.image;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.garmetro.mylibrary.file.BitmapSaver;
import com.garmetro.mylibrary.config.AppConstants;
import com.garmetro.mylibrary.image.transform.DefaultTransform;
import com.garmetro.mylibrary.image.transform.FitTransformation;
import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.network.Callback2;
import com.garmetro.mylibrary.util.CryptoUtils;
import com.garmetro.mylibrary.util.RxUtils;
import com.garmetro.mylibrary.util.StringUtils;
import com.garmetro.mylibrary.utils.Utils;
import com.garmetro.mylibrary.widget.CenterToast;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import rx.Observable;
import rx.Subscriber;

/**
 * <p>
 * 描述：通用图片加载类，用于从url中加载图片并显示
 */

public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (!StringUtils.isEmpty(url)) {
            if (url.startsWith("file://")) {
                url = url.substring(7);
                AppLogger.logInfo("load image " + url);
                Picasso.with(context).load(new File(url)).transform(new DefaultTransform()).into(imageView);
            } else {
                Picasso.with(context).load(url).transform(new DefaultTransform()).into(imageView);
            }
        }
    }

    /**
     * An empty URL sets resId on the view without a request. Otherwise resId serves as both the
     * placeholder and the error image.
     */
    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int resId) {
        if (!StringUtils.isEmpty(url)) {
            Picasso.with(context).load(url).transform(new DefaultTransform()).placeholder(resId).error(resId).into(imageView);
        } else {
            imageView.setImageResource(resId);
        }

    }

    public static Bitmap loadBitmap(Context context, String url) {
        Bitmap bitmap = null;
        try {
            bitmap = Picasso.with(context).load(url).config(Bitmap.Config.RGB_565).transform(new FitTransformation()).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap loadBitmapResized(Context context, String url, int resizeWidth, int resizeHeight) {
        Bitmap bitmap = null;
        try {
            RequestCreator creator = Picasso.with(context).load(url);
            // Negative sizes become 0. When both sizes are 0, no resize is set and the image keeps
            // its decoded size; for example, (-5, 0) becomes (0, 0).
            if (resizeWidth < 0) {
                resizeWidth = 0;
            }
            if (resizeHeight < 0) {
                resizeHeight = 0;
            }
            if (resizeWidth != 0 || resizeHeight != 0) {
                // onlyScaleDown keeps Picasso from enlarging an image smaller than the requested
                // size.
                creator.resize(resizeWidth, resizeHeight).onlyScaleDown();
            }
            bitmap = creator.config(Bitmap.Config.RGB_565).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * uri is an asset path opened through AssetManager. The result is null when the path is empty
     * or decoding fails; otherwise it is a bitmap scaled to targetHeight and limited by the screen
     * width.
     */
    public static Bitmap loadScaledAssetBitmap(Context context, String uri, float targetHeight, float sideMargin) {
        Bitmap bitmap = null;
        if (!StringUtils.isEmpty(uri)) {
            AssetManager am = context.getResources().getAssets();
            InputStream inputStream = null;
            try {
                inputStream = am.open(uri);
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                // The retry happens only when the asset was opened; inSampleSize 2 decodes half
                // the width and half the height.
                if (inputStream != null) {
                    BitmapFactory.Options optionsLow = new BitmapFactory.Options();
                    optionsLow.inSampleSize = 2;
                    // The failed decode has read part of the stream, so the asset is opened again.
                    Utils.closeStream(inputStream);
                    try {
                        inputStream = am.open(uri);
                        bitmap = BitmapFactory.decodeStream(inputStream, null, optionsLow);
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                }
            } finally {
                // This closes whichever stream is current, including the one reopened for the
                // low-resolution retry.
                Utils.closeStream(inputStream);
            }
        }
        Bitmap newBitmap = null;
        if (bitmap != null) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            double whRatio = w / (double) h;
            // The target width is targetHeight times width/height, capped at screenWidth minus
            // both side margins. Example: 200x100 gives a ratio of 2, and with targetHeight 300
            // that is 600. With screenWidth 720 and sideMargin 20 the cap is 680, so 600 stays
            // and the scale is 3.
            int newWidth = (int) (targetHeight * whRatio);
            float margin = 2.0f * sideMargin;
            if (newWidth > AppConstants.screenWidth - margin) {
                newWidth = (int) (AppConstants.screenWidth - margin);
            }
            Matrix matrix = new Matrix();
            float scale = newWidth / (1.0f * w);
            matrix.postScale(scale, scale);
            try {
                // If the scaled copy runs out of memory, the unscaled decoded bitmap is returned
                // instead.
                newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                return bitmap;
            }
            // createBitmap can return the source itself when nothing changes, so the source is
            // recycled only when it differs from the result.
            if (newBitmap != bitmap) {
                bitmap.recycle();
            }
        }
        return newBitmap;
    }

    /**
     * When both sizes are 0, fit() sizes the image to the ImageView's measured bounds. Otherwise
     * resize plus centerCrop fills the given box and crops the overflow. A placeHolder of 0 means
     * none is set, and with an empty URL it leaves the view unchanged.
     */
    public static void loadImageFit(Context context, String url, ImageView imageView, int resizeWidth, int resizeHeight, int placeHolder) {
        if (!StringUtils.isEmpty(url)) {
            RequestCreator creator;
            Picasso picasso = Picasso.with(context);
            if (url.startsWith("file://")) {
                url = url.substring(7);
                creator = picasso.load(new File(url));
            } else {
                creator = picasso.load(url);
            }
            creator.config(Bitmap.Config.RGB_565);
            if (resizeWidth < 0) {
                resizeWidth = 0;
            }
            if (resizeHeight < 0) {
                resizeHeight = 0;
            }
            if (resizeWidth == 0 && resizeHeight == 0) {
                creator.fit();
            } else {
                creator.resize(resizeWidth, resizeHeight).onlyScaleDown();
                creator.centerCrop();
            }
            if (placeHolder != 0) {
                creator.placeholder(placeHolder).error(placeHolder);
            }
            creator.into(imageView);
        } else if (placeHolder != 0) {
            imageView.setImageResource(placeHolder);
        }
    }

    /**
     * Passing zero sizes selects fit() with center crop, and a placeholder of 0 sets none.
     */
    public static void loadCroppedImage(Context context, String url, ImageView imageView) {
        loadCroppedImageResized(context, url, imageView, 0, 0, 0);
    }

    /**
     * Picasso's centerCrop needs a target size, and both branches supply one, either fit() or
     * resize(). DefaultTransform runs after the crop.
     */
    public static void loadCroppedImageResized(Context context, String url, ImageView imageView, int resizeWidth, int resizeHeight, int placeHolder) {
        if (!StringUtils.isEmpty(url)) {
            RequestCreator creator;
            Picasso picasso = Picasso.with(context);
            if (url.startsWith("file://")) {
                url = url.substring(7);
                creator = picasso.load(new File(url));
            } else {
                creator = picasso.load(url);
            }
            creator.centerCrop();
            if (resizeWidth < 0) {
                resizeWidth = 0;
            }
            if (resizeHeight < 0) {
                resizeHeight = 0;
            }
            if (resizeWidth == 0 && resizeHeight == 0) {
                creator.fit();
            } else {
                creator.resize(resizeWidth, resizeHeight).onlyScaleDown();
                creator.centerCrop();
            }
            creator.transform(new DefaultTransform());
            if (placeHolder != 0) {
                creator.placeholder(placeHolder).error(placeHolder);
            }
            creator.into(imageView);
        } else if (placeHolder != 0) {
            imageView.setImageResource(placeHolder);
        }
    }

    /**
     * A null drawable means no placeholder or error image is set.
     */
    public static void loadImageWithCallback(Context context, String url, ImageView imageView, int resizeWidth, int resizeHeight, Callback callback) {
        loadImageWithDrawableCallback(context, url, imageView, resizeWidth, resizeHeight, null, callback);
    }

    public static void loadImageWithDrawableCallback(Context context, String url, ImageView imageView, int resizeWidth, int resizeHeight, Drawable drawable, Callback callback) {
        if (!StringUtils.isEmpty(url)) {
            RequestCreator creator;
            Picasso picasso = Picasso.with(context);
            if (url.startsWith("file:///android_asset/")) {
                creator = picasso.load(url);
            } else if (url.startsWith("file://")) {
                url = url.substring(7);
                creator = picasso.load(new File(url));
            } else {
                creator = picasso.load(url);
            }
            creator.config(Bitmap.Config.RGB_565);
            if (drawable != null) {
                creator.placeholder(drawable).error(drawable);
            }
            if (resizeWidth < 0) {
                resizeWidth = 0;
            }
            if (resizeHeight < 0) {
                resizeHeight = 0;
            }
            if (resizeWidth == 0 && resizeHeight == 0) {
                creator.fit();
            } else {
                creator.resize(resizeWidth, resizeHeight).onlyScaleDown();
            }
            // Picasso reports to the callback through onSuccess or onError once the request
            // finishes. An empty URL produces no request and no callback.
            creator.into(imageView, callback);
        }
    }

    public static void loadImageResource(Context context, int resId, ImageView imageView) {
        Picasso.with(context).load(resId).into(imageView);
    }

    /**
     * The error resource also acts as the placeholder, and an empty URL shows it directly.
     */
    public static void loadImageWithError(Context context, String url, ImageView imageView, int error) {
        if (!StringUtils.isEmpty(url)) {
            if (url.startsWith("file://")) {
                url = url.substring(7);
                AppLogger.logInfo("load image " + url);
                Picasso.with(context).load(new File(url)).config(Bitmap.Config.RGB_565).error(error).placeholder(error).into(imageView);
            } else {
                Picasso.with(context).load(url).config(Bitmap.Config.RGB_565).error(error).placeholder(error).into(imageView);
            }
        } else {
            imageView.setImageResource(error);
        }
    }

    /**
     * A null target or empty URL makes no request.
     */
    public static void loadImageTarget(Context context, String url, Target target) {
        if (!StringUtils.isEmpty(url) && target != null) {
            RequestCreator creator;
            Picasso picasso = Picasso.with(context);
            if (url.startsWith("file:///android_asset/")) {
                creator = picasso.load(url);
            } else if (url.startsWith("file://")) {
                url = url.substring(7);
                creator = picasso.load(new File(url));
            } else {
                creator = picasso.load(url);
            }
            // Skipping the memory cache means each call decodes a fresh bitmap for the target.
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            // Picasso keeps a target only weakly; as the request's tag it is held until the
            // image arrives, so a garbage collection meanwhile can't drop the callback.
            creator.config(Bitmap.Config.RGB_565).tag(target).into(target);
        }
    }

    /**
     * 压缩图片
     *
     * @param size   byte
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int size) {
        // The input bitmap is not recycled here. The returned bitmap is decoded from the final PNG
        // bytes, so it is a separate object from the scaled intermediates.
        Bitmap newBitmap = null;
        //当前输入的bitmap为null的时候，直接输出null
        if (bitmap == null) {
            return null;
        }
        //压缩的目标值为小于等于0的时候直接输出null
        if (size <= 0) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 循环压缩，如果压缩后图片的大小大于设置的大小，那么就继续循环
        // 定义每次循环压缩的比例
        float cutRatio = 1;
        // 将原始图像的大小压缩到接近目标值
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // For example, a 400000-byte PNG with a size of 100000 gives 0.25, and its square root 0.5
        // halves each side, which leaves about a quarter of the pixels. If the encoded size is
        // already under the budget, the ratio is above 1 and this first pass enlarges the image.
        cutRatio = (float) size / (float) baos.toByteArray().length;
        //从原始图像压缩到接近目标值的大小的时候，分别对宽和高进行缩放，缩放比例为cutRatio的平方根
        cutRatio = (float) Math.sqrt(cutRatio);
        //使用cutRatio来控制图像的宽和高的压缩
        Matrix matrix = new Matrix();
        matrix.setScale(cutRatio, cutRatio);
        newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        //最终的压缩并不是通过修改压缩的百分比来进行的，而是循环不断的使用上次迭代的bitmap
        //缩小10%继续迭代
        cutRatio = 0.9f;
        //通过对保存图片字节数组大小的判断，来决定是否需要进行多次循环压缩
        baos.reset();
        newBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        //压缩
        while (baos.toByteArray().length > size) {
            // setScale replaces the matrix's earlier scale, so each pass scales the previous
            // result by 0.9 and cuts the pixel count by about 19%.
            matrix.setScale(cutRatio, cutRatio);
            newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true);
            //从新压缩输出
            baos.reset();
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        // decodeStream reads the last encoding, the first one no larger than size.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
    }

    /**
     * 保存网络图片到相册中
     */
    public static void saveImage(final Context context, final String url) {
        if (!StringUtils.isEmpty(url)) {
            // The file name is the MD5 of the URL plus ".png", so the same URL always maps to the
            // same file. An existing file is treated as already saved, and nothing is downloaded.
            String fileName = CryptoUtils.md5(url);
            fileName += ".png";
            final String fileFullName = AppConstants.filePath + fileName;
            File fileImage = new File(fileFullName);
            if (fileImage.exists()) {
                //本地存在图片，显示请求的toast
                CenterToast.getInstance(context).showText("已保存图片到相册");
            } else {
                // The anonymous Target survives until the image arrives because loadImageTarget
                // also sets it as the request tag.
                loadImageTarget(context, url, new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (bitmap == null) return;
                        // This rebuilds the same path as fileFullName from the URL, because the
                        // callback runs later.
                        final String imageFileName = CryptoUtils.md5(url) + ".png";
                        final String filePath = AppConstants.filePath + imageFileName;
                        // The disk write happens inside the Observable. Success emits the toast
                        // text and then completes, while an IOException goes to onError.
                        Observable<String> saveTask = Observable.create(new Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                try {
                                    BitmapSaver.saveBitmap(bitmap, filePath);
                                    subscriber.onNext("已保存图片到相册");
                                    subscriber.onCompleted();
                                } catch (IOException e) {
                                    subscriber.onError(e);
                                }
                            }
                        });
                        Callback2<String> callback = new Callback2<String>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLogger.logError(e);
                                CenterToast.getInstance(context).showText("保存图片失败");
                            }

                            @Override
                            public void onNext(String o) {
                                CenterToast.getInstance(context).showText(o);
                                try {
                                    // insertImage adds the saved file to the system image store
                                    // under imageFileName. A missing file is only printed, and the
                                    // scan broadcast is still sent.
                                    MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, imageFileName, null);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // 最后通知图库更新
                                context.sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
                            }
                        };
                        // Subscribing starts the save task; its results reach the callback, which
                        // shows the toasts and publishes the file.
                        RxUtils.subscribeWithCallback(saveTask, callback);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        // A failed download shows the same failure toast as a failed write.
                        CenterToast.getInstance(context).showText("保存图片失败");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        }
    }

}
