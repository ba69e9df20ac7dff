/*
 * Mutable holder for an account user's profile, the linked QQ and WeChat fields, and a nested
 * AuthInfo credential. After an avatar upload, HeadPortraitTool copies the server's figure URL
 * into the stored User and passes it to AccountMgr.updateUser.
 */
package com.dranovel.phiaccount.account;

/**
 * 账号用户信息，以 JSON 保存在账号的 "account_data" 中
 */
public class User {
    private String quarinorId;
    private String nickname;
    private String sex;
    /**
     * The avatar image URL. It is the one field HeadPortraitTool replaces after a successful
     * portrait upload.
     */
    private String figureurl;
    private String userPhoneNumb;
    private String birthday;
    private String userEmail;
    private String openqq;
    private String openqqinfo;
    private String openweixin;
    private String openweixininfo;
    /**
     * May be null until set, so callers must check it before reading the credential.
     */
    private AuthInfo authInfo;

    public String getQuarinorId() {
        return quarinorId;
    }

    public void setQuarinorId(String quarinorId) {
        this.quarinorId = quarinorId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getFigureurl() {
        return figureurl;
    }

    public void setFigureurl(String figureurl) {
        this.figureurl = figureurl;
    }

    public String getUserPhoneNumb() {
        return userPhoneNumb;
    }

    public void setUserPhoneNumb(String userPhoneNumb) {
        this.userPhoneNumb = userPhoneNumb;
    }

    /**
     * From birthday down to open-WeChat info, the fields have setters but no getters in this
     * class, so reading them back needs direct field access.
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setOpenqq(String openqq) {
        this.openqq = openqq;
    }

    public void setOpenqqinfo(String openqqinfo) {
        this.openqqinfo = openqqinfo;
    }

    public void setOpenweixin(String openweixin) {
        this.openweixin = openweixin;
    }

    public void setOpenweixininfo(String openweixininfo) {
        this.openweixininfo = openweixininfo;
    }

    public AuthInfo getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(AuthInfo authInfo) {
        this.authInfo = authInfo;
    }
}
