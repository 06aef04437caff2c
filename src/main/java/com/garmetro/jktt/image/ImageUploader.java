/*
 * Uploads local image files to the bucket under a "tmp/" prefix, and later copies or deletes those
 * temporary objects. uploadImages records each uploaded file as an ImgsBean with its name,
 * extension, byte size and pixel size, and hands the list to the callback. finalizeImages parses a
 * JSON list of ImgsBean and acts on each getN() name. Both run their work inside an Observable
 * passed to RxUtils.subscribeWithCallback and share the client from BosClientProvider. Upload and
 * failure counts are reported through GeneralApi, in some paths only when the appControl flag is
 * "Y".
 */
package com.garmetro.jktt.image;

import android.graphics.BitmapFactory;

import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.ObjectMetadata;
import com.google.gson.reflect.TypeToken;
import com.garmetro.jktt.community.bean.ImgsBean;
import com.garmetro.jktt.config.AppConstants;
import com.garmetro.jktt.http.GeneralApi;
import com.garmetro.jktt.http.bos.BosClientProvider;
import com.garmetro.jktt.util.CommonUtil;
import com.garmetro.jktt.util.FileUtil;
import com.garmetro.jktt.util.UploadPathBuilder;
import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.network.Callback2;
import com.garmetro.mylibrary.util.RxUtils;
import com.garmetro.mylibrary.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class ImageUploader {

    /**
     * Emits one list that may be shorter than oriPaths. Images without a known extension are
     * skipped, and after five consecutive client failures or failed second puts the rest are
     * dropped. Upload failures never raise onError.
     */
    public static void uploadImages(final String folder, final List<String> oriPaths, Callback2<List<ImgsBean>> callback) {
        // The work in call runs per subscription, one file at a time in list order.
        Observable<List<ImgsBean>> observable = Observable.create(new Observable.OnSubscribe<List<ImgsBean>>() {
            @Override
            public void call(Subscriber<? super List<ImgsBean>> subscriber) {
                BosClient client = BosClientProvider.getClient();
                List<ImgsBean> resultImgList = new ArrayList<>();
                // tryCount counts failures since the last successful image and is reset to 0 at
                // each success. The limit of five therefore applies to a run of consecutive
                // failures, not a total.
                int tryCount = 0;
                int i = 0;
                while (tryCount < 5 && i < oriPaths.size()) {
                    String imgPath = oriPaths.get(i);
                    File file = new File(imgPath);
                    String ext = FileUtil.getImageExtension(imgPath);
                    // A path with no image extension is skipped without counting as a failure.
                    if (StringUtils.isEmpty(ext)) {
                        i++;
                        continue;
                    }
                    String path = UploadPathBuilder.getUploadPath(folder, imgPath);
                    // Objects go under "tmp/" first; finalizeImages later copies or deletes them
                    // using that prefix.
                    String destName = "tmp/" + path;
                    try {
                        // new file contentType
                        ObjectMetadata metadata = new ObjectMetadata();
                        // An ext of "png" gives the content type "image/png".
                        metadata.setContentType("image/" + ext);
                        // Counted before the put, so this reports attempts, and only when the
                        // baidubos flag is set. The retry puts below call sendBosUpload directly,
                        // without that check.
                        reportBosUpload();
                        // upload file
                        client.putObject(BosClientProvider.bucket, destName, file, metadata);
                        AppLogger.logInfo("putObject destName:" + destName + " file:" + file.getAbsolutePath() + " file type:" + ext);
                    } catch (BceServiceException e) {
                        // A service error gets one immediate second put. Only a failed second put
                        // counts toward the five tries, and the loop attempts the same index again.
                        reportBosFailure();
                        try {
                            ObjectMetadata metadata = new ObjectMetadata();
                            metadata.setContentType("image/" + ext);
                            sendBosUpload();
                            client.putObject(BosClientProvider.bucket, destName, file, metadata);
                        } catch (Exception e1) {
                            reportBosFailure();
                            e1.printStackTrace();
                            tryCount++;
                            continue;
                        }
                        // Reached only when the second put succeeded: the first error is logged
                        // and the image is recorded as uploaded.
                        AppLogger.logError(e);
                    } catch (BceClientException e) {
                        // For a client error the code reaches tryCount++ and retries the same
                        // index whatever the second put does, so a file that just succeeded is put
                        // again. The 5-second pause runs only if that second put did not throw.
                        // For example, five client errors in a row end the loop, and the remaining
                        // paths are dropped.
                        reportBosFailure();
                        AppLogger.logError(e);
                        try {
                            ObjectMetadata metadata = new ObjectMetadata();
                            metadata.setContentType("image/" + ext);
                            sendBosUpload();
                            client.putObject(BosClientProvider.bucket, destName, file, metadata);
                            Thread.sleep(5000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        } catch (BceServiceException e1) {
                            reportBosFailure();
                        } catch (BceClientException e1) {
                            reportBosFailure();
                        }
                        // retry the same image
                        tryCount++;
                        AppLogger.logInfo("send post uploadImages reload " + destName);
                        continue;
                    }
                    // String.replace removes every "tmp/", not just the prefix: "tmp/a/tmp/b.jpg"
                    // becomes "a/b.jpg".
                    destName = destName.replace("tmp/", "");
                    AppLogger.logInfo("send post success " + destName);
                    ImgsBean img = new ImgsBean();
                    img.setN(destName);
                    img.setE(ext);
                    // Size in bytes as a decimal string; File.length returns 0 if the file cannot
                    // be read.
                    img.setS(file.length() + "");
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Reads only the image header for width and height, without decoding pixels. A
                    // file that cannot be decoded leaves both at -1.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imgPath, opts);
                    img.setH(opts.outHeight);
                    img.setW(opts.outWidth);
                    resultImgList.add(img);
                    tryCount = 0;
                    i++;
                }
                // Emits once even when every path was skipped or dropped, in which case the list
                // is empty.
                subscriber.onNext(resultImgList);
                subscriber.onCompleted();
            }
        });
        RxUtils.subscribeWithCallback(observable, callback);
    }

    // Only sends when the app control config enables baidubos
    private static void reportBosFailure() {
        // A missing appControl or data yields "", and a null flag makes equalsIgnoreCase return
        // false, so in neither case is anything sent.
        String baidubos = AppConstants.appControl != null && AppConstants.appControl.getData() != null
                ? AppConstants.appControl.getData().getBaidubos() : "";
        if ("Y".equalsIgnoreCase(baidubos)) {
            sendBosFailure();
        }
    }

    // Only sends when the app control config enables baidubos
    private static void reportBosUpload() {
        String baidubos = AppConstants.appControl != null && AppConstants.appControl.getData() != null
                ? AppConstants.appControl.getData().getBaidubos() : "";
        if ("Y".equalsIgnoreCase(baidubos)) {
            sendBosUpload();
        }
    }

    private static void sendBosFailure() {
        // Fire-and-forget: the empty callbacks discard the result and any error, so a failed
        // report does not affect the uploads.
        GeneralApi.uploadBosCopyErrorCount(new Callback2() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(Object result) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    private static void sendBosUpload() {
        GeneralApi.uploadBosCopyCount(new Callback2() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(Object result) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }


    /**
     * Emits jsonImgs unchanged, or only onError if the work throws. If the parsed list is null or
     * empty, nothing else happens.
     */
    public static void finalizeImages(String jsonImgs, boolean needMoveToTmp, Callback2<String> callback) {

        Observable<String> observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    // A parse failure is caught below and becomes onError.
                    List<ImgsBean> imgsBeen = CommonUtil.fromJsonList(jsonImgs, new TypeToken<ArrayList<ImgsBean>>() {
                    });
                    if (imgsBeen != null && imgsBeen.size() != 0) {
                        BosClient client = BosClientProvider.getClient();
                        int tryCount = 0;
                        int i = 0;
                        // Here tryCount counts only consecutive client errors. After five, the
                        // loop stops, the rest of the list is left untouched, and jsonImgs is
                        // still emitted.
                        while (tryCount < 5 && i < imgsBeen.size()) {
                            String n = imgsBeen.get(i).getN();
                            try {
                                // When needMoveToTmp is true, tmp/n is copied to n before tmp/n is
                                // deleted; when false, only tmp/n is deleted. If the copy throws,
                                // the delete for that image is not reached.
                                if (needMoveToTmp) {
                                    client.copyObject(BosClientProvider.bucket, "tmp/" + n,
                                            BosClientProvider.bucket, n);
                                }
                                client.deleteObject(BosClientProvider.bucket, "tmp/" + n);
                            } catch (BceServiceException e) {
                                AppLogger.logError(e);
                            } catch (BceClientException e) {
                                AppLogger.logError(e);
                                try {
                                    Thread.sleep(5000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                                // retry the same image
                                tryCount++;
                                AppLogger.logInfo("后台发帖 文件操作失败，重新执行" + n);
                                // Logs the message only on the fifth consecutive failure, just
                                // before the loop condition ends the loop.
                                if (tryCount == 5) {
                                    AppLogger.logDebug(e.getMessage());
                                }
                                continue;
                            }
                            tryCount = 0;
                            i++;
                            AppLogger.logInfo("后台发帖 Image操作成功" + n);
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logDebug("后台发帖 图片操作图片异常" + e.toString());
                    subscriber.onError(e);
                    return;
                }
                subscriber.onNext(jsonImgs);
                subscriber.onCompleted();
            }
        });
        RxUtils.subscribeWithCallback(observable, callback);
    }
}
