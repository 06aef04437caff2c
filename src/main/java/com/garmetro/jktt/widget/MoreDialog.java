/*
 * Builds a bottom sheet with six share targets and an optional row of caller-supplied buttons,
 * then launches the chosen platform's share activity. The constructor picks a random default text,
 * title and URL from a raw JSON resource, lets any non-empty shareInfo entry override it, and only
 * then builds the views and listeners. Each share icon maps by position to a platform key in
 * mShareBtnList, and setShareAction turns that key into an Intent carrying the share fields, then
 * dismisses. show() refuses to open when there are no extra buttons and none of the four share
 * apps is installed.
 */
package com.garmetro.jktt.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.garmetro.jktt.R;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.bean.ShareBean;
import com.garmetro.jktt.util.FileUtil;
import com.garmetro.jktt.util.CommonUtil;
import com.garmetro.jktt.qqapi.QQShareActivity;
import com.garmetro.jktt.qqapi.QQZoneShareActivity;
import com.garmetro.jktt.wbapi.WBShareActivity;
import com.garmetro.jktt.wxapi.WXEntryActivity;
import com.garmetro.mylibrary.file.BitmapSaver;
import com.garmetro.mylibrary.util.DisplayUtil;
import com.garmetro.mylibrary.util.NetworkUtils;
import com.garmetro.mylibrary.util.StringUtils;
import com.garmetro.mylibrary.widget.CenterToast;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MoreDialog extends Dialog implements View.OnClickListener {

    /**
     * Keys of the shareInfo map read by the constructor; a missing or empty value keeps the random
     * or built-in default.
     */
    public static final String SHARE_TEXT = "share_text";
    public static final String SHARE_TITLE = "share_title";
    public static final String SHARE_URL = "share_url";
    public static final String SHARE_IMAGE_URL = "share_image_url";
    public static final String SHARE_BIG_IMAGE_URL = "share_big_image_url";
    public static final String SHARE_TYPE = "share_type";
    public static final String SHARE_TYPE_URL = "SHARE_TYPE_URL";
    public static final String SHARE_IS_TASK = "share_is_task";

    /**
     * Heading keys; the subheading has no default, so without this entry its TextView is hidden.
     */
    public static final String DIALOG_STITLE = "dialog_stitle";
    public static final String DIALOG_SINTRO = "dialog_sintro";
    public static final String IS_TASK = "1";
    public static final String IS_NOT_TASK = "0";
    //是否是小项目
    public static final String IS_MINI_PROJECT = "is_mini_project";
    public static final String SHARE_MINI_PROJECT_URL = "share_mini_project_url";
    public static final String SHARE_MINI_PROJECT_TITLE = "share_mini_project_title";

    private HorizontalScrollView hsvShare;

    private TextView txtCancel;
    private TextView tvShareOne,tvShareTwo,tvShareThree,tvShareFour,tvShareFive,tvShareSix;
    /**
     * Null hides the whole share row in bindWidget; the map is read only while the constructor
     * runs, so later changes to it have no effect.
     */
    private Map<String,String> mShareInfo;
    /**
     * Each map carries "buttonName" (String), "buttonDrawable" (Integer drawable resource id),
     * "onClickListener" (View.OnClickListener) and optionally "textColor" (Integer colour resource
     * id); bindWidget turns each into one button.
     */
    private List<Map<String,Object>> mAddButtons;
    private LinearLayout lyFunction,lyBottom;

    private Context mContext;
    /**
     * Filled in bindWidget in a fixed order; onClick indexes it by icon position, so reordering it
     * changes which platform each icon shares to.
     */
    private List<String> mShareBtnList;

    /**
     * Built-in fallbacks used only when the raw resource gives no usable entry and shareInfo gives
     * no value.
     */
    private String mShareTxt = "足不出门尽知学车事，驾考头条我有，驾照稳稳到手！";
    private String mShareUrl = "https://share.example/download";
    private String mImagePath = "";
    private String mBigImagePath = "";
    private String mShareTitle = "身边学车新鲜事，驾考达人都在看！";
    private String mShareType;
    private String mDialogStitle = "分享给好友";
    private String mDialogSintro;
    private String mShareTypeUrl;
    private boolean mImageShare;

    /**
     * 是否是小项目
     */
    private String mIsMiniProject = "n";//默认不是小项目
    private String mShareMiniProjectUrl = "";
    private String mShareMiniProjectTitle = "";

    // 微信分享
    private IWXAPI wxApi;

    private TextView tvStitle, tvSintro;
    private IWeiboShareAPI mWeiboShareAPI = null;

    private List<ShareBean> mShareDefaultList;

    /**
     * The order matters: mContext is set before setDefaultShareInfo reads resources through it,
     * the defaults are chosen before shareInfo so the map wins, and bindWidget finds the views
     * that bindWidgetEevent then attaches listeners to.
     */
    public MoreDialog(Context cxt, Map<String,String> shareInfo, List<Map<String,Object>> buttons) {
        super(cxt);
        mContext = cxt;
        setDefaultShareInfo();
        mShareInfo = shareInfo;
        mAddButtons = buttons;
        if(shareInfo != null) {
            if(!StringUtils.isEmpty(shareInfo.get(SHARE_TEXT))) mShareTxt = shareInfo.get(SHARE_TEXT);
            if(!StringUtils.isEmpty(shareInfo.get(SHARE_TITLE))) {
                mShareTitle = shareInfo.get(SHARE_TITLE);
            }
            if(!StringUtils.isEmpty(shareInfo.get(SHARE_URL))) mShareUrl = shareInfo.get(SHARE_URL);
            if(!StringUtils.isEmpty(shareInfo.get(SHARE_IMAGE_URL))) {
                mImagePath = shareInfo.get(SHARE_IMAGE_URL);
            }
            if(!StringUtils.isEmpty(shareInfo.get(SHARE_BIG_IMAGE_URL))) mBigImagePath = shareInfo.get(SHARE_BIG_IMAGE_URL);
            if(!StringUtils.isEmpty(shareInfo.get(SHARE_TYPE))) mShareType = shareInfo.get(SHARE_TYPE);
            if(!StringUtils.isEmpty(shareInfo.get(SHARE_TYPE_URL))) mShareTypeUrl = shareInfo.get(SHARE_TYPE_URL);
            if(!StringUtils.isEmpty(shareInfo.get(DIALOG_STITLE))) mDialogStitle = shareInfo.get(DIALOG_STITLE);
            if(!StringUtils.isEmpty(shareInfo.get(DIALOG_SINTRO))) mDialogSintro = shareInfo.get(DIALOG_SINTRO);
            //是否为小项目的判断
            if(!StringUtils.isEmpty(shareInfo.get(IS_MINI_PROJECT))) mIsMiniProject = shareInfo.get(IS_MINI_PROJECT);
            if(!StringUtils.isEmpty(shareInfo.get(SHARE_MINI_PROJECT_URL))) {
                mShareMiniProjectUrl = shareInfo.get(SHARE_MINI_PROJECT_URL);
            }
            if(!StringUtils.isEmpty(shareInfo.get(SHARE_MINI_PROJECT_TITLE))) {
                mShareMiniProjectTitle = shareInfo.get(SHARE_MINI_PROJECT_TITLE);
            }
        }
        bindWidget();
        bindWidgetEevent();
    }

    /**
     * 设置默认的分享信息
     */
    private void setDefaultShareInfo() {
        // Always null when called from the constructor, so the JSON is parsed once per dialog.
        if(mShareDefaultList == null) {
            String content = BitmapSaver.readRawResource(mContext.getApplicationContext(), R.raw.share_default, "utf-8");
            // An empty resource keeps the built-in strings.
            if(StringUtils.isEmpty(content)) return;
            mShareDefaultList = CommonUtil.fromJsonList(content, new TypeToken<ArrayList<ShareBean>>() {});
        }
        if(mShareDefaultList == null || mShareDefaultList.size() == 0) return;
        Random random = new Random();
        // nextInt(size) yields 0 to size-1, so with three entries any of indices 0, 1 or 2 is
        // picked; text, title and URL then all come from that one entry.
        int index = random.nextInt(mShareDefaultList.size());
        ShareBean bean = mShareDefaultList.get(index);
        if(bean == null) return;
        mShareTxt = bean.getText();
        mShareTitle = bean.getTitle();
        mShareUrl = bean.getUrl();
    }

    private void bindWidget(){

        // Must come before setContentView, as the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_more);
        lyBottom = (LinearLayout) findViewById(R.id.ly_bottom);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Full screen width, anchored to the bottom, with a transparent window background so only
        // the layout's own shape shows.
        wl.width = DisplayUtil.getScreenWidth(mContext);

        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(wl);
        window.setWindowAnimations(R.style.dialogWindowAnim);

        hsvShare = (HorizontalScrollView) findViewById(R.id.hsv_share);

        if(mShareInfo != null) {
            hsvShare.setVisibility(View.VISIBLE);
        }else {
            hsvShare.setVisibility(View.GONE);
        }

        lyFunction = (LinearLayout) findViewById(R.id.lyFunction);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A null button list counts as empty and hides the bottom row.
        int size = mAddButtons==null?0:mAddButtons.size();
        if(size > 0) lyBottom.setVisibility(View.VISIBLE);
        else lyBottom.setVisibility(View.GONE);

        Map<String,Object> dto = new HashMap<String,Object>();
        Resources resources = mContext.getResources();
        // 未指定textColor的按钮沿用上一个指定的颜色
        int textColor = 0;
        for (int i=0;i<size;i++){
            dto = mAddButtons.get(i);
            TextView textView = (TextView) inflater.inflate(R.layout.item_more_dialog, null);
            // Each button is 76dp wide; at a density of 2.0 that is 152 pixels.
            float width = TypedValue.applyDimension
                    (TypedValue.COMPLEX_UNIT_DIP, 76, resources.getDisplayMetrics());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setText((String)dto.get("buttonName"));
            if(dto.keySet().contains("textColor")) textColor = (Integer)dto.get("textColor");
            if(textColor == 0)textView.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_777777));
            else textView.setTextColor(ContextCompat.getColor(mContext, textColor));
            textView.setTextSize(11);
            // "buttonDrawable" must be present as an Integer resource id, as it is unboxed here.
            Drawable buttonIcon = resources.getDrawable((Integer) dto.get("buttonDrawable"));
            // This method sets the composite bounds for the Drawable.
            buttonIcon.setBounds(0, 0, buttonIcon.getMinimumWidth(), buttonIcon.getMinimumHeight());
            // setCompoundDrawables draws with the bounds already set, which is why the icon is
            // given its minimum size first; it sits above the label.
            textView.setCompoundDrawables(null, buttonIcon, null, null);
            // The caller's listener handles the click; the dialog itself is not dismissed by these
            // buttons.
            textView.setOnClickListener((View.OnClickListener) mAddButtons.get(i).get("onClickListener"));
            lyFunction.addView(textView);
        }

        tvStitle = (TextView) findViewById(R.id.tv_stitle);
        tvSintro = (TextView) findViewById(R.id.tv_sintro);

        txtCancel = (TextView) findViewById(R.id.txtCancel);
        tvShareOne = (TextView) findViewById(R.id.tv_share_one);
        tvShareTwo = (TextView) findViewById(R.id.tv_share_two);
        tvShareThree = (TextView) findViewById(R.id.tv_share_three);
        tvShareFour = (TextView) findViewById(R.id.tv_share_four);
        tvShareFive = (TextView) findViewById(R.id.tv_share_five);
        tvShareSix = (TextView) findViewById(R.id.tv_share_six);

        tvStitle.setText(mDialogStitle);
        if(StringUtils.isEmpty(mDialogSintro)) {// 副标题为空，隐藏sintro
            tvSintro.setVisibility(View.GONE);
        }else {
            tvSintro.setVisibility(View.VISIBLE);
            tvSintro.setText(mDialogSintro);
        }

        mShareBtnList = new ArrayList<String>();

        mShareBtnList.add("kShareToWXSession");
        mShareBtnList.add("kShareToWXTimeline");
        mShareBtnList.add("kShareToQQ");
        mShareBtnList.add("kShareToQzone");
        mShareBtnList.add("kShareToWXFav");
        mShareBtnList.add("kShareToWeibo");

        // 应用未安装时隐藏对应图标
        if(wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(mContext, AppConfig.wechatAppId, false);
            if (!wxApi.isWXAppInstalled()) {
                tvShareOne.setVisibility(View.GONE);
                tvShareTwo.setVisibility(View.GONE);
                tvShareFive.setVisibility(View.GONE);
            }
        }

        if(null == mWeiboShareAPI) {
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, AppConfig.sinaAppId);
            if(!mWeiboShareAPI.isWeiboAppInstalled()) {
                tvShareSix.setVisibility(View.GONE);
            }
        }

        // QQ and Qzone have no SDK object here and are detected by package name.
        if (!NetworkUtils.isAppInstalled(mContext,"com.tencent.mobileqq")) {
            tvShareThree.setVisibility(View.GONE);
        }

        if (!NetworkUtils.isAppInstalled(mContext,"com.qzone")) {
            tvShareFour.setVisibility(View.GONE);
        }

    }

    private void bindWidgetEevent(){
        txtCancel.setOnClickListener(this);
        tvShareOne.setOnClickListener(this);
        tvShareTwo.setOnClickListener(this);
        tvShareThree.setOnClickListener(this);
        tvShareFour.setOnClickListener(this);
        tvShareFive.setOnClickListener(this);
        tvShareSix.setOnClickListener(this);
    }

    /**
     * Creates the SDK objects if bindWidget has not, and reports whether at least one of WeChat,
     * Qzone, Weibo or QQ is installed.
     */
    private boolean isShareAppInstall() {
        if(wxApi == null) wxApi = WXAPIFactory.createWXAPI(mContext, AppConfig.wechatAppId, false);
        if(mWeiboShareAPI == null) mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, AppConfig.sinaAppId);

        return wxApi.isWXAppInstalled() || NetworkUtils.isAppInstalled(mContext,"com.qzone")
                || mWeiboShareAPI.isWeiboAppInstalled()
                ||NetworkUtils.isAppInstalled(mContext,"com.tencent.mobileqq");
    }

    @Override
    public void show() {
        // With at least one extra button the dialog opens even when no share app is installed;
        // without any, a missing share app shows a toast and the dialog stays closed.
        if(mAddButtons == null || mAddButtons.size() == 0) {
            if(!isShareAppInstall()) {
                CenterToast.getInstance(mContext).showText("您没有安装任何分享应用哦~");
                return;
            }
        }
        super.show();
    }

    /**
     * Each known key starts its share activity and then dismisses the dialog; an unknown key does
     * nothing and leaves it open.
     */
    private void setShareAction(String shareType){
        switch (shareType){
            case "kShareToWXSession":
                this.onWeixinShare();
                this.dismiss();
                break;
            case "kShareToWXTimeline":
                this.onPengyouquanShare();
                this.dismiss();
                break;
            case "kShareToQQ":
                this.onQqShare();
                this.dismiss();
                break;
            case "kShareToWeibo":
                this.onXinlangweiboShare();
                this.dismiss();
                break;
            case "kShareToWXFav":
                this.onShoucang();
                this.dismiss();
                break;
            case "kShareToQzone":
                this.onQqZone();
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * mContext must be an Activity, as it is cast to start the share screen. Without an image URL,
     * a local file path under the images directory is sent instead.
     */
    private void onQqShare() {
        Intent intent = new Intent(mContext, QQShareActivity.class);

        if(!TextUtils.isEmpty(mImagePath)){
            intent.putExtra("imageUrl", mImagePath);
        }
        else{
            intent.putExtra("imageUrl", FileUtil.getImagesDir(mContext) + AppConfig.shareImagePath);
        }
        intent.putExtra("targetUrl", mShareUrl);
        intent.putExtra("summary", mShareTxt);
        intent.putExtra("title", mShareTitle);

        ((Activity) mContext).startActivityForResult(intent, 0);
        ((Activity) mContext).overridePendingTransition(R.anim.bottom_in, R.anim.stand);
    }

    /**
     * Sends the same extras as onQqShare and differs only in the target activity.
     */
    private void onQqZone() {
        Intent intent = new Intent(mContext, QQZoneShareActivity.class);

        if(!TextUtils.isEmpty(mImagePath)){
            intent.putExtra("imageUrl", mImagePath);
        }
        else{
            intent.putExtra("imageUrl", FileUtil.getImagesDir(mContext) + AppConfig.shareImagePath);
        }
        intent.putExtra("targetUrl", mShareUrl);
        intent.putExtra("summary", mShareTxt);
        intent.putExtra("title", mShareTitle);

        ((Activity) mContext).startActivityForResult(intent, 0);
        ((Activity) mContext).overridePendingTransition(R.anim.bottom_in, R.anim.stand);
    }

    /**
     * 若是小项目则按小项目方式分享
     */
    private void onWeixinShare() {
        Intent intent = new Intent(mContext, WXEntryActivity.class);
        // Any value other than "y", including the default "n", sends a web page with the general
        // URL, image and title; "y" sends the mini-project URL and title with a fixed local image
        // file.
        if(!"y".equals(mIsMiniProject)) {
            intent.putExtra("sentType", "web");
            intent.putExtra("url", mShareUrl);
            intent.putExtra("shareImage", mImagePath);
            intent.putExtra("title", mShareTitle);
        }else {
            intent.putExtra("sentType", "mini_project");
            intent.putExtra("url", mShareMiniProjectUrl);
            intent.putExtra("shareImage", FileUtil.getImagesDir(mContext)+"/share_mini_project_image.png");
            intent.putExtra("title", mShareMiniProjectTitle);
        }
        intent.putExtra("sentText", mShareTxt);
        // The wxModel scene (session, timeline or favourites) is the only difference between the
        // three WeChat launches.
        intent.putExtra("wxModel", SendMessageToWX.Req.WXSceneSession);

        ((Activity) mContext).startActivityForResult(intent, 0);
        ((Activity) mContext).overridePendingTransition(R.anim.bottom_in, R.anim.stand);
    }

    /**
     * Always a web share; the mini-project flag is ignored for the timeline.
     */
    private void onPengyouquanShare() {
        Intent intent = new Intent(mContext, WXEntryActivity.class);
        intent.putExtra("sentType", "web");
        intent.putExtra("title", mShareTitle);
        intent.putExtra("sentText", mShareTxt);
        intent.putExtra("url", mShareUrl);
        intent.putExtra("shareImage", mImagePath);
        intent.putExtra("wxModel", SendMessageToWX.Req.WXSceneTimeline);

        ((Activity) mContext).startActivityForResult(intent, 0);
        ((Activity) mContext).overridePendingTransition(R.anim.bottom_in, R.anim.stand);
    }

    /**
     * Same extras as the timeline share, with the favourites scene.
     */
    private void onShoucang() {
        Intent intent = new Intent(mContext, WXEntryActivity.class);
        intent.putExtra("sentType", "web");
        intent.putExtra("title", mShareTitle);
        intent.putExtra("sentText", mShareTxt);
        intent.putExtra("url", mShareUrl);
        intent.putExtra("shareImage", mImagePath);
        intent.putExtra("wxModel", SendMessageToWX.Req.WXSceneFavorite);

        ((Activity) mContext).startActivityForResult(intent, 0);
        ((Activity) mContext).overridePendingTransition(R.anim.bottom_in, R.anim.stand);
    }

    private void onXinlangweiboShare(){
        Intent intent = new Intent(mContext, WBShareActivity.class);

        // The fallback is written to the field, so the title stays as the text for any later share
        // from this dialog; Weibo receives no separate title extra.
        if(StringUtils.isEmpty(mShareTxt)) {
            mShareTxt = mShareTitle;
        }
        intent.putExtra("shareText", mShareTxt);
        intent.putExtra("shareUrl", mShareUrl);
        intent.putExtra("shareImage", this.mImagePath);

        ((Activity) mContext).startActivityForResult(intent, 0);
        ((Activity) mContext).overridePendingTransition(R.anim.bottom_in, R.anim.stand);
    }


    @Override
    public void onClick(View v) {

        // Icon ids map to mShareBtnList positions 0 to 5; the list is filled in bindWidget, which
        // the constructor always runs before clicks can arrive.
        switch (v.getId()) {
            // 分享相关
            case R.id.tv_share_one:
                this.setShareAction(this.mShareBtnList.get(0));
                break;
            case R.id.tv_share_two:
                this.setShareAction(this.mShareBtnList.get(1));
                break;
            case R.id.tv_share_three:
                this.setShareAction(this.mShareBtnList.get(2));
                break;
            case R.id.tv_share_four:
                this.setShareAction(this.mShareBtnList.get(3));
                break;
            case R.id.tv_share_five:
                this.setShareAction(this.mShareBtnList.get(4));
                break;
            case R.id.tv_share_six:
                this.setShareAction(this.mShareBtnList.get(5));
                break;
            case R.id.txtCancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
