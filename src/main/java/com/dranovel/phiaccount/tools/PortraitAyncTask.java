/*
 * Posts URL-encoded form parameters to a URL on an AsyncTask background thread and reports the
 * outcome to an IHttpCallBack on the UI thread. onStart fires first, then onSuccess with the raw
 * body on HTTP 200 or onFailure otherwise, or onCancel if the task was cancelled. All input comes
 * from the constructor, and execute arguments are ignored. A null callback is allowed and silences
 * every report.
 */
package com.dranovel.phiaccount.tools;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * 账号信息的表单提交 (POST)，结果交给回调
 */
public class PortraitAyncTask extends AsyncTask<Object, Object, byte[]> {
    private IHttpCallBack requestCallBack;
    private List<NameValuePair> params;
    private String url;

    public PortraitAyncTask(String uri, List<NameValuePair> params, IHttpCallBack callBack) {
        this.requestCallBack = callBack;
        this.url = uri;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
        if (requestCallBack != null)
            requestCallBack.onStart();
    }

    @Override
    protected byte[] doInBackground(Object... objects) {
        try {
            HttpClient hc = new DefaultHttpClient();
            // Each task builds a fresh client with a 15 s connect timeout and a 15 s read timeout.
            hc.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            hc.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
            HttpPost request = new HttpPost(url);
            // UTF-8 form encoding keeps non-ASCII values intact.
            request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = hc.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toByteArray(response.getEntity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(byte[] data) {
        if (requestCallBack == null) {
            return;
        }
        if (data == null) {
            requestCallBack.onFailure("HttpUtils cause error ,please check");
        } else {
            requestCallBack.onSuccess(data);
        }
    }

    @Override
    protected void onCancelled() {
        if (requestCallBack != null)
            requestCallBack.onCancel();
    }
}
