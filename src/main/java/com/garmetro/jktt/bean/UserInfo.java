/*
 * Serializable record of one user's account, profile, driving-school, region, verification and
 * points data, with a plain getter and setter per field. Most string fields start as an empty
 * string, while some (UserCode, ID fields, Tel, Address, verify codes, timestamps, login fields,
 * some KEY fields) start as null. SQH starts as "0" and IntegralLevel as -1. UserSession hands out
 * a new default instance when nobody is logged in, so these defaults are what callers see before
 * login.
 */
package com.garmetro.jktt.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize after fields change. Changing
     * it makes the old data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 5375513832732540421L;

    /**
     * 用户主键
     */
    private String SQH = "0";
    /**
     * 用户主键KEY
     */
    private String SQHKEY = "";
    /**
     * 用户名
     */
    private String UserName = "";
    /**
     * 用户编号
     */
    private String UserCode;
    /**
     * 用户昵称
     */
    private String NickName = "";
    /**
     * 真实姓名
     */
    private String RealName = "";
    /**
     * 头像
     */
    private String Photo = "";
    /**
     * 性别
     */
    private String Sex = "";
    /**
     * 证件类别
     */
    private String IDType;
    /**
     * 证件号码
     */
    private String IDCard;
    /**
     * 联系电话
     */
    private String Tel;
    /**
     * 联系手机
     */
    private String MobileTel = "";
    /**
     * 电子邮箱
     */
    private String Email = "";
    /**
     * 驾驶证类型
     */
    private String DriveType;
    /**
     * QQ号码
     */
    private String QQ = "";
    /**
     * 驾校编号
     */
    private String JXCode = "";
    /**
     * 驾校名称
     */
    private String JXName = "";

    /**
     * 省市区
     */
    private String PCA = "";
    /**
     * Starts as an empty string like PCA. Its getter and setter do no checking.
     */
    private String PCAURL = "";
    /**
     * 官方省市区名
     */
    private String PCAName = "";
    /**
     * 生日
     */
    private String BirthDay = "";
    /**
     * 家庭住址
     */
    private String Address;

    /**
     * Starts as null, unlike most string fields in this class.
     */
    private String MobileTelVerifyCode;
    private String EmailVerifyCode;
    /**
     * 身份证验证（签名）
     */
    private String IDVerify;

    /**
     * Starts as null, while EditionDT on the next line starts as an empty string, so callers must
     * handle both null and "".
     */
    private String CreateDT;
    private String EditionDT = "";
    private String LastLoginIP;
    private String LastLoginDT;
    /**
     * 学习步骤
     */
    private String StudyStep = "";
    /**
     * 积分的级别
     */
    private int IntegralLevel = -1;
    /**
     * Kept as a string, like IntegralSum, while IntegralLevel is an int.
     */
    private String IntegralAmount = "";
    /**
     * 累计积分数量
     */
    private String IntegralSum = "";

    /**
     * Two constant sex values; no code here enforces that Sex holds one of them.
     */
    public static final String MAN = "男";
    public static final String WOMAN = "女";

    /**
     * Starts as null, unlike SQH and SQHKEY, which start as "0" and "".
     */
    private String SQHTOKEN;
    private String UserNameKEY = "";
    private String MobileTelKEY;
    private String EmailKEY;
    private String UserNameCP;
    private String DataFrom = "";
    /**
     * Like the other strings, it holds whatever value is set, with no parsing.
     */
    private String VipClassExpire = "";//vip系列产品的vip会员剩下的有效期
    private String userAppLinks = "";//用户拥有的版本链接


    /**
     * Defaults to "0". UserSession.getSqh also returns "0" when this is empty.
     */
    public String getSQH() {
        return SQH;
    }

    /**
     * UserSession.setCurrentUser parses a non-empty value with Integer.valueOf, so anything other
     * than a decimal integer throws NumberFormatException there.
     */
    public void setSQH(String SQH) {
        this.SQH = SQH;
    }

    public String getUserCode() {
        return UserCode;
    }

    public void setUserCode(String userCode) {
        UserCode = userCode;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getIDType() {
        return IDType;
    }

    public void setIDType(String IDType) {
        this.IDType = IDType;
    }

    /**
     * Returns null until set, since IDCard has no default.
     */
    public String getIDCard() {
        return IDCard;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getDriveType() {
        return DriveType;
    }

    public void setDriveType(String driveType) {
        DriveType = driveType;
    }

    public String getJXCode() {
        return JXCode;
    }

    public void setJXCode(String JXCode) {
        this.JXCode = JXCode;
    }

    public String getJXName() {
        return JXName;
    }

    public void setJXName(String JXName) {
        this.JXName = JXName;
    }

    public String getBirthDay() {
        return BirthDay;
    }

    public void setBirthDay(String BirthDay) {
        this.BirthDay = BirthDay;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getMobileTel() {
        return MobileTel;
    }

    public void setMobileTel(String mobileTel) {
        MobileTel = mobileTel;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getQQ() {
        return QQ;
    }

    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public String getPCA() {
        return PCA;
    }

    public void setPCA(String PCA) {
        this.PCA = PCA;
    }

    /**
     * Returns "" until set.
     */
    public String getPCAURL() {

        return PCAURL;
    }

    public void setPCAURL(String PCAURL) {
        this.PCAURL = PCAURL;
    }

    public String getPCAName() {
        return PCAName;
    }

    public void setPCAName(String PCAName) {
        this.PCAName = PCAName;
    }

    /**
     * Returns null until set.
     */
    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getMobileTelVerifyCode() {
        return MobileTelVerifyCode;
    }

    public void setMobileTelVerifyCode(String mobileTelVerifyCode) {
        MobileTelVerifyCode = mobileTelVerifyCode;
    }

    public String getEmailVerifyCode() {
        return EmailVerifyCode;
    }

    public void setEmailVerifyCode(String emailVerifyCode) {
        EmailVerifyCode = emailVerifyCode;
    }

    public String getIDVerify() {
        return IDVerify;
    }

    public void setIDVerify(String IDVerify) {
        this.IDVerify = IDVerify;
    }

    public String getCreateDT() {
        return CreateDT;
    }

    public void setCreateDT(String createDT) {
        CreateDT = createDT;
    }

    public String getEditionDT() {
        return EditionDT;
    }

    public void setEditionDT(String editionDT) {
        EditionDT = editionDT;
    }

    public String getLastLoginIP() {
        return LastLoginIP;
    }

    public void setLastLoginIP(String lastLoginIP) {
        LastLoginIP = lastLoginIP;
    }

    public String getLastLoginDT() {
        return LastLoginDT;
    }

    public void setLastLoginDT(String lastLoginDT) {
        LastLoginDT = lastLoginDT;
    }

    public String getStudyStep() {
        return StudyStep;
    }

    public void setStudyStep(String studyStep) {
        StudyStep = studyStep;
    }

    public String getIntegralAmount() {
        return IntegralAmount;
    }

    public void setIntegralAmount(String integralAmount) {
        IntegralAmount = integralAmount;
    }

    public String getIntegralSum() {
        return IntegralSum;
    }

    public void setIntegralSum(String integralSum) {
        IntegralSum = integralSum;
    }

    /**
     * Returns "" by default. UserSession.setCurrentUser stores "0" instead when this is empty.
     */
    public String getSQHKEY() {
        return SQHKEY;
    }

    public void setSQHKEY(String SQHKEY) {
        this.SQHKEY = SQHKEY;
    }

    /**
     * Returns null until set.
     */
    public String getSQHTOKEN() {
        return SQHTOKEN;
    }

    public void setSQHTOKEN(String SQHTOKEN) {
        this.SQHTOKEN = SQHTOKEN;
    }

    public String getUserNameKEY() {
        return UserNameKEY;
    }

    public void setUserNameKEY(String userNameKEY) {
        UserNameKEY = userNameKEY;
    }

    public String getMobileTelKEY() {
        return MobileTelKEY;
    }

    public void setMobileTelKEY(String mobileTelKEY) {
        MobileTelKEY = mobileTelKEY;
    }

    public String getEmailKEY() {
        return EmailKEY;
    }

    public void setEmailKEY(String emailKEY) {
        EmailKEY = emailKEY;
    }

    public String getUserNameCP() {
        return UserNameCP;
    }

    public void setUserNameCP(String userNameCP) {
        UserNameCP = userNameCP;
    }

    /**
     * Returns -1 until a level has been set.
     */
    public int getIntegralLevel() {
        return IntegralLevel;
    }

    public void setIntegralLevel(int integralLevel) {
        IntegralLevel = integralLevel;
    }

    public String getDataFrom() {
        return DataFrom;
    }

    public void setDataFrom(String dataFrom) {
        DataFrom = dataFrom;
    }

    /**
     * Returns "" until set.
     */
    public String getVipClassExpire() {
        return VipClassExpire;
    }

    public void setVipClassExpire(String vipClassExpire) {
        VipClassExpire = vipClassExpire;
    }

    public String getUserAppLinks() {
        return userAppLinks;
    }

    public void setUserAppLinks(String userAppLinks) {
        this.userAppLinks = userAppLinks;
    }
}
