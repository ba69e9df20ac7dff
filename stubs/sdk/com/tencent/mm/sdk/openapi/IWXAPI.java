/*
 * Stand-in for WeChat's open SDK (a sign-in and share service that can't be had here): WeChat is not installed.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
