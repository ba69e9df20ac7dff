/*
 * Defines the callback for PortraitAyncTask, covering start, progress, success with the body
 * bytes, failure and cancellation.
 */
package com.dranovel.phiaccount.tools;

/**
 * 异步请求的回调
 */
public interface IHttpCallBack {
    void onStart();

    void onLoad(int current, int total);

    void onSuccess(byte[] data);

    void onFailure(String message);

    void onCancel();
}
