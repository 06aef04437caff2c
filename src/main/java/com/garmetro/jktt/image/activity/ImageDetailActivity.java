/*
 * Shows one image full screen with pinch zoom, using a bundled or stored copy as a placeholder
 * while the network version at "photo_url" loads. onCreate reads both extras and wires the views.
 * initData then resolves the placeholder from "default_image" and starts the load, whose callback
 * refreshes the zoom attacher. A tap closes the screen. A long press opens a one-entry menu that
 * downloads the same URL to local storage, adds it to the media store and asks the media scanner
 * to index it. The hasLocalImage flag is set once in initData and decides whether the progress bar
 * and the failure toast appear.
 */
package com.garmetro.jktt.image.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.widget.ListDialog;
import com.garmetro.mylibrary.BaseApplication;
import com.garmetro.mylibrary.file.BitmapSaver;
import com.garmetro.mylibrary.image.ImageLoader;
import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.network.Callback2;
import com.garmetro.mylibrary.util.CryptoUtils;
import com.garmetro.mylibrary.util.RxUtils;
import com.garmetro.mylibrary.util.StringUtils;
import com.garmetro.mylibrary.widget.CenterToast;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailActivity extends BaseActivity {
    private String defaultImage;
    private String imageUrl;
    private ProgressBar progressBar;
    private ListDialog listDialog;
    private ImageView photoView;
    private PhotoViewAttacher photoAttacher;
    /**
     * True whenever "default_image" is non-empty, even if no placeholder file is found; in that
     * case the spinner and the error toast are still suppressed.
     */
    private boolean hasLocalImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        // FLAG_FULLSCREEN hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // initViews must run first, because initListeners uses photoAttacher and initData uses
        // progressBar and photoView.
        initViews();
        initListeners();
        initData();
    }

    @Override
    protected void initViews() {
        imageUrl = getIntent().getStringExtra("photo_url");
        defaultImage = getIntent().getStringExtra("default_image");
        photoView = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        // The attacher adds zoom and pan gestures to the plain ImageView and owns the tap and
        // long-press listeners, so they are registered on it rather than on the view.
        photoAttacher = new PhotoViewAttacher(photoView);
    }

    @Override
    protected void initListeners() {
        photoAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
        photoAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The dialog is built on the first long press and reused on every later one.
                if (listDialog == null) {
                    List<String> items = new ArrayList<>();
                    items.add("保存图片");
                    listDialog = new ListDialog(context, items);
                    listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            saveImage(imageUrl);
                            listDialog.dismiss();
                        }
                    });
                }
                listDialog.show();
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        BitmapDrawable defaultDrawable = null;
        // Placeholder lookup order is the asset path under examImageDir, then the same name with a
        // .webp extension, then a plain file under filePath.
        if (!StringUtils.isEmpty(defaultImage)) {
            hasLocalImage = true;
            String localImageUrl = AppConfig.examImageDir + defaultImage;
            if (!BitmapSaver.fileExists(context, localImageUrl)) {
                // For example "q7.png" becomes "q7.webp"; a name containing neither ".jpg" nor
                // ".png" is left unchanged.
                String webpImage = defaultImage.replace(".jpg", ".webp").replace(".png", ".webp");
                localImageUrl = AppConfig.examImageDir + webpImage;
            }
            // The asset is scaled using the exam image height and margin dimensions; a null result
            // sends control to the file fallback below.
            Bitmap bitmap = ImageLoader.loadScaledAssetBitmap(context, localImageUrl, BaseApplication
                    .getInstance().getResources()
                    .getDimension(R.dimen.exam_image_height), BaseApplication.getInstance()
                    .getResources().getDimension(R.dimen.exam_image_margin));
            if (bitmap != null) {
                defaultDrawable = new BitmapDrawable(getResources(), bitmap);
            } else {
                // This fallback uses filePath + "images/" with the original name, not the .webp
                // one.
                localImageUrl = AppConfig.filePath + "images/" + defaultImage;
                File localImageFile = new File(localImageUrl);
                if (localImageFile.exists()) {
                    // This BitmapDrawable constructor decodes the file at the given path.
                    defaultDrawable = new BitmapDrawable(getResources(), localImageUrl);
                }
            }
        }
        // Only a screen with no local image name shows the spinner, since otherwise the
        // placeholder already fills the view.
        if (!hasLocalImage) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // Width is the screen width and height is 0; defaultDrawable is null when nothing local
        // was found.
        ImageLoader.loadImageWithDrawableCallback(context, imageUrl, photoView, AppConfig.screenWidth, 0,
                defaultDrawable, new Callback() {
                    @Override
                    public void onSuccess() {
                        AppLogger.logInfo("loadImage " + imageUrl + " success.");
                        if (!hasLocalImage) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // The attacher recalculates its matrix for the new drawable, so zoom
                        // bounds match the loaded image's size.
                        photoAttacher.update();
                    }

                    @Override
                    public void onError() {
                        // With a local image the placeholder stays on screen and no toast is
                        // shown.
                        AppLogger.logDebug("loadImage " + imageUrl + " failed.");
                        if (!hasLocalImage) {
                            progressBar.setVisibility(View.GONE);
                            CenterToast.getInstance(context).showText("图片无法显示");
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The file name is the MD5 of the URL plus ".png" inside filePath, so one URL always maps to
     * one file, and a second save only reports the existing path without downloading. An empty URL
     * does nothing.
     */
    private void saveImage(final String imageUrl) {
        if (!StringUtils.isEmpty(imageUrl)) {
            final String imageName = CryptoUtils.md5(imageUrl) + ".png";
            final String imagePath = AppConfig.filePath + imageName;
            if (new File(imagePath).exists()) {
                CenterToast.getInstance(context).showText("保存图片：" + imagePath);
            } else {
                // Picasso delivers the decoded bitmap to this Target, or calls onBitmapFailed.
                ImageLoader.loadImageTarget(context, imageUrl, new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (bitmap != null) {
                            // The write runs inside an Observable handed to RxUtils; success emits
                            // the path message and an IOException goes to onError.
                            RxUtils.subscribeWithCallback(Observable.create(new Observable.OnSubscribe<String>() {
                                @Override
                                public void call(Subscriber<? super String> subscriber) {
                                    try {
                                        BitmapSaver.saveBitmap(bitmap, imagePath);
                                        subscriber.onNext("保存图片：" + imagePath);
                                        subscriber.onCompleted();
                                    } catch (IOException e) {
                                        subscriber.onError(e);
                                    }
                                }
                            }), new Callback2<String>() {
                                @Override
                                public void onError(Throwable e) {
                                    AppLogger.logError(e);
                                    CenterToast.getInstance(context).showText("保存图片失败");
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onNext(String data) {
                                    CenterToast.getInstance(context).showText(data);
                                    try {
                                        // Registers a copy in the device gallery; a missing file
                                        // is only printed.
                                        MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                                imagePath, imageName, null);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                    Uri.parse("file://" + imagePath)));
                                }
                            });
                        }
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                        CenterToast.getInstance(context).showText("保存图片失败");
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            }
        }
    }

    @Override
    public void finish() {
        // Every close, whether from a tap or the back key, goes through here and uses the fade
        // animations instead of the default transition.
        super.finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
