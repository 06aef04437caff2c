/*
 * Collects feedback text, a contact string and a limited number of pictures, then uploads the
 * pictures and submits the feedback. onCreate runs initViews, initListeners and initData in that
 * order. initData creates the lists, subscribes to events that open the picker or delete a
 * picture, fills in the contact from the logged-in session, and builds the picture strip. Three
 * lists run side by side: photoPaths holds the picker's original paths, selectedPaths holds the
 * first-pass compressed paths that the adapter shows, and compressedPaths holds the second-pass
 * paths that are uploaded. Submitting parks the contact, content and source in AppConfig fields,
 * starts the image upload and closes the screen at once. The upload callback then reads those
 * fields, posts the feedback, and reports the outcome to finalizeImages.
 */
package com.garmetro.jktt.setting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmetro.jktt.R;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.community.bean.ImgsBean;
import com.garmetro.jktt.community.bean.SubmitResultBean;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.constant.UserSession;
import com.garmetro.jktt.http.FileUploadApi;
import com.garmetro.jktt.image.ImageUploader;
import com.garmetro.jktt.setting.adapter.FeedBackImageAdapter;
import com.garmetro.mylibrary.util.JsonUtils;
import com.garmetro.jktt.util.FileUtil;
import com.garmetro.jktt.util.PermissionUtil;
import com.garmetro.jktt.widget.GarmeTroTextView;
import com.garmetro.mylibrary.event.Event;
import com.garmetro.mylibrary.util.StringUtils;
import com.garmetro.mylibrary.util.RxUtils;
import com.garmetro.mylibrary.image.ImageHelper;
import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.network.Callback2;
import com.garmetro.mylibrary.widget.CenterToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import photopicker.PhotoPickerActivity;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity {

    private LinearLayout blankLayout;
    private EditText contentEditText, contactEditText;
    private TextView rightTextView, contentCountView, contactCountView;
    private ImageView backButton;
    private GarmeTroTextView submitTextView;
    private Button submitButton;
    private RecyclerView imageRecyclerView;
    private FeedBackImageAdapter imageAdapter;

    private String titleText = "意见反馈";
    private TextView imageCountView;
    private String extra;
    /**
     * The EXTRA_KEY value is read from the starting intent into extra, which is sent as the
     * feedback's source.
     */
    public static String EXTRA_KEY = "extra", MAX_COUNT_KEY = "max_count";
    /**
     * Parsed in initData. Only a positive number replaces the default of 3 in maxCount.
     */
    private String maxCountText;
    /**
     * photoPaths holds the originals returned by the picker and is passed back to it.
     * compressedPaths is the list handed to the image upload.
     */
    private ArrayList<String> photoPaths = null, compressedPaths;
    /**
     * This list object is given to the adapter in setupImageList. It is changed in place (clear,
     * addAll, remove), and each change is followed by notifyDataSetChanged.
     */
    private List<String> selectedPaths;
    private int maxCount = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        initListeners();
        initData();
        applyStatusBar(this, R.color.white, true, 0);
    }

    @Override
    protected void initViews() {
        blankLayout = (LinearLayout) findViewById(R.id.ly_clickBlank);
        rightTextView = (TextView) findViewById(R.id.tv_right_1);// 提交
        contentEditText = (EditText) findViewById(R.id.et_contentEditText);
        contactEditText = (EditText) findViewById(R.id.et_contactEditText);
        backButton = (ImageView) findViewById(R.id.iv_left_1);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentCountView = (TextView) findViewById(R.id.tv_contentCountTextView);
        contactCountView = (TextView) findViewById(R.id.tv_contactCountTextView);
        submitTextView = (GarmeTroTextView) findViewById(R.id.rbtv_submit);
        imageRecyclerView = (RecyclerView) findViewById(R.id.rv_image);
        imageCountView = (TextView) findViewById(R.id.tv_image_count);
        // This placeholder counter is overwritten in initData with the real maximum.
        imageCountView.setText("0/3");
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        rightTextView.setOnClickListener(this);
        submitTextView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        //联系方式
        contactEditText.addTextChangedListener(new TextWatcher() {
            // Holds the text as it was before each change, so that an edit that makes the text too
            // long can be rolled back.
            String str = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // If pasting makes the length 101, the previous text is restored and a toast is
                // shown. setText calls this watcher again with the old text, which passes the
                // check and refreshes the counter.
                if (s.toString().length() > 100) {
                    contactEditText.setText(str);
                    CenterToast.getInstance(FeedbackActivity.this).showText("超过长度!");
                } else {
                    contactCountView.setText(s.toString().length() + "/100");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                str = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {

            // Same rollback scheme as the contact field, but with a limit of 500 characters.
            String str = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() > 500) {
                    contentEditText.setText(str);
                    CenterToast.getInstance(FeedbackActivity.this).showText("超过长度!");
                } else {
                    contentCountView.setText(s.toString().length() + "/500");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                str = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The submit view turns grey only when the content is empty and no picture is
                // selected. Any text, or at least one picture, gives it the theme color.
                // refreshSubmitState applies the same rule.
                if (s == null) {
                    return;
                }
                if (StringUtils.isEmpty(s.toString())) {
                    if (selectedPaths == null) {
                        submitTextView.setBackgroundColor(getResources().getColor(R.color.grey_D9D9D9));
                    } else {
                        if (selectedPaths.size() == 0) {
                            submitTextView.setBackgroundColor(getResources().getColor(R.color.grey_D9D9D9));
                        } else {
                            submitTextView.setBackgroundColor(getResources().getColor(R.color.baseThemeColor));
                        }
                    }
                } else {
                    submitTextView.setBackgroundColor(getResources().getColor(R.color.baseThemeColor));
                }
            }
        });
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            extra = getIntent().getStringExtra(EXTRA_KEY);
        }
        try {
            // A null or non-numeric value makes parseInt throw NumberFormatException. That is
            // caught here, so maxCount stays at 3.
            int count = Integer.parseInt(maxCountText);
            if (count > 0) {
                maxCount = count;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        imageCountView.setText("0/" + maxCount);
        titleView.setText(titleText);
        contactEditText.setFocusable(true);
        // Both lists must exist before setupImageList hands selectedPaths to the adapter.
        photoPaths = new ArrayList<>();
        selectedPaths = new ArrayList<>();
        // Two event codes are handled: 10001 opens the picker, and 10031 carries the Integer index
        // of a picture to delete.
        subscribeEvent(new Action1<Event>() {
            @Override
            public void call(Event event) {
                AppLogger.logInfo("Rx key = " + event.getCode() + " value = " + event.getData());
                switch (event.getCode()) {
                    case 10001:// 选择图片
                        openPhotoPicker();
                        break;
                    case 10031:// 删除图片
                        int position = (Integer) event.getData();
                        // photoPaths and compressedPaths are each trimmed only when the position is
                        // within them, while selectedPaths is always trimmed. compressedPaths is
                        // filled once compressImages has finished.
                        if (position < photoPaths.size()) {
                            photoPaths.remove(position);
                        }
                        if (position < compressedPaths.size()) {
                            compressedPaths.remove(position);
                        }
                        // position is an unboxed int, so this removes by index, not by value.
                        selectedPaths.remove(position);
                        refreshSubmitState();
                        imageAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        // The contact field is prefilled only for a logged-in user who has a non-empty mobile
        // number.
        if (UserSession.isLoggedIn()) {
            if (!StringUtils.isEmpty(UserSession.getMobileTel())) {
                contactEditText.setText(UserSession.getMobileTel());
            }
        }
        setupImageList();
    }

    /**
     * Creates the empty upload list and a horizontal strip. The adapter shows selectedPaths and is
     * told the same maximum that the picker uses.
     */
    private void setupImageList() {
        compressedPaths = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        imageRecyclerView.setLayoutManager(layoutManager);
        imageAdapter = new FeedBackImageAdapter(context, selectedPaths);
        imageRecyclerView.setAdapter(imageAdapter);
        imageAdapter.setMaxImages(maxCount);
    }

    private void openPhotoPicker() {
        // Passes the maximum count and the current originals in photoPaths to the picker.
        PermissionUtil.openPhotoPicker(this, maxCount, true, photoPaths);
    }

    /**
     * 点击事件
     * 提交事件;返回事件
     */
    @Override
    public void onClick(View v) {
        // The right-hand title text, the styled submit view and the plain button all go through
        // the same submit checks.
        switch (v.getId()) {
            case R.id.iv_left_1:
                finishWithSlideOut();
                break;
            case R.id.tv_right_1:
            case R.id.rbtv_submit:
            case R.id.btn_submit://提交按钮
                String content = contentEditText.getText().toString();
                String contact = contactEditText.getText().toString();

                // Whitespace-only input counts as empty. Content is checked before contact, so at
                // most one toast is shown.
                if (content.trim().length() == 0) {
                    CenterToast.getInstance(this).showText("请输入您的宝贵建议");
                } else if (contact.trim().length() == 0) {
                    CenterToast.getInstance(this).showText("请填写您的联系方式，便于我们与您及时联系");
                } else {
                    // The keyboard is hidden using the window token of the right-hand title view.
                    hideKeyboard(this, rightTextView);
                    submitFeedback();
                }
                break;
        }
    }

    private void submitFeedback() {
        // The inputs are stored in AppConfig fields. The upload callbacks below read them from
        // there, not from the views.
        AppConfig.pendingContact = contactEditText.getText().toString();
        AppConfig.pendingContent = contentEditText.getText().toString();
        AppConfig.pendingSource = extra;
        // The upload list may contain empty entries for images that could not be processed.
        ImageUploader.uploadImages("bos_fb", compressedPaths, new Callback2<List<ImgsBean>>() {
            @Override
            public void onCompleted() {
                AppLogger.logInfo("uploadImages onCompleted.");
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.logError(e);
                // The feedback still goes out, without images.
                onNext(new ArrayList<ImgsBean>());
            }

            @Override
            public void onNext(List<ImgsBean> list) {
                // Joins the returned names, each prefixed with the fixed image host. For names "a"
                // and "b" this gives "<host>a,<host>b" once the trailing comma is removed.
                StringBuilder sb = new StringBuilder();
                for (ImgsBean bean : list) {
                    sb.append("http://images.example/" + bean.getN() + ",");
                }
                // When the list is empty, for example after an upload error, sb stays empty. This
                // guard then skips deleteCharAt(-1), which would throw.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                String imgIds = sb.toString();
                // The whole bean list, as JSON, is kept so that finalizeImages can be given it
                // after the submit result arrives.
                final String finalImages = StringUtils.toSafeString(JsonUtils.toJson(list));
                String contact = AppConfig.pendingContact;
                String content = AppConfig.pendingContent;
                String source = AppConfig.pendingSource;
                // The parked values are cleared once read, so a later submission starts without
                // stale contact, content or source.
                AppConfig.pendingContact = null;
                AppConfig.pendingContent = null;
                AppConfig.pendingSource = null;
                postFeedback(contact, content, imgIds, source, finalImages);
            }
        });
        // The toast and finish run right after the upload is started, without waiting for any
        // callback.
        CenterToast.getInstance(this).showText("感谢您的反馈~");
        finishWithSlideOut();
    }

    private void postFeedback(String contact, String content, String imgIds, String source, final String finalImages) {
        // Either outcome of the submit call goes on to finalizeImages, with a flag saying whether
        // it succeeded.
        FileUploadApi.submitFeedback(contact, content, "1", imgIds, source, new Callback2<SubmitResultBean>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                handleImageUpload(finalImages, false);
            }

            @Override
            public void onNext(SubmitResultBean resultBean) {
                handleImageUpload(finalImages, true);
            }
        });

    }

    /**
     * Passes the image JSON and the submit outcome to ImageUploader.finalizeImages. Its errors are
     * only logged.
     */
    private void handleImageUpload(String finalImages, boolean isSuccess) {
        ImageUploader.finalizeImages(finalImages, isSuccess, new Callback2<String>() {
            @Override
            public void onCompleted() {
                AppLogger.logInfo("doImageHandler onCompleted.");
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.logError(e);
            }

            @Override
            public void onNext(String s) {

            }
        });
    }

    private void hideKeyboard(Context context, View view) {//隐藏键盘
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen with the same slide-out animation as the back icon, and
        // the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithSlideOut();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:// 返回单张图片
                // A single picked image is compressed and added to the displayed and the upload
                // lists; a null URI is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    // data is dereferenced here without a null check; only the URI itself is
                    // checked.
                    Uri photoUri = data.getData();
                    if (photoUri != null) {
                        // The URI is turned into a file path through getRealPath before
                        // compressing. An empty result leaves the lists unchanged and shows a
                        // toast.
                        String path = ImageHelper.compressImage(getRealPath(photoUri));
                        if (!StringUtils.isEmpty(path)) {
                            selectedPaths.add(path);
                            compressedPaths.add(path);
                            refreshSubmitState();
                            imageAdapter.notifyDataSetChanged();
                        } else {
                            CenterToast.getInstance(context).showText("获取图片信息失败");
                        }
                    }
                }
                break;
            // Picker results replace the originals. A first compression pass fills the displayed
            // list, then a second pass builds the upload list.
            case PhotoPickerActivity.REQUEST_CODE:// 图片选择器
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> photos = null;
                    if (data != null) {
                        photos = data.getStringArrayListExtra(PhotoPickerActivity.KEY_SELECTED_PHOTOS);
                    }
                    if (photos == null) {
                        CenterToast.getInstance(context).showText(getString(R.string.get_pic_error));
                        return;
                    }
                    // An empty selection leaves all three lists as they were.
                    if (photos.size() > 0) {
                        photoPaths.clear();
                        photoPaths.addAll(photos);
                        showLoading("");
                        RxUtils.subscribeWithAction(Observable.create(new Observable.OnSubscribe<List<String>>() {

                            @Override
                            public void call(Subscriber<? super List<String>> subscriber) {
                                List<String> compressImages = new ArrayList<>();
                                // Reads the activity's photoPaths field, which was refilled just
                                // above, in list order.
                                for (String originPath : photoPaths) {
                                    compressImages.add(ImageHelper.compressImage(originPath));
                                }
                                subscriber.onNext(compressImages);
                                subscriber.onCompleted();
                            }
                        }), new Action1<List<String>>() {
                            @Override
                            public void call(List<String> strings) {
                                // The displayed list is replaced rather than appended to, so it
                                // matches the new selection one to one.
                                selectedPaths.clear();
                                selectedPaths.addAll(strings);
                                refreshSubmitState();
                                imageAdapter.notifyDataSetChanged();
                                // The loading view is dismissed here and shown again at once by
                                // compressImages for the second pass.
                                dismissLoading();
                                // A copy is passed so that deletions from the field during the
                                // second pass do not change the list being walked. The check after
                                // it compares that copy against the field.
                                compressImages(new ArrayList<>(photoPaths));
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps an image as is when its width is under 1100 and its size value under 512, otherwise
     * resizes it; images whose bitmap cannot be decoded, or that throw IOException, get an empty
     * path, which the upload skips, so the result stays in step with the input.
     */
    private void compressImages(final List<String> photoPaths) {
        showLoading("");
        RxUtils.subscribeWithAction(Observable.create(new Observable.OnSubscribe<List<String>>() {
            @Override
            public void call(Subscriber<? super List<String>> subscriber) {
                List<String> compressImages = new ArrayList<>();

                for (String path : photoPaths) {
                    try {
                        Bitmap bitmap = ImageHelper.decodeBitmap(path);
                        // The size value is compared with 512 below. Width and size must both be
                        // under their limits for the path to be kept unchanged.
                        double size = FileUtil.getFileSizeFormatted(path, 2);
                        if (bitmap != null) {
                            // For example, width 1000 and size 300 keep the original path. Width
                            // 1200 sends it to resizeImage.
                            if (bitmap.getWidth() < 1100 && size < 512) {
                                compressImages.add(path);
                            } else {
                                compressImages.add(ImageHelper.resizeImage(path, 512, false));
                            }
                        } else {
                            compressImages.add("");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        compressImages.add("");
                    }
                }

                subscriber.onNext(compressImages);
                subscriber.onCompleted();

            }
        }), new Action1<List<String>>() {
            @Override
            public void call(List<String> strings) {
                dismissLoading();
                // A null or empty result leaves the previous upload list in place.
                if (strings == null || strings.size() == 0) {
                    return;
                }
                compressedPaths.clear();
                // An image deleted while this ran is left out.
                for (int i = 0; i < strings.size(); i++) {
                    // Here photoPaths is the copied parameter and the qualified name is the live
                    // field. For example, with copy [a, b, c] and b deleted meanwhile, the upload
                    // list receives only the results for a and c.
                    if (FeedbackActivity.this.photoPaths.contains(photoPaths.get(i))) {
                        compressedPaths.add(strings.get(i));
                    }
                }
            }
        });
    }


    /**
     * Looks up the MediaStore DATA column for the URI. Any exception, such as a null cursor or no
     * row, falls back to the URI's own path. A cursor that was opened is always closed in finally.
     */
    private String getRealPath(Uri uri) {
        String path;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(uri, proj, null, null, null);
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(proj[0]);
            path = cursor.getString(column_index);
        } catch (Exception ex) {
            path = uri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * The counter shows the list size over 3. The submit view's color follows the same rule as the
     * content watcher.
     */
    private void refreshSubmitState() {
        imageCountView.setText(selectedPaths.size() + "/3");
        if (selectedPaths.size() == 0) {
            Editable editable = contentEditText.getText();
            // A null editable leaves the color unchanged.
            if (editable != null) {
                if (StringUtils.isEmpty(editable.toString())) {
                    submitTextView.setBackgroundColor(getResources().getColor(R.color.grey_D9D9D9));
                } else {
                    submitTextView.setBackgroundColor(getResources().getColor(R.color.baseThemeColor));
                }
            }
        } else {
            submitTextView.setBackgroundColor(getResources().getColor(R.color.baseThemeColor));
        }
    }
}
