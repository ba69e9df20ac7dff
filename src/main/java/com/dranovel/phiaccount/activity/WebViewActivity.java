/*
 * Shows the account server's web pages in a CustomWebView whose JavaScript can call
 * WebAppInterface as "accountBridgeObj", and is an AccountAuthenticatorActivity. On creation it
 * registers itself with WebAppInterface, HeadPortraitTool and the AccountUtils activity list, then
 * loads the "url" extra. onActivityResult carries the avatar flow on: a camera or gallery result
 * goes to HeadPortraitTool for cropping, and the cropped bitmap is handed to it for upload.
 */
package com.dranovel.phiaccount.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.widget.LinearLayout;

import com.dranovel.phiaccount.WebAppInterface;
import com.dranovel.phiaccount.account.AccountCons;
import com.dranovel.phiaccount.account.AccountUtils;
import com.dranovel.phiaccount.tools.CustomWebView;
import com.dranovel.phiaccount.tools.HeadPortraitTool;

import java.io.File;

public class WebViewActivity extends AccountAuthenticatorActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName();
    private CustomWebView mCustomWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Both helpers are given this activity before any page loads.
        WebAppInterface.getInstance(this).setActivity(this);
        HeadPortraitTool.getInstance(this).setActivity(this);
        
        AccountUtils.pushToStack(this);
        initWebView();
        String url = getIntent().getStringExtra("url");
        // Any URL outside BASE_URL closes the screen without loading. A missing extra gives null,
        // which passes this check and reaches loadUrl.
        if (url != null && !url.startsWith(AccountCons.BASE_URL)) {
            finish();
            return;
        }
        mCustomWebView.loadUrl(url);

    }

    private void initWebView() {
        mCustomWebView = new CustomWebView(this);
        mCustomWebView.setFocusable(true);
        mCustomWebView.setFocusableInTouchMode(true);
        mCustomWebView.addJavascriptInterface(
                WebAppInterface.getInstance(this), "accountBridgeObj");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // No layout is set, so the web view added here fills the window.
        addContentView(mCustomWebView, params);
    }
    
    private static final int PHOTO_REQUEST_CAMERA = 0;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 1; // 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 2; // 结果
    /**
     * The camera branch reads its photo from this file name in the external storage root.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";// 头像名称

    /*
     * 获得照片后的接口回调函数
     * 
     * @see android.accounts.AccountAuthenticatorActivity#onActivityResult(int,
     * int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled pick, skips every branch.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
            case PHOTO_REQUEST_CAMERA:
                if (HeadPortraitTool.getInstance(this).hasSdCard()) {
                    File tempFile = new File(
                            Environment.getExternalStorageDirectory(),
                            IMAGE_FILE_NAME);
                    Uri photoUri = Uri.fromFile(tempFile);
                    HeadPortraitTool.getInstance(this).startPhotoZoom(photoUri);
                }
                break;

            case PHOTO_REQUEST_GALLERY:
                // The gallery result carries the chosen image's Uri in the returned intent.
                HeadPortraitTool.getInstance(this).startPhotoZoom(data.getData());
                break;

            case PHOTO_REQUEST_CUT:
                // The crop result returns the bitmap in the "data" extra; a null bitmap uploads
                // nothing.
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    HeadPortraitTool.getInstance(this).uploadPortrait(bitmap);
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        
    }


}
