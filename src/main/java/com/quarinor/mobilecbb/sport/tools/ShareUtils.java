/*
 * Shares images through the system chooser or the WeChat SDK, and saves scaled thumbnails into the
 * image cache directory under random names.
 */
package com.quarinor.mobilecbb.sport.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.quarinor.mobilecbb.sport.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 分享：系统分享面板与微信
 */
public class ShareUtils {
    private static final int THUMB_SIZE = 120;

    /**
     * 打开系统分享面板分享图片
     */
    public static void shareImg(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_title));
        // NEW_TASK lets a context that is not an activity start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * 保存缩略图到图片缓存目录
     */
    public static void saveThumb(Context context, Bitmap bitmap) {
        // Width is fixed at 120 and height keeps the aspect ratio: 1080x1920 becomes 120x213; the
        // max guards against a zero width.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()), true);
        // saveBitmapToFile only creates the image directory, so the thumb subdirectory is made
        // here first.
        new File(FileUtils.getCacheImgDir(), "thumb").mkdirs();
        BitmapUtils.saveBitmapToFile("thumb" + File.separator + TraceUtils.getUUID() + ".png", thumb);
    }

    /**
     * 分享到微信：scene 0 聊天，1 朋友圈。有链接时分享网页，否则分享图片
     */
    public static void shareWx(Context context, Bitmap bitmap, String url, String title, String description, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, context.getString(R.string.WX_APP_ID), true);
        // Without WeChat installed only a toast is shown and nothing is sent.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "请安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        api.registerApp(context.getString(R.string.WX_APP_ID));
        // A non-null url sends a web page, otherwise the bitmap itself; the bitmap is needed
        // either way because the thumbnail below is cut from it.
        WXMediaMessage message = new WXMediaMessage(url != null ? new WXWebpageObject(url) : new WXImageObject(bitmap));
        message.title = title;
        message.description = description;
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        // The thumbnail is always squeezed to 120x120 at JPEG quality 80, whatever the source
        // aspect ratio.
        Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true).compress(Bitmap.CompressFormat.JPEG, 80, thumb);
        message.thumbData = thumb.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;
        api.sendReq(req);
    }
}
