/*
 * Acts as the WeChat SDK entry screen: it sends the share, login, profile-jump or mini-program
 * request described by its launch intent, and it receives the SDK's replies. initData creates and
 * registers the API, hands the intent to handleIntent and reads the extras. loadShareImage then
 * fetches or decodes the share picture on a worker thread and posts DISPATCH_SEND_TYPE to the
 * handler, so dispatchSendType and the share builders run back on the main thread with bitmap and
 * thumbBitmap already set. Replies reach onResp, which shows a toast, posts an event after a
 * successful share, and checks a login reply's state against the static authState before storing
 * its code in AppConfig.
 */
package com.garmetro.jktt.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.garmetro.jktt.R;
import com.garmetro.jktt.constant.AppConfig;
import com.garmetro.jktt.base.BaseActivity;
import com.garmetro.jktt.util.CommonUtil;
import com.garmetro.jktt.util.FileUtil;
import com.garmetro.mylibrary.event.Event;
import com.garmetro.mylibrary.event.RxBus;
import com.garmetro.mylibrary.image.ImageLoader;
import com.garmetro.mylibrary.log.AppLogger;
import com.garmetro.mylibrary.util.StringUtils;
import com.garmetro.mylibrary.widget.CenterToast;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.SecureRandom;

/**
 * <br>Class</br>: WXEntryActivity
 * <br>Describe</br>
 * <p>发起微信分享、登录等请求并处理其回调
 */

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in initData; it stays null when the client is not installed, because initData
     * returns before this assignment is used further.
     */
    private IWXAPI wxApi;

    /**
     * 参数
     * 微信模式
     */
    private int wxModel = SendMessageToWX.Req.WXSceneSession;

    /**
     * 发送类型
     */
    private String sentType = "";

    /**
     * Message title for web, music, video and mini-program shares; dispatchSendType fills in a
     * fixed default when the extra is empty.
     */
    private String title = "";

    /**
     * Body text; for web shares it becomes the description in a chat, or is appended to the title
     * for timeline and favourites.
     */
    private String sentText = "";

    private String imageUrl = "";
    /**
     * Target of the request: the webpage, music or video URL, or the page path inside a mini
     * program.
     */
    private String url = "";

    /**
     * Profile user name that jumpToPublicCode passes to WeChat.
     */
    private String publicCode = "";

    /**
     * The launch intent is kept so that dispatchSendType can read the remaining extras after the
     * image work ends.
     */
    private Intent intent = null;

    /**
     * 分享显示图片
     */
    private String shareImage = "";

    /**
     * Full share picture, written on the worker thread in loadShareImage and read later on the
     * main thread; it stays null when shareImage is empty or the load fails.
     */
    private Bitmap bitmap;
    /**
     * Preview for the message: either the picture itself or a compressed copy, capped at 400 KB
     * for mini-program shares and at THUMB_SIZE otherwise.
     */
    private Bitmap thumbBitmap;

    /**
     * 返回的code
     */
    private String authCode;

    /**
     * Read from the "xcxid" extra; when it is empty, both mini-program builders fall back to a
     * fixed user name.
     */
    private String miniProgramId = "";

    /**
     * 登录请求的 state，用于校验回调
     */
    private static volatile String authState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        initListeners();

        // initData does all the work; the two calls before it have empty bodies in this class.
        initData();
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

        // The false argument turns off the SDK's app-signature check.
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wechatAppId, false);
        // Without the client, nothing can be sent, so the screen closes with a fade and no image
        // load or dispatch happens.
        if (!wxApi.isWXAppInstalled()) {
            CenterToast.getInstance(this).showText("操作失败，没有安装微信客户端");
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            return;
        }

        // When WeChat itself starts this activity with a reply, onResp runs from the handleIntent
        // call below.
        wxApi.registerApp(AppConfig.wechatAppId);
        wxApi.handleIntent(getIntent(), this);

        intent = getIntent();

        // A missing extra means a chat share.
        wxModel = intent.getIntExtra("wxModel", SendMessageToWX.Req.WXSceneSession);
        sentType = intent.getStringExtra("sentType");
        url = intent.getStringExtra("url");
        // Only these five types read a custom shareImage; every other type keeps the empty default
        // and uses the bundled file below.
        if (sentType != null && (sentType.equals("web")
                || sentType.equals("image") || sentType.equals("music") || sentType.equals("video") || sentType.equals("mini_project"))) {
            shareImage = intent.getStringExtra("shareImage");
        }

        if (StringUtils.isEmpty(shareImage)) {
            // Fallback: a file under the app's images directory, which loadShareImage decodes from
            // disk.
            shareImage = FileUtil.getImagesDir(context) + AppConfig.shareImagePath;
        }

        // Dispatch waits for the image work, because the share builders read bitmap or
        // thumbBitmap.
        loadShareImage();
    }

    /**
     * The picture is loaded off the main thread because a URL fetch can block. Paths that start
     * with http or https go through ImageLoader, and any other value is treated as a local file
     * path for BitmapFactory. The message is posted after both branches, and also when shareImage
     * is empty, so dispatch still runs without a picture.
     */
    private void loadShareImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!StringUtils.isEmpty(shareImage)) {
                    if (shareImage.startsWith("http://") || shareImage.startsWith("https://")) {
                        bitmap = ImageLoader.loadBitmap(context, shareImage);
                        if ("mini_project".equals(sentType) && bitmap != null) {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            // Mini-program previews are measured as lossless PNG bytes against 400
                            // × 1024 = 409,600. For example, a 500 KB encoding is compressed,
                            // while a 300 KB one is used as it is.
                            if (baos.toByteArray().length > 400 * 1024) {
                                thumbBitmap = ImageLoader.compressBitmap(bitmap, 400 * 1024);
                            } else {
                                thumbBitmap = bitmap;
                            }
                        } else {
                            // Other share types get a thumbnail compressed to THUMB_SIZE (32,768
                            // bytes); an image that failed to load gives none.
                            thumbBitmap = ImageLoader.compressBitmap(bitmap, THUMB_SIZE);
                        }
                    } else {
                        // decodeFile gives null when the file is missing or cannot be decoded;
                        // that null then takes the else branch below.
                        bitmap = BitmapFactory.decodeFile(shareImage);
                        if ("mini_project".equals(sentType) && bitmap != null) {

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            if (baos.toByteArray().length > 400 * 1024) {
                                thumbBitmap = ImageLoader.compressBitmap(bitmap, 400 * 1024);
                            } else {
                                thumbBitmap = bitmap;
                            }
                        } else {
                            thumbBitmap = ImageLoader.compressBitmap(bitmap, THUMB_SIZE);
                        }
                    }
                }
                // The handler moves the rest of the work back onto the main thread, where the
                // handler was created.
                handler.sendEmptyMessage(DISPATCH_SEND_TYPE);
            }
        }).start();
    }

    /**
     * A later intent, such as a reply delivered to this running instance, is passed to onResp, and
     * then the screen closes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
        finish();
    }

    /**
     * Reads the extras each type needs and calls its builder; a null or unknown sentType sends
     * nothing. Any exception from a builder, including the IOException their signatures allow, is
     * logged, and the screen finishes in every case.
     */
    private void dispatchSendType() {

        try {
            if (sentType != null && sentType.equals("text")) {
                sentText = intent.getStringExtra("sentText");
                shareText();
            } else if (sentType != null && sentType.equals("image")) {
                //执行分享图片操作
                imageUrl = intent.getStringExtra("imageUrl");
                shareImage();
            } else if (sentType != null && sentType.equals("web")) {
                //执行分享网页操作
                url = intent.getStringExtra("url");
                // The body goes through toSafeString here because shareWebpage concatenates it
                // with the title for timeline and favourites shares.
                sentText = StringUtils.toSafeString(intent.getStringExtra("sentText"));
                title = intent.getStringExtra("title");
                if (StringUtils.isEmpty(title)) {
                    title = "驾考头条—学车之旅，我们相伴！";
                }
                shareWebpage();
            } else if (sentType != null && sentType.equals("login")) {
                //登录
                sendAuthRequest();
            } else if (sentType != null && sentType.equals("jumpToPublicCode")) {
                publicCode = intent.getStringExtra("publicCode");
                jumpToPublicCode();
            } else if (sentType != null && sentType.equals("music")) {
                title = intent.getStringExtra("title");
                sentText = intent.getStringExtra("sentText");
                if (StringUtils.isEmpty(title)) {
                    title = "驾考头条—学车之旅，我们相伴！";
                }
                shareMusic();
            } else if (sentType != null && sentType.equals("video")) {
                title = intent.getStringExtra("title");
                if (StringUtils.isEmpty(title)) {
                    title = "驾考头条—学车之旅，我们相伴！";
                }
                sentText = intent.getStringExtra("sentText");
                shareVideo();
            } else if (sentType != null && sentType.equals("mini_project")) {
                // The page path for the mini program is url, which initData already read.
                miniProgramId = intent.getStringExtra("xcxid");
                title = intent.getStringExtra("title");
                if (StringUtils.isEmpty(title)) {
                    title = "元驾考头条—学车之旅，我们相伴！";
                }
                shareMiniProgram();
            } else if (sentType != null && sentType.equals("to_mini_program")) {
                miniProgramId = intent.getStringExtra("xcxid");
                launchMiniProgram();
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        finish();
    }

    /**
     * 登录请求
     */
    private void sendAuthRequest() {
        // Asks for the snsapi_userinfo scope; the answer comes back to onResp as a SendAuth.Resp.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        String state = newAuthState();
        // The state is stored in the static field before sending, so onResp can match it even on
        // another instance of this activity; a newer request overwrites any pending state.
        authState = state;
        req.state = state;
        wxApi.sendReq(req);
    }

    /**
     * Builds 32 lowercase hex characters from 16 random bytes. Masking with 0xff turns a negative
     * byte such as -1 into 255, printed as "ff", instead of a sign-extended value.
     */
    private static String newAuthState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * 跳转微信公众号
     */
    private void jumpToPublicCode() {
        // Opens the profile named by publicCode as a normal profile, with an empty extMsg.
        JumpToBizProfile.Req req = new JumpToBizProfile.Req();
        req.toUserName = publicCode; // 公众号原始ID
        req.profileType = JumpToBizProfile.JUMP_TO_NORMAL_BIZ_PROFILE;
        req.extMsg = "";
        wxApi.sendReq(req);
    }

    /**
     * 跳转微信小程序
     */
    private void launchMiniProgram() {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // An empty miniProgramId falls back to a fixed user name.
        if (StringUtils.isEmpty(miniProgramId)) {
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序原始ID
        } else {
            req.userName = miniProgramId;
        }
        req.path = url;                  // 拉起小程序页面的可带参路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 打开正式版
        wxApi.sendReq(req);
    }


    /**
     * Shares url as a music link, with the title, the body and the preview encoded by
     * CommonUtil.bitmapToBytes. Unlike the other builders, it also closes the screen itself.
     */
    private void shareMusic() throws IOException {
        WXMusicObject music = new WXMusicObject();

        music.musicUrl = url;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = sentText;
        msg.thumbData = CommonUtil.bitmapToBytes(thumbBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        // The scene copies wxModel only for chat, timeline or favourites; any other value leaves
        // req.scene unset. The same mapping is repeated in each share builder except the
        // mini-program one.
        if (wxModel == SendMessageToWX.Req.WXSceneSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (wxModel == SendMessageToWX.Req.WXSceneTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (wxModel == SendMessageToWX.Req.WXSceneFavorite) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        }
        wxApi.sendReq(req);
        finish();
    }

    /**
     * Shares url as a video link with the same title, body and preview handling as shareMusic.
     */
    private void shareVideo() throws IOException {
        WXVideoObject video = new WXVideoObject();

        video.videoUrl = url;

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = sentText;
        msg.thumbData = CommonUtil.bitmapToBytes(thumbBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        if (wxModel == SendMessageToWX.Req.WXSceneSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (wxModel == SendMessageToWX.Req.WXSceneTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (wxModel == SendMessageToWX.Req.WXSceneFavorite) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        }
        wxApi.sendReq(req);
    }

    /**
     * Sends the full bitmap as the image and thumbBitmap as its preview; both come from
     * loadShareImage, not from the imageUrl extra.
     */
    private void shareImage() throws IOException {
        WXImageObject imageObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;

        msg.thumbData = CommonUtil.bitmapToBytes(thumbBitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        if (wxModel == SendMessageToWX.Req.WXSceneSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (wxModel == SendMessageToWX.Req.WXSceneTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (wxModel == SendMessageToWX.Req.WXSceneFavorite) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        }
        wxApi.sendReq(req);
    }

    private void shareText() {
        // An empty or missing text sends nothing, and dispatchSendType still finishes the screen.
        if ((sentText == null) || (sentText.length() == 0)) {
            return;
        }
        WXTextObject textObj = new WXTextObject();
        textObj.text = sentText;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;

        // The text is also used as the description.
        msg.description = sentText;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        if (wxModel == SendMessageToWX.Req.WXSceneSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (wxModel == SendMessageToWX.Req.WXSceneTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (wxModel == SendMessageToWX.Req.WXSceneFavorite) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        }
        wxApi.sendReq(req);
    }


    private void shareWebpage() throws MalformedURLException, IOException {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // A null title becomes empty so that replace cannot fail; every space is then removed, so
        // "A B" becomes "AB".
        title = (title == null || "".equals(title)) ? "" : title;
        title = title.replace(" ", "");
        // Timeline and favourites show only a title, so the body is appended to it, while a chat
        // keeps the two apart. For example, title "AB" with body "xy" gives "ABxy" on the
        // timeline.
        if (wxModel == SendMessageToWX.Req.WXSceneTimeline) {
            msg.title = title + sentText;
            msg.description = "";
        } else if (wxModel == SendMessageToWX.Req.WXSceneSession) {
            msg.title = title;
            msg.description = sentText;
        } else if (wxModel == SendMessageToWX.Req.WXSceneFavorite) {
            msg.title = title + sentText;
            msg.description = "";
        }

        // A preview is attached only when one was loaded.
        if (thumbBitmap != null) {
            msg.thumbData = CommonUtil.bitmapToBytes(thumbBitmap, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (wxModel == SendMessageToWX.Req.WXSceneSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (wxModel == SendMessageToWX.Req.WXSceneTimeline) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (wxModel == SendMessageToWX.Req.WXSceneFavorite) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        }
        wxApi.sendReq(req);
    }


    private void shareMiniProgram() {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = "https://m.app.example"; // 兼容低版本的网页链接
        if (StringUtils.isEmpty(miniProgramId)) {
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        } else {
            miniProgramObj.userName = miniProgramId;
        }
        miniProgramObj.path = url;            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = "";               // 小程序消息desc
        // setThumbImage encodes thumbBitmap itself; loadShareImage sized it up to 400 KB for this
        // type.
        msg.setThumbImage(thumbBitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Always sent to a chat, whatever wxModel holds.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }


    /**
     * Requests that WeChat sends to the app are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Byte limit for previews of every type except mini-program shares.
     */
    private static final int THUMB_SIZE = 32768;
    /**
     * Message code that loadShareImage posts when its work ends.
     */
    private static final int DISPATCH_SEND_TYPE = 10001;
    /**
     * Built while the activity is constructed on the main thread, so it binds to the main looper
     * and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DISPATCH_SEND_TYPE) {
                dispatchSendType();
            }
        }
    };

    /**
     * Replies are told apart by their transaction: every share builder sets one through
     * buildTransaction, while the login, profile-jump and mini-program-launch requests leave it
     * unset.
     */
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //发送被拒绝
                if (!"".equals(resp.transaction)) {
                    CenterToast.getInstance(context).showText("分享被拒绝啦！");
                } else {
                    CenterToast.getInstance(context).showText("登录被拒绝啦！");
                }
                finish();
                break;
            // Send failures and unsupported requests show nothing and leave the screen open.
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                break;

            case BaseResp.ErrCode.ERR_UNSUPPORT:
                break;

            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (TextUtils.isEmpty(resp.transaction)) {
                    CenterToast.getInstance(context).showText("登录取消啦！");
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (!TextUtils.isEmpty(resp.transaction)) {
                    CenterToast.getInstance(this).showText("分享成功！");
                    // Posts event code 20011 with no payload to RxBus subscribers, and only after
                    // a successful share.
                    RxBus.getInstance().post(Event.create(20011, null));
                    finish();
                } else if (resp instanceof SendAuth.Resp) {
                    // A reply without a transaction answers sendAuthRequest, or else a mini-program
                    // launch or profile jump, which needs nothing here.
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    // Reading and then clearing the static state makes each state usable once, so
                    // a second reply with the same state fails the check.
                    String expectedState = authState;
                    authState = null;
                    // A reply whose state does not match, or that arrives with no pending request,
                    // is dropped and no code is stored.
                    if (expectedState != null && expectedState.equals(authResp.state)) {
                        authCode = authResp.code;
                        if (authCode != null) {
                            // The code is left in the static AppConfig.wechatAuthCode for other
                            // code to read.
                            AppConfig.wechatAuthCode = authCode;
                        }
                    }
                }
                break;
        }
    }

    // 以类型加当前时间生成请求的 transaction
    private String buildTransaction(final String type) {
        // A null type gives the millisecond time alone; otherwise "text" at time 123 gives
        // "text123". Either way the transaction is never empty, which onResp relies on to
        // recognise share replies.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
