/*
 * Sends every step-server call through one static AsyncHttpClient. Its connect and response
 * timeouts are set once, from Constant, in the static initializer. doPost and doGet pass the URL,
 * params and JSON handler straight through.
 */
package com.quarinor.mobilecbb.sport.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarinor.mobilecbb.sport.config.Constant;

/**
 * 计步服务器的异步请求
 */
public class HttpUtil {
    /**
     * Shared by all callers, so the timeouts set below apply to every request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setConnectTimeout(Constant.connectOut);
        client.setResponseTimeout(Constant.getOut);
    }

    public static void doPost(String url, RequestParams params, JsonHttpResponseHandler handler) {
        client.post(url, params, handler);
    }

    public static void doGet(String url, RequestParams params, JsonHttpResponseHandler handler) {
        client.get(url, params, handler);
    }
}
