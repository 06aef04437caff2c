/*
 * Mutable holder for a user's login profile fields, plus string codes for the login channel and
 * integer result codes. Setters store what they are given with no checks, so every field is null
 * until it is set. The four APP_LINK_* values match the codes listed in the comment on applink.
 */
package com.garmetro.jktt.login.bean;

public class LoginBean {

    /**
     * Channel codes held as plain strings, so comparing them with applink needs equals rather than
     * ==.
     */
    public static final String APP_LINK_TEL = "tel";
    public static final String APP_LINK_QQ = "qq";
    public static final String APP_LINK_WE_CHAT = "wx";
    public static final String APP_LINK_WEI_BO = "wb";

    /**
     * Result codes with the distinct values 200, 202 and 201, so code can branch on them with a
     * switch.
     */
    public static final int LOGIN_SUCCESS = 200;
    public static final int PHONE_VERIFY_SEND_SUCCESS = 202;
    public static final int FIRST_OTHER_LOGIN_SUCCESS = 201;



    /**
     * 第三方登陆,授权用户唯一标识
     */
    private String openId;

    /**
     * 包名
     */
    private String pkgname;

    /**
     * 昵称
     */
    private String nickName;

    /**
     * 性别
     */
    private String sex;

    /**
     * 所在地区
     */
    private String pca;

    /**
     * 图像
     */
    private String photo;

    /**
     * 手机号
     */
    private String mobileTel;


    /**
     * 登录方式
     * tel 手机号，qq qq登录，wx 微信登录，wb 微博登录
     */
    private String applink;

    /**
     * Has no doc comment and is held apart from openId; nothing in this class derives one value
     * from the other.
     */
    private String unionid;

    public String getApplink() {
        return applink;
    }

    /**
     * Accepts any string; nothing limits it to the APP_LINK_* codes.
     */
    public void setApplink(String applink) {
        this.applink = applink;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPca() {
        return pca;
    }

    public void setPca(String pca) {
        this.pca = pca;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMobileTel() {
        return mobileTel;
    }

    public void setMobileTel(String mobileTel) {
        this.mobileTel = mobileTel;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }
}
