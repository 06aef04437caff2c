package com.garmetro.mylibrary.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garmetro.mylibrary.R;
import com.garmetro.mylibrary.common.BaseVariable;
import com.garmetro.mylibrary.file.FileHelper;
import com.garmetro.mylibrary.http.IHttpResponse;
import com.garmetro.mylibrary.image.transform.CircleTransform;
import com.garmetro.mylibrary.image.transform.HeadlinesPhotoTransform;
import com.garmetro.mylibrary.image.transform.ImageSizeTransform;
import com.garmetro.mylibrary.image.transform.RoundTransform;
import com.garmetro.mylibrary.log.RLog;
import com.garmetro.mylibrary.utils.AsyncUtils;
import com.garmetro.mylibrary.utils.SecretUtils;
import com.garmetro.mylibrary.utils.StringUtils;
import com.garmetro.mylibrary.utils.Utils;
import com.garmetro.mylibrary.widget.CustomToast;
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
 * All helpers are static, and the only shared state is the blur scale constant; the suppressed
 * lint check covers the plain int drawable ids passed through these methods.
 */
@SuppressWarnings("ResourceType")
public class ImageUtils {

    /**
     * Both sides are multiplied by this factor in blurBitmap, so a 1000x500 input is blurred and
     * returned at 400x200.
     */
    private static final float BITMAP_SCALE = 0.4f;

    /**
     * 加载联系头像
     *
     * @param context
     * @param uri
     * @param imageview
     */
    public static void loadPhoto(Context context, String uri, ImageView imageview) {
        // An empty or null uri loads nothing and leaves the view as it is.
        if (!StringUtils.isEmpty(uri)) {
            if (uri.startsWith("file://")) {
                String path = uri.substring(7);
                RLog.d("load image " + path);
                Picasso.with(context)
                        .load(new File(path))
                        .transform(new CircleTransform())
                        .into(imageview);

            } else {
                Picasso.with(context)
                        .load(uri)
                        .transform(new CircleTransform())
                        .into(imageview);
            }

        }
    }

    /**
     * The same drawable serves as placeholder while loading and as error image; with an empty uri
     * it is set at once, so the view never keeps a previous image.
     */
    public static void loadPhoto(Context context, String uri, ImageView imageview, int errorImageId) {
        if (!StringUtils.isEmpty(uri)) {

            Picasso.with(context)
                    .load(uri)
                    .transform(new CircleTransform())
                    .placeholder(errorImageId)
                    .error(errorImageId)
                    .into(imageview);

        } else {
            imageview.setImageResource(errorImageId);
        }

    }

    /**
     * 加载联系头像
     *
     * @param context
     * @param resourceId
     * @param imageView
     */
    public static void loadPhoto(Context context, int resourceId, ImageView imageView) {

        // Loading the drawable id through Picasso lets the same circle crop apply to local
        // resources.
        Picasso.with(context)
                .load(resourceId)
                .transform(new CircleTransform())
                .into(imageView);
    }

    /**
     * Picasso's get() loads synchronously and refuses to run on the main thread, so callers must
     * use a background thread; an IOException is printed and gives null.
     */
    public static Bitmap getBitmap(Context context, File file) {
        try {
            return Picasso.with(context).load(file).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Resizes to exactly width by height; unlike the url version, the sizes are not clamped or
     * limited to scaling down.
     */
    public static Bitmap getBitmap(Context context, File file, int width, int height) {
        try {
            return Picasso.with(context).load(file).resize(width, height).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * RGB_565 drops alpha and uses two bytes per pixel, and the two memory policies keep the
     * result out of Picasso's memory cache both for reading and writing.
     */
    public static Bitmap getBitmap(Context context, String url) {
        try {
            return Picasso.with(context)
                    .load(url)
                    .config(Bitmap.Config.RGB_565)
                    .transform(new HeadlinesPhotoTransform())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getBitmap(Context context, String url, int width, int height) {
        try {
            RequestCreator creator = Picasso.with(context)
                    .load(url);
            // Picasso rejects negative sizes, so they are clamped to 0 first.
            if (width < 0) {
                width = 0;
            }
            if (height < 0) {
                height = 0;
            }
            // With only one side non-zero, Picasso derives the other from the aspect ratio;
            // onlyScaleDown leaves images already smaller than the target at their size.
            if (width != 0 || height != 0) {
                creator.resize(width, height).onlyScaleDown();
            }
            return creator.config(Bitmap.Config.RGB_565)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .get();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 加载assets中的图片
     *
     * @param context
     * @param url
     * @param imageview
     */
    public static void loadAssetsImage(Context context, String url, ImageView imageview) {
        // The asset-relative name is prefixed with the asset URI scheme that Picasso reads from
        // the APK's assets; an empty name loads nothing.
        if (!StringUtils.isEmpty(url)) {
            Picasso.with(context)
                    .load("file:///android_asset/" + url)
                    .transform(new ImageSizeTransform())
                    .config(Bitmap.Config.RGB_565)
                    .into(imageview);
        }
    }

    /**
     * 普通加载图片
     *
     * @param context
     * @param path
     * @return
     */
    public static Bitmap getAssetsImageforCommon(Context context, String path) {
        // Decodes the asset at full size with no scaling; an empty path or an IOException gives
        // null, and the stream is closed in every case.
        Bitmap img = null;
        if (!StringUtils.isEmpty(path)) {
            AssetManager am = context.getResources().getAssets();
            InputStream is = null;
            try {
                is = am.open(path);
                img = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Utils.closeStream(is);
            }
        }
        return img;
    }

    /**
     * 按比例缩放assets中的图片
     *
     * @param context
     * @param path
     * @param ratio
     * @param padding
     * @return
     */
    public static Bitmap getAssetsImage(Context context, String path, float ratio, float padding) {
        // The decoded image is scaled to a width of ratio times its aspect ratio, capped at the
        // screen width minus padding on both sides.
        Bitmap img = null;
        if (!StringUtils.isEmpty(path)) {
            AssetManager am = context.getResources().getAssets();
            InputStream is = null;
            try {
                is = am.open(path);
                img = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError error) {
                // After an OutOfMemoryError the asset is decoded once more with inSampleSize 2,
                // which halves each side and quarters the pixel count.
                int scaleSize = 1;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = scaleSize * 2;
                if (is != null) {
                    // The failed decode has read part of the stream, so the asset is opened again.
                    Utils.closeStream(is);
                    try {
                        is = am.open(path);
                        img = BitmapFactory.decodeStream(is, null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                Utils.closeStream(is);
            }
        }


        if (img != null) {
            int width = img.getWidth();
            int height = img.getHeight();
            // Example: ratio 300 with a 600x400 image gives 300 * 1.5 = 450, so scale is 450 / 600
            // = 0.75 and the result is 450x300, unless the screen width minus twice the padding is
            // smaller.
            double picRatio = ratio * (1.0 * width / height);
            int scaleWidth = (int) picRatio;
            if (scaleWidth > BaseVariable.WIDTH - padding * 2) {
                scaleWidth = (int) (BaseVariable.WIDTH - padding * 2);
            }

            // 计算缩放比例
            float scale = scaleWidth / (width * 1.0f);
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // 得到新的图片
            Bitmap newBm = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
            // createBitmap may hand back the source itself when nothing changes, so the source is
            // recycled only when a new bitmap was made, keeping the returned one usable.
            if (newBm != img) {
                img.recycle();
            }
            return newBm;
        }

        return null;
    }

    public static void loadImage(Context context, String uri, ImageView imageview) {
        if (!StringUtils.isEmpty(uri)) {
            if (uri.startsWith("file://")) {
                String path = uri.substring(7);
                RLog.d("load image " + path);
                Picasso.with(context)
                        .load(new File(path))
                        .into(imageview);
            } else {
                Picasso.with(context)
                        .load(uri)
                        .into(imageview);
            }
        }
    }

    public static void loadImageFit(Context context, String uri, ImageView imageview) {
        // Zero sizes and a zero drawable id mean fit to the view with no placeholder.
        loadImageFit(context, uri, imageview, 0, 0, 0);
    }

    public static void loadImageFit(Context context, String uri, ImageView imageview, int width, int height) {
        loadImageFit(context, uri, imageview, width, height, 0);
    }

    /**
     * Builds one request step by step: source from the uri, RGB_565 config, then sizing, then
     * placeholder, and finally into the view.
     */
    public static void loadImageFit(Context context, String uri, ImageView imageview, int width, int height, int defultId) {
        if (!StringUtils.isEmpty(uri)) {
            Picasso picasso = Picasso.with(context);
            RequestCreator creator;
            if (uri.startsWith("file://")) {
                String path = uri.substring(7);
                creator = picasso.load(new File(path));
            } else {
                creator = picasso.load(uri);
            }
            creator.config(Bitmap.Config.RGB_565);
            if (width < 0) {
                width = 0;
            }
            if (height < 0) {
                height = 0;
            }
            // fit() waits until the view is measured and sizes to its bounds; Picasso does not
            // allow fit together with resize, so only one branch applies.
            if (width == 0 && height == 0) {
                creator.fit();
            } else {
                // Example: 300x0 resizes to width 300 with height from the aspect ratio;
                // centerCrop only matters when both sides are set.
                creator.resize(width, height).onlyScaleDown();
                creator.centerCrop();
            }
            // A drawable id of 0 means no placeholder or error image.
            if (defultId != 0) {
                creator.placeholder(defultId).error(defultId);
            }
            creator.into(imageview);
        } else {
            // With an empty uri and no default, the view keeps whatever it showed before.
            if (defultId != 0) {
                imageview.setImageResource(defultId);
            }
        }
    }


    public static void loadPhotoFit(Context context, String uri, ImageView imageview) {
        loadPhotoFit(context, uri, imageview, 0, 0, 0);
    }

    public static void loadPhotoFit(Context context, String uri, ImageView imageview, int width, int height) {
        loadPhotoFit(context, uri, imageview, width, height, 0);
    }

    /**
     * Same sizing as loadImageFit, but the image is center-cropped and then cut into a circle, and
     * it keeps Picasso's default bitmap config.
     */
    public static void loadPhotoFit(Context context, String uri, ImageView imageview, int width, int height, int defultId) {
        if (!StringUtils.isEmpty(uri)) {
            Picasso picasso = Picasso.with(context);
            RequestCreator creator;
            if (uri.startsWith("file://")) {
                String path = uri.substring(7);
                creator = picasso.load(new File(path));
            } else {
                creator = picasso.load(uri);
            }
            creator.centerCrop();
            if (width < 0) {
                width = 0;
            }
            if (height < 0) {
                height = 0;
            }
            if (width == 0 && height == 0) {
                creator.fit();
            } else {
                creator.resize(width, height).onlyScaleDown();
                creator.centerCrop();
            }
            // Transforms run after resizing and cropping, so the circle is cut from the
            // already-sized square area.
            creator.transform(new CircleTransform());
            if (defultId != 0) {
                creator.placeholder(defultId).error(defultId);
            }
            creator.into(imageview);
        } else {
            if (defultId != 0) {
                imageview.setImageResource(defultId);
            }
        }
    }


    /**
     * If the uri is empty, no request starts and the callback is never called.
     */
    public static void loadImage(Context context, String uri, ImageView imageview, Callback callback) {
        if (!StringUtils.isEmpty(uri)) {
            if (uri.startsWith("file://")) {
                String path = uri.substring(7);
                RLog.d("load image " + path);
                Picasso.with(context)
                        .load(new File(path))
                        .into(imageview, callback);
            } else {
                Picasso.with(context)
                        .load(uri)
                        .into(imageview, callback);
            }
        }
    }

    public static void loadImage(Context context, String uri, ImageView imageview, int width, int height, Callback callback) {
        loadImage(context, uri, imageview, width, height, null, callback);
    }

    public static void loadImage(Context context, String uri, ImageView imageview, int width, int height, Drawable drawable, Callback callback) {
        if (!StringUtils.isEmpty(uri)) {
            Picasso picasso = Picasso.with(context);
            RequestCreator creator;
            if(uri.startsWith("file:///android_asset/")) {
                creator = picasso.load(uri);
            }else if (uri.startsWith("file://")) {
                String path = uri.substring(7);
                creator = picasso.load(new File(path));
            } else {
                creator = picasso.load(uri);
            }
            creator.config(Bitmap.Config.RGB_565);
            // A null drawable leaves the request without placeholder or error image.
            if(drawable!=null){
                creator.placeholder(drawable).error(drawable);
            }

            if (width < 0) {
                width = 0;
            }
            if (height < 0) {
                height = 0;
            }
            // Both sizes zero means fit to the view; otherwise resize with onlyScaleDown, and no
            // crop mode is set.
            if (width == 0 && height == 0) {
                creator.fit();
            } else {
                creator.resize(width, height).onlyScaleDown();
            }
            creator.into(imageview, callback);
        }
    }

    /**
     * The int is a drawable resource id, not a URI.
     */
    public static void loadImage(Context context, int uri, ImageView imageview) {
        Picasso.with(context)
                .load(uri)
                .into(imageview);
    }


    public static void loadImage(Context context, File file, ImageView imageview) {
        loadImage(context,file,imageview,null);
    }

    /**
     * A null callback uses the plain into(), so callers can omit it.
     */
    public static void loadImage(Context context, File file, ImageView imageview, Callback callback) {
        if (null!=callback) {
            Picasso.with(context)
                    .load(file)
                    .into(imageview, callback);
        }else{
            Picasso.with(context)
                    .load(file)
                    .into(imageview);
        }
    }

    /**
     * The bitmap becomes the view's background instead of an ImageView source, loaded through the
     * memory-cache-free Target loader.
     */
    public static void loadImageBackground(Context context, String url, final View view) {
        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                if (bitmap != null) {
                    // setBackground exists from API 16; older devices use the earlier
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(new BitmapDrawable(bitmap));
                    } else {
                        view.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                }
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                RLog.e("loadImageBackground error:" + url);
            }
        };
        // The view's tag holds the anonymous Target strongly for as long as the tag is kept; a
        // later setTag on the same view replaces it.
        view.setTag(target);
        loadImage(context, url, target);
    }

    /**
     * File variant of the background loader; loadImage(File, Target) does nothing for a missing
     * file and caps the image at the screen size.
     */
    public static void loadImageBackground(Context context, File file, final View view) {
        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                if (bitmap != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        view.setBackground(new BitmapDrawable(bitmap));
                    } else {
                        view.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }

                }
            }

            @Override
            public void onBitmapFailed(Drawable drawable) {
                RLog.e("loadImageBackground error:" + file.getName());
            }
        };
        view.setTag(target);
        loadImage(context, file, target);
    }


    /**
     * onError is both placeholder and error image, and is also set directly when the uri is empty.
     */
    public static void loadImage(Context context, String uri, ImageView imageview, int onError) {
        if (!StringUtils.isEmpty(uri)) {
            if (uri.startsWith("file://")) {
                String path = uri.substring(7);
                RLog.d("load image " + path);
                Picasso.with(context)
                        .load(new File(path))
                        .config(Bitmap.Config.RGB_565)
                        .error(onError)
                        .placeholder(onError)
                        .into(imageview);
            } else {
                Picasso.with(context)
                        .load(uri)
                        .config(Bitmap.Config.RGB_565)
                        .error(onError)
                        .placeholder(onError)
                        .into(imageview);
            }
        } else {
            imageview.setImageResource(onError);
        }
    }


    /**
     * Picasso rejects fit() with a Target, so the image arrives at full decoded size; the caller
     * must keep the Target referenced, because Picasso holds targets only weakly.
     */
    public static void loadImageFit(Context context, String uri, final Target target) {
        if (!StringUtils.isEmpty(uri) && target != null) {
            Picasso picasso = Picasso.with(context);
            RequestCreator creator;

            if (uri.startsWith("file://")) {
                String path = uri.substring(7);
                creator = picasso.load(new File(path));
            } else {
                creator = picasso.load(uri);
            }

            // Unlike loadImage(String, Target), this request may be served from and stored in the
            // memory cache.
            creator.config(Bitmap.Config.RGB_565).into(target);
        }
    }

    /**
     * A null file or Target starts no request; otherwise same as the string variant, with the
     * memory cache in use.
     */
    public static void loadImageFit(Context context, File file, final Target target) {
        if (file != null && target != null) {
            Picasso picasso = Picasso.with(context);
            picasso.load(file)
                    .config(Bitmap.Config.RGB_565)
                    .into(target);
        }
    }

    /**
     * Routing matches the drawable loader, including asset URIs kept as strings, but the bitmap
     * bypasses the memory cache.
     */
    public static void loadImage(Context context, String uri, final Target target) {
        if (!StringUtils.isEmpty(uri) && target != null) {
            Picasso picasso = Picasso.with(context);
            RequestCreator creator;
            if(uri.startsWith("file:///android_asset/")){
                creator = picasso.load(uri);
            }else if (uri.startsWith("file://")) {
                String path = uri.substring(7);
                creator = picasso.load(new File(path));
            } else {
                creator = picasso.load(uri);
            }

            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            // Picasso keeps a target only weakly; as the request's tag it is held until the
            // image arrives, so a garbage collection meanwhile can't drop the callback.
            creator.config(Bitmap.Config.RGB_565).tag(target).into(target);
        }
    }

    public static void loadImage(Context context, File file, final Target target) {
        // A missing file starts no request, so the Target gets no callback at all.
        if (null != file && file.exists() && target != null) {
            RequestCreator creator = Picasso.with(context)
                    .load(file);
            // Capped to the screen size, keeping its aspect, and never enlarged.
            creator.resize(BaseVariable.WIDTH, BaseVariable.HEIGHT).centerInside().onlyScaleDown();
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            creator.into(target);
        }
    }


    /**
     * 单图显示的尺寸
     *
     * @param picWidth
     * @param picHeight
     * @return
     */
    private static int[] getSingleImageSize(int picWidth, int picHeight) {
        // Picks a display size for a lone image from screen-width fractions: squares clamp their
        // side, and other shapes clamp height first and then width.
        int imgWidth;
        int imgHeight;
        int maxWidth, minWidth, minHeight, maxHeight;
        // Square images clamp their side between 22% and 48% of the screen width, and imgHeight
        // then equals imgWidth.
        if (picWidth == picHeight) {
            maxWidth = maxHeight = (int) (BaseVariable.WIDTH * 0.48f);
            minWidth = minHeight = (int) (BaseVariable.WIDTH * 0.22f);
            if (picWidth < minWidth) {
                imgWidth = minWidth;
            } else if (picWidth > maxWidth) {
                imgWidth = maxWidth;
            } else {
                imgWidth = picWidth;
            }
            imgHeight = (int) (imgWidth / (picWidth * 1.0f) * picHeight);
        } else {
            // Landscape images get 22% to 66% of the screen width across and 22% to 33% in height;
            // portrait images get 16% to 48% on both sides.
            if (picWidth > picHeight) {
                maxWidth = (int) (BaseVariable.WIDTH * 0.66f);
                maxHeight = (int) (BaseVariable.WIDTH * 0.33f);
                minWidth = (int) (BaseVariable.WIDTH * 0.22f);
                minHeight = (int) (BaseVariable.WIDTH * 0.22f);
            } else {
                maxWidth = maxHeight = (int) (BaseVariable.WIDTH * 0.48f);
                minWidth = minHeight = (int) (BaseVariable.WIDTH * 0.16f);
            }
            //按照身高压缩
            if (picHeight < minHeight) {
                imgHeight = minHeight;
            } else if (picHeight > maxHeight) {
                imgHeight = maxHeight;
            } else {
                imgHeight = picHeight;
            }
            // Example with screen width 1000: 800x400 is landscape, height clamps to 330, scale is
            // 0.825 and width is 660, giving 660x330; 300x900 gives height 480 and width 160.
            float scale = imgHeight / (picHeight * 1.0f);
            //按照压缩比压缩高度
            imgWidth = (int) (scale * picWidth);
            // The width clamp comes after scaling, so very wide or narrow images lose their aspect
            // ratio and are cropped later by loadImageFit.
            if (imgWidth < minWidth) {
                imgWidth = minWidth;
            } else if (imgWidth > maxWidth) {
                imgWidth = maxWidth;
            }
        }

        return new int[]{imgWidth, imgHeight};
    }

    /**
     * Rounds a width up to a multiple of 50, at least 100 and at most 500 (detail) or 900;
     * example: 123 gives 150, 80 gives 100 and 950 gives 900.
     */
    public static int getHandleWidth(int width, boolean isDetail) {
        int maxSize;
        if (isDetail) {
            maxSize = 500;
        } else {
            maxSize = 900;
        }
        if (width <= 100) {
            return 100;
        } else if (width >= maxSize) {
            return maxSize;
        } else {
            int mod = width % 50;
            if (mod == 0) {
                return width;
            } else {
                return width + (50 - mod);
            }
        }
    }


    /**
     * Known sizes get a computed box from getSingleImageSize; unknown or non-positive sizes fall
     * back to wrap_content and half the screen width.
     */
    public static void setSingleImageResource(Context context, ImageView imageView, String uri, int width, int height) {
        if (width > 0 && height > 0) {
            int[] imgSize = getSingleImageSize(width, height);
            // Layout params are set before the load, so fit or resize work against the computed
            // box rather than the previous size.
            setImageViewLayoutParams(imageView, imgSize[0], imgSize[1]);
            // The suffix carries the rounded width of the original picture, not the display width.
            uri += "@!s" + getHandleWidth(width, false);
            ImageUtils.loadImageFit(context, uri, imageView, imgSize[0], imgSize[1], R.drawable.ic_default_pic);
        } else {
            setImageViewLayoutParams(imageView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Height 0 keeps the aspect ratio at half the screen width.
            ImageUtils.loadImageFit(context, uri + "", imageView, BaseVariable.WIDTH / 2, 0, R.drawable.ic_default_pic);
        }
    }

    private static void setImageViewLayoutParams(ImageView imageView, int imgWidth, int imgHeight) {
        // The view must already have layout params, for example from being inflated inside a
        // parent, or this fails; the new values take effect at the next layout pass.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imgWidth;
        layoutParams.height = imgHeight;
    }

    public static void setMultiImageResource(Context context, ImageView imageView, String url) {
        // Grid images are squares of 22% of the screen width; example: width 1000 gives 220,
        // rounded by getHandleWidth(220, true) to 250 for the suffix.
        int imgw = (int) (BaseVariable.WIDTH * 0.22f);
        int imgh = imgw;

        setImageViewLayoutParams(imageView, imgw, imgh);
        String prompt = "@!sc" + getHandleWidth(imgw, true);
        ImageUtils.loadImageFit(context, url + prompt, imageView, imgw, imgh, R.drawable.ic_default_pic);
    }


    public static void invalidate(Context context, String uri) {
        if (!StringUtils.isEmpty(uri)) {
            if (uri.startsWith("file://")) {
                String path = uri.substring(7);
                Picasso.with(context).invalidate(new File(path));

            } else {
                Picasso.with(context).invalidate(uri);
            }
        }

    }

    /**
     * 根据比例压缩图片
     *
     * @param bitmap
     * @param maxsize
     * @return
     */
    public static Bitmap compressionImage(Bitmap bitmap, int maxsize) {
        // A null bitmap or a non-positive byte limit gives null without compressing.
        if (bitmap == null) return null;
        if (maxsize <= 0) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // PNG size grows roughly with pixel area, so each side scales by the square root; example:
        // 400000 bytes with a limit of 100000 gives scale 0.5. A PNG already below the limit gives
        // a scale above 1 and is enlarged.
        float scale = (float) Math.sqrt(maxsize / (float) baos.toByteArray().length);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        baos.reset();
        result.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Each pass shrinks both sides by 10% and re-encodes, until the PNG fits the limit.
        while (baos.toByteArray().length > maxsize) {
            matrix.setScale(0.9f, 0.9f);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            baos.reset();
            result.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }
        // The result is decoded again from the final PNG bytes, so the returned bitmap is a fresh
        // decode of that encoding.
        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(bais, null, null);
    }

    /**
     * 保存图片至相册
     *
     * @param context
     * @param url
     */
    public static void saveImage(final Context context, final String url) {
        if (!StringUtils.isEmpty(url)) {
            // The file name is the MD5 of the url, so the same url always maps to the same file in
            // BaseVariable.FILE_PATH.
            final String fileName = SecretUtils.MD5(url) + ".png";
            final String filePath = BaseVariable.FILE_PATH + fileName;
            // An existing file counts as already saved: the success toast shows and nothing is
            // downloaded or inserted again.
            if (new File(filePath).exists()) {
                CustomToast.getInstance(context).showToast("已保存图片到相册");
            } else {
                // This Target is kept alive by loadImage(String, Target), which sets it as the
                // request tag.
                ImageUtils.loadImage(context, url, new Target() {
                    @Override
                    public void onPrepareLoad(Drawable arg0) {

                    }

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom arg1) {
                        if (null != bitmap) {
                            // The write runs inside an Observable passed to
                            // AsyncUtils.subscribeAndObserve; success reaches onNext with the
                            // message, and an IOException reaches onError.
                            AsyncUtils.subscribeAndObserve(Observable.create(new Observable.OnSubscribe<String>() {
                                        @Override
                                        public void call(Subscriber<? super String> subscriber) {
                                            try {
                                                FileHelper.saveBitmap(bitmap, filePath);
                                                subscriber.onNext("已保存图片到相册");
                                                subscriber.onCompleted();
                                            } catch (IOException e) {
                                                subscriber.onError(e);
                                            }
                                        }
                                    })
                                    , new IHttpResponse<String>() {
                                        @Override
                                        public void onError(Throwable throwable) {
                                            RLog.e(throwable);
                                            CustomToast.getInstance(context).showToast("保存图片失败");
                                        }

                                        @Override
                                        public void onNext(String response) {
                                            CustomToast.getInstance(context).showToast(response);
                                            // 其次把文件插入到系统图库
                                            try {
                                                // Inserting into MediaStore adds a gallery copy; a
                                                // FileNotFoundException is only printed, and the
                                                // scan broadcast is still sent.
                                                MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, fileName, null);
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                            // 最后通知图库更新
                                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.parse("file://" + filePath)));

                                        }

                                        @Override
                                        public void onCompleted() {

                                        }
                                    });

                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable arg0) {
                        // A failed download shows the failure toast, and no file is written.
                        CustomToast.getInstance(context).showToast("保存图片失败");
                    }
                });
            }
        }
    }


    /**
     * defaultRes goes to RoundTransform only; the request has no placeholder or error image.
     */
    public static void loadRoundRectImage(Context context, String url, final ImageView imageView, int defaultRes) {
        Picasso.with(context)
                .load(url)
                .transform(new RoundTransform(defaultRes))
                .into(imageView);
    }



    /**
     * Same rounded-rectangle load for a drawable resource id.
     */
    public static void loadRoundRectImage(Context context, int resId, final ImageView imageView, int defaultRes) {
        Picasso.with(context)
                .load(resId)
                .transform(new RoundTransform(defaultRes))
                .into(imageView);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        // Before API 17, RenderScript's blur intrinsic is unavailable, so the input comes back
        // unblurred and at full size.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return bitmap;
        }else{
            // Scale the bitmap down before blurring and create the output bitmap from it
            Bitmap inBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * BITMAP_SCALE), Math.round(bitmap.getHeight() * BITMAP_SCALE), false);
            // The output starts as a bitmap built from the scaled input, so the blur result has
            // the reduced dimensions.
            Bitmap outBitmap = Bitmap.createBitmap(inBitmap);

            // Instantiate a new Renderscript
            RenderScript rs = RenderScript.create(context);

            // Create an Intrinsic Blur Script using the Renderscript
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            // Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            Allocation allIn = Allocation.createFromBitmap(rs, inBitmap);
            // Both Allocations wrap their bitmaps; copyTo afterwards writes the blurred pixels
            // back into outBitmap.
            Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);

            // Set the radius of the blur and apply the script
            blurScript.setRadius(radius);
            // ScriptIntrinsicBlur accepts radii above 0 up to 25; forEach then runs the blur from
            // allIn into allOut.
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);

            // Copy the final bitmap created by the out Allocation to the outBitmap
            allOut.copyTo(outBitmap);
            // The caller gets the smaller blurred bitmap, and the input bitmap is neither changed
            // nor recycled.
            return outBitmap;
        }
    }
}
