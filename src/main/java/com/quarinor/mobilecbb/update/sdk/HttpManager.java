/*
 * Sends one asynchronous GET with query parameters and turns the outcome into Handler messages.
 * Success sends what 111 with the parsed JSONObject in obj, failure sends 112, and 115 follows
 * when the request finishes. All instances share one static AsyncHttpClient, whose 20-second
 * timeout is set once when the class loads.
 */
package com.quarinor.mobilecbb.update.sdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarinor.mobilecbb.update.sdk.util.UpdateUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Do Network manage here.
 */
public class HttpManager {
    private static final String TAG = UpdateUtils.DEBUG? "ljc" : HttpManager.class.getName();
    private static final boolean DEBUG = UpdateUtils.DEBUG;

    /**
     * This client is shared by every instance and every request, so the timeout set in the static
     * block applies to all of them.
     */
    private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    private RequestParams postContent;
    private String url;
    private Handler handler;

    HttpManager(String url, RequestParams postContent, Handler handler) {
        this.handler = handler;
        this.postContent = postContent;
        this.url = url;
    }

    static {
        asyncHttpClient.setTimeout(20 * 1000);
    }

    public void doGet() {
        logd("doGet() postData =" + url + postContent);
        JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler("UTF-8") {

            @Override
            public void onSuccess(int status, Header[] headers, JSONObject response) {
                logd("doGet() successs response = " + response.toString());
                // Message.obtain(handler) sets the target, so sendToTarget delivers to the handler
                // passed to the constructor.
                Message msg = Message.obtain(handler);
                // success response
                msg.what = 111;
                msg.obj = response;
                msg.sendToTarget();
            }

            @Override
            public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                logd("doGet() failed response = " + throwable.toString());
                Message msg = Message.obtain(handler);
                // failed response
                msg.what = 112;
                // No payload is attached, so the receiver gets neither the status code nor the
                // error.
                msg.sendToTarget();
            }

            @Override
            public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
                // A body that is no JSON (an error page) fails the same way.
                onFailure(status, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFinish() {
                logd("doGet() finish()");
                Message msg = Message.obtain(handler);
                // request finished
                msg.what = 115;
                msg.sendToTarget();
            }
        };

        // The params are sent as the URL query string. The call returns at once and the callbacks
        // run later.
        HttpManager.asyncHttpClient.get(url, postContent, responseHandler);
    }

    private static void logd(String msg) {
        // Nothing is logged unless the DEBUG flag is set.
        if (DEBUG) {
            Log.d(TAG, "HttpManager " + msg);
        }
    }
}
