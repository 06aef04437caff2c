/*
 * Shows the signed-in user's avatar and masked phone number, and sends taps to logout, avatar
 * change, sharing, store rating, about and feedback screens. Changing the avatar is a chain of
 * activity results. pickImage prepares a shared upload.png and launches the camera (request 1) or
 * the gallery (request 3). onActivityResult then starts a crop (request 0) that writes to
 * outputUri, and the crop result triggers uploadAvatar. A successful upload stores the returned
 * user and posts event 30015 on RxBus, and the subscription made in initData answers it by
 * reloading the avatar and phone. photoUri and outputUri are shared state that pickImage must set
 * before any crop runs.
 */
package com.garmetro.jktt.login.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.bean.ShareBean;
import com.garmetro.jktt.bean.UserInfo;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.http.FileUploadApi;
import com.garmetro.jktt.login.bean.RxLoginOutInfo;
import com.garmetro.jktt.util.CommonUtil;
import com.garmetro.jktt.util.DeepLinkHandler;
import com.garmetro.jktt.util.FileUtil;
import com.garmetro.jktt.util.PermissionUtil;
import com.garmetro.jktt.widget.MoreDialog;
import com.garmetro.jktt.widget.dialog.CustomBottomDialog;
import com.garmetro.jktt.widget.dialog.CustomListAdapter;
import com.garmetro.jktt.widget.dialog.CustomListDialog;
import com.garmetro.mylibrary.file.BitmapSaver;
import com.garmetro.mylibrary.event.Event;
import com.garmetro.mylibrary.event.RxBus;
import com.garmetro.mylibrary.image.ImageLoader;
import com.garmetro.mylibrary.util.JsonUtils;
import com.garmetro.mylibrary.util.StringUtils;
import com.garmetro.mylibrary.widget.CenterToast;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.functions.Action1;

/**
 * 个人信息界面
 */
public class PersonalCenterActivity extends BaseActivity {

    private LinearLayout photoLayout;
    private LinearLayout recommendLayout;
    private LinearLayout praiseLayout;
    private LinearLayout aboutLayout;
    private LinearLayout feedbackLayout;
    private ImageView avatarImage;
    private TextView telTextView;
    private Button logoutButton;

    /**
     * Created on the first logout tap and reused on later taps.
     */
    private CustomBottomDialog bottomDialog;
    private CustomListDialog listDialog;
    /**
     * Parsed from a raw resource on the first recommend tap and reused after that; it stays null
     * when the resource is empty, so the next tap tries again.
     */
    private List<ShareBean> shareBeans;

    /**
     * Uri given to the camera and to the camera crop. It is a FileProvider content Uri on Android
     * 7.0+ and a file Uri before that, and both point at the same upload.png.
     */
    private Uri photoUri;
    /**
     * File Uri of upload.png where both crop requests write their result; it is read back on
     * request 0 to build imageFile.
     */
    private Uri outputUri;
    /**
     * The cropped file sent by uploadAvatar; it is set only in the crop-result branch of
     * onActivityResult.
     */
    private File imageFile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before listeners are attached and data is loaded, because
        // initListeners and loadUserInfo use the view fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center);
        initViews();
        initListeners();
        initData();
        applyStatusBar(this, R.color.white, true, 0f);
    }

    @Override
    protected void initViews() {
        photoLayout = (LinearLayout) findViewById(R.id.ly_photo);
        recommendLayout = (LinearLayout) findViewById(R.id.ly_recommend);
        praiseLayout = (LinearLayout) findViewById(R.id.ly_dianzan);
        aboutLayout = (LinearLayout) findViewById(R.id.ly_about);
        feedbackLayout = (LinearLayout) findViewById(R.id.ly_feedback);
        avatarImage = (ImageView) findViewById(R.id.iv_photo);
        telTextView = (TextView) findViewById(R.id.tv_tel);
        // leftIcon is not declared in this class, so it is a field inherited from the superclass;
        // onClick treats it as the back button.
        leftIcon = (ImageView) findViewById(R.id.iv_left_1);
        logoutButton = (Button) findViewById(R.id.btn_logout);
    }

    @Override
    protected void initListeners() {
        // The activity itself handles every click, and onClick dispatches on the view id.
        leftIcon.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Fills the views once from the session, then keeps them in step through bus events.
        loadUserInfo();

        subscribeEvent(new Action1() {
            @Override
            public void call(Object o) {
                handleEvent((Event) o);
            }

            // 用户信息更新后刷新界面
            public void handleEvent(Event event) {
                // Only code 30015 is acted on. uploadAvatar posts it after storing the new user,
                // so the new avatar appears without reopening the screen.
                if (event.getCode() == 30015) {
                    loadUserInfo();
                }
            }
        });
    }

    private void loadUserInfo() {
        // Photo and phone both pass through toSafeString before use, and the phone is shown only
        // through maskPhone.
        String photo = StringUtils.toSafeString(UserSession.getPhoto());
        ImageLoader.loadImage(context, photo, avatarImage);
        String phone = StringUtils.toSafeString(UserSession.getMobileTel());
        telTextView.setText(StringUtils.maskPhone(phone));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                if (bottomDialog == null) {
                    bottomDialog = new CustomBottomDialog(context, "退出后不会删除任何历史数据，下次登录依然可以使用本账号", R.color.text_color_FF595B, "退出登录", new CustomBottomDialog.IConfirmListener() {
                        @Override
                        public void doConfirm() {
                            // Logout resets defaultSqh to 0 and removes the stored current-user
                            // keys from the ybjk_APP preferences. It also records the logout time
                            // under a key built from the session's sqh, so sqh 123 gives
                            // "123_user_logout_time".
                            AppConfig.defaultSqh = 0;
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.remove("current_user");
                            editor.remove("current_user_sqhkey");
                            editor.putString(UserSession.getSqh() + "_user_logout_time", String.valueOf(System.currentTimeMillis()));
                            // commit writes synchronously, so the preferences are updated before
                            // the session flag changes and the logout event is posted.
                            editor.commit();
                            bottomDialog.dismiss();
                            UserSession.setLoggedIn(false);
                            RxLoginOutInfo rxLoginOutInfo = new RxLoginOutInfo();
                            rxLoginOutInfo.setAction("out");
                            cm.pass.sdk.c.a_2.a(context).a();
                            // Other subscribers learn of the logout from an RxLoginOutInfo with
                            // action "out", and RESULT_OK is returned to the caller before the
                            // slide-out finish.
                            RxBus.getInstance().post(rxLoginOutInfo);
                            setResult(RESULT_OK);
                            finishWithSlideOut();
                            bottomDialog.dismiss();
                        }
                    });
                }
                bottomDialog.show();
                break;
            case R.id.iv_left_1:
                onBackPressed();
                break;
            case R.id.ly_photo:
                // The item order sets the index passed to pickImage: 0 takes a photo and 1 opens
                // the album. A new dialog is built on each tap.
                List<String> picList = new ArrayList<>();
                picList.add("拍照");
                picList.add("我的相册");
                listDialog = new CustomListDialog(context, picList, new CustomListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int index) {
                        pickImage(index);
                        listDialog.dismiss();
                    }
                });
                listDialog.show();
                break;
            case R.id.ly_recommend:
                if (shareBeans == null) {
                    //从raw文件中读取json字符串
                    String content = BitmapSaver.readRawResource(context.getApplicationContext(), R.raw.share_to_friend, "utf-8");
                    // An empty raw resource ends the tap without showing anything and leaves
                    // shareBeans null.
                    if (StringUtils.isEmpty(content))
                        return;
                    shareBeans = CommonUtil.fromJsonList(content, new TypeToken<ArrayList<ShareBean>>() {
                    });
                }
                // A parsed but empty list also ends the tap silently, which keeps nextInt from
                // getting a bound of 0; nextInt needs a positive bound.
                if (shareBeans == null || shareBeans.size() == 0)
                    return;
                // Picks one entry at random: with 3 entries, nextInt(3) gives 0, 1 or 2.
                int index = new Random().nextInt(shareBeans.size());
                ShareBean bean = shareBeans.get(index);
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("dialog_stitle", getString(R.string.recommend));
                // A null element in the list falls back to built-in title, text and link values.
                if (bean == null) {
                    dataMap.put("share_title", "身边学车新鲜事，驾考达人都在看！");
                    dataMap.put("share_text", "足不出门尽知学车事，驾考头条我有，驾照稳稳到手！");
                    dataMap.put("share_url", "https://share.example/ppk4");
                } else {
                    dataMap.put("share_title", bean.getTitle());
                    dataMap.put("share_text", bean.getText());
                    dataMap.put("share_url", bean.getUrl());
                }
                // The share image path is the app images directory joined with
                // AppConfig.shareImagePath. MoreDialog receives every share field through dataMap.
                dataMap.put("share_image_url", FileUtil.getImagesDir(context) + AppConfig.shareImagePath);
                new MoreDialog(context, dataMap, null).show();
                break;
            case R.id.ly_dianzan:
                Intent intentLike = new Intent();
                intentLike.setAction(Intent.ACTION_VIEW);
                // Opens the app's market details page through a chooser, so the user picks which
                // store handles the market: Uri.
                intentLike.setData(Uri.parse("market://details?id=com.garmetro.jktt"));
                startActivity(Intent.createChooser(intentLike, "请选择要点赞的市场软件"));
                break;
            case R.id.ly_about:
                Intent aboutIntent = new Intent();
                // The target screens are named by class-name string, not by a class reference.
                aboutIntent.setClassName(this, "com.garmetro.jktt.setting.activity.AboutActivity");
                startActivity(aboutIntent);
                break;
            case R.id.ly_feedback:
                Intent intent = new Intent();
                intent.setClassName(this, "com.garmetro.jktt.setting.activity.FeedbackActivity");
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These request codes make up the avatar chain: 3 is the gallery result, 1 is the camera
        // result and 0 is the crop result.
        switch (requestCode) {
            case 3://从图库选图返回
                if (resultCode == RESULT_OK) {
                    // The gallery result is turned into a file path, then into a Uri the crop app
                    // can open, using a FileProvider Uri on 7.0+.
                    File file = new File(FileUtil.getPathFromIntent(data, this));
                    //android 7.0 及以上需通过 FileProvider 传递 Uri
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        cropPickedImage(FileProvider.getUriForFile(context, "com.garmetro.jktt.fileProvider", file));
                    } else {
                        cropPickedImage(Uri.fromFile(file));
                    }
                }
                break;
            case 1://拍照返回，裁剪照片
                if (resultCode == RESULT_OK) {
                    try {
                        // The camera wrote into photoUri's file, and launchCrop crops that same
                        // file.
                        launchCrop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 0://裁剪返回
                try {
                    // A cancelled crop, or one with no outputUri, does nothing; otherwise
                    // outputUri's path becomes imageFile and is uploaded.
                    if (resultCode == RESULT_OK && outputUri != null) {
                        //上传裁剪后的头像
                        imageFile = new File(outputUri.getPath());
                        uploadAvatar();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        // Checked separately from the switch: request 1792 with RESULT_OK closes this screen.
        if (requestCode == 1792 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 多功能图片路径的处理
     *
     * @param index 0 相机；1图库
     */
    private void pickImage(int index) {
        try {
            // Both sources share one file, jktt/upload.png on external storage, created if it is
            // missing, so every capture and crop reuses the same path.
            File uploadDir = new File(Environment.getExternalStorageDirectory(), "/jktt");
            if (!uploadDir.exists()) {
                uploadDir.mkdirs();
            }
            File uploadFile = new File(uploadDir, "upload.png");
            if(!uploadFile.exists()){
                uploadFile.createNewFile();
            }
            // On Android 7.0+ the camera gets a content Uri through the FileProvider; earlier
            // versions take a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoUri = FileProvider.getUriForFile(context, "com.garmetro.jktt.fileProvider", uploadFile);
            } else {
                photoUri = Uri.fromFile(uploadFile);
            }
            // outputUri is a file Uri in every branch. It is used as the crop destination and
            // later read back with getPath().
            outputUri = Uri.fromFile(uploadFile);
            // Any index other than 1 goes to the camera.
            if (index == 1) {
                PermissionUtil.openGallery(this, 3);
            } else {
                PermissionUtil.openCamera(this, photoUri, 1);
            }
        } catch (IOException e) {
            // An IOException while creating the file is logged, and neither camera nor gallery is
            // launched.
            LogUtil.d("HandlerPicError", "处理图片出现错误");
        }
    }


    /**
     * Constructs an intent for image cropping. 裁剪拍照得到的图片
     */
    private void launchCrop() {
        // Crops the camera photo in place: photoUri as input and outputUri as output both name
        // upload.png. Its result comes back as request 0.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        addCropExtras(intent);
        startActivityForResult(intent, 0);
    }


    /**
     * 统一处理图片裁剪下的意图
     *
     * @param cropIntent 要补充裁剪参数的意图
     */
    private void addCropExtras(Intent cropIntent) {
        // Read and write grants let the crop app open the content Uri on 7.0+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // Asks for a square 1:1 crop scaled to 600x600 JPEG, written to outputUri rather than
        // returned inside the result intent.
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 600);
        cropIntent.putExtra("outputY", 600);
        cropIntent.putExtra("noFaceDetection", true); // no face detection
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        cropIntent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
    }

    /**
     * Constructs an intent for image cropping.
     *
     * @param contentUri 图库中选中图片的 Uri
     */
    public void cropPickedImage(Uri contentUri) {
        // Sends the same kind of crop request for a gallery image, but at 320x320 and with
        // return-data true. The output still goes to outputUri, which onActivityResult reads on
        // request 0.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(contentUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, 0);
    }

    private void uploadAvatar() {
        // Shows a loading indicator that both callbacks dismiss first.
        showLoading("");
        // Uploads imageFile under the session's sqh, and the result arrives through the Retrofit
        // callback below.
        FileUploadApi.uploadFile(UserSession.getSqh(), imageFile, new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dismissLoading();
                if (response != null) {
                    JsonObject jsonObject = response.body();
                    // On success, the data object becomes the current UserInfo and the whole
                    // response JSON is cached under user_jsonInfo_sqh_<sqh>. Event 30015 then
                    // makes initData's subscriber redraw the avatar.
                    if (DeepLinkHandler.isSuccess(jsonObject)) {
                        UserInfo userInfo = JsonUtils.fromJson(jsonObject.get("data").toString(), UserInfo.class);
                        if (userInfo != null) {
                            UserSession.setCurrentUser(userInfo);
                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("ybjk_APP", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("user_jsonInfo_sqh_" + UserSession.getSqh(), JsonUtils.toJson(jsonObject));
                            editor.commit();
                            RxBus.getInstance().post(Event.create(30015, ""));
                        }
                    }
                    // The server's resume text is shown whether or not the update succeeded, and
                    // an empty one is replaced by a generic failure message.
                    String resume = JsonUtils.getString(jsonObject, "resume");
                    if (StringUtils.isEmpty(resume)) {
                        resume = "用户信息更新失败，请稍后再试";
                    }
                    CenterToast.getInstance(context).showText(resume);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A transport or conversion failure shows the same generic failure message.
                dismissLoading();
                CenterToast.getInstance(getApplicationContext()).showText("用户信息更新失败，请稍后再试");
            }
        });
    }
}
