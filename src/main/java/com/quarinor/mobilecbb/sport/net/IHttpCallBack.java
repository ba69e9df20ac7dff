package com.quarinor.mobilecbb.sport.net;

/**
 * HttpAyncTask 的回调，与账号库的回调相同
 */
public interface IHttpCallBack extends com.dranovel.phiaccount.tools.IHttpCallBack {
}
