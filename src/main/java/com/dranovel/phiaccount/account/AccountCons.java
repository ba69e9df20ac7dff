/*
 * Holds the account server endpoints, each built by appending a path to BASE_URL. It also holds
 * the account type, JSON field names and status codes that the login and profile code match
 * against.
 */
package com.dranovel.phiaccount.account;

public class AccountCons {
    /* 正式服务器地址 */
    private static final String ACCOUNT_URL = "https://cloud.account.example";

    /* 调试服务器地址 */
    private static final String DEBUG_SERVER_IP = "https://cloud.account.example";

    /**
     * BASE_URL is also the prefix WebViewActivity requires of every URL it is asked to load, so
     * any endpoint moved off it stops opening there.
     */
    public static final String BASE_URL = ACCOUNT_URL
            + "/mobile-user/";
    
    public static final String LOGIN_URI = BASE_URL + "generalunify/tologin";
    // 账号类型
    public static final String ACCOUNT_TYPE = "PhiAccount";
    // 登录完成返回的码
    public static final int LOGIN_SUCCESS_CODE = 1010;
    // HTTP返回码
    public static final String HTTP_RESULT_CODE_IDENTIFICATION = "status";
    public static final String HTTP_RESULT_CODE_SUCCESSS = "001";
    public static final String HTTP_RESULT_CODE_FAIL = "000";
    
    public static final String PARAM_TOKEN = "accessToken";
    public static final String PARAM_OPENID = "openId";
    public static final String PARAM_EXPIRESEIN = "expireseIn";
    public static final String PARAM_HEADPORTRATI = "headPortrait";
    
    public static final String PORTRAIT_URI = BASE_URL + "unify/topersoninfo";
    public static final String THREE_BIND_URI = BASE_URL + "unify/tothreebind";
    public static final String MAIL_REGISTER = BASE_URL + "generalunify/toregistermail";
    public static final String PHONE_REGISTER = BASE_URL + "generalunify/toregisterphone";
    public static final String EDIT_USER_DETAIL = BASE_URL + "profile/updateUserInfo";
    public static final String UPLOAD_HEADPORTRAIT_URI = BASE_URL
            + "useroperate/uploadHeadPortrait";
}
