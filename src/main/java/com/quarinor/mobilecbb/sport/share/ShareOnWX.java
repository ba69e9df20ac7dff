/*
 * Delegates to ShareUtils.shareWx with no title or description; a non-null url shares a web page
 * instead of the image.
 */
package com.quarinor.mobilecbb.sport.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.quarinor.mobilecbb.sport.tools.ShareUtils;

/**
 * 分享图片到微信：scene 0 聊天，1 朋友圈
 */
public class ShareOnWX {
    public static void SendToWX(Context context, Bitmap bitmap, String url, int scene) {
        ShareUtils.shareWx(context, bitmap, url, null, null, scene);
    }
}
