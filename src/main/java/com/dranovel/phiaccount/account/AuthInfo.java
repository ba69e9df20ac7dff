/*
 * Mutable holder for a login credential, whose four values are all strings. User carries one
 * through getAuthInfo and setAuthInfo.
 */
package com.dranovel.phiaccount.account;

/**
 * 登录凭证
 */
public class AuthInfo {
    private String accessToken;
    /**
     * Kept as text, so any conversion to a number or duration is left to the reader.
     */
    private String expireseIn;
    private String openId;
    private String openKey;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpireseIn() {
        return expireseIn;
    }

    public void setExpireseIn(String expireseIn) {
        this.expireseIn = expireseIn;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenKey() {
        return openKey;
    }

    public void setOpenKey(String openKey) {
        this.openKey = openKey;
    }
}
