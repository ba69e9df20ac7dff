/*
 * Drives an avatar change. showPortraitDialog offers the camera or the gallery and starts the
 * chosen one for a result, startPhotoZoom sends an image to the system crop action, and
 * uploadPortrait compresses and Base64-encodes the bitmap and posts it through AccountUtils. The
 * results arrive in the Activity's onActivityResult under the three request codes, so setActivity
 * must be called with that Activity before the dialog or crop is started. On upload success the
 * stored user's figure URL is updated, and either outcome is reported with a toast on the
 * application context.
 */
package com.dranovel.phiaccount.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.dranovel.phiaccount.account.AccountCons;
import com.dranovel.phiaccount.account.AccountHttpEntity;
import com.dranovel.phiaccount.account.AccountMgr;
import com.dranovel.phiaccount.account.AccountUtils;
import com.dranovel.phiaccount.account.User;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 头像：拍照或从相册选择，裁剪后上传
 */
public class HeadPortraitTool {
    /**
     * These request codes are passed to startActivityForResult, and onActivityResult tells camera,
     * gallery and crop results apart by them.
     */
    private static final int PHOTO_REQUEST_CAMERA = 0;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 1; // 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 2; // 结果
    /**
     * Written to the root of external storage when the camera is given an output file.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";// 头像名称

    private static HeadPortraitTool uniqueInstance;
    private Context mContext;
    /**
     * The host Activity. startPhotoZoom calls it directly, so it must be set before that call.
     */
    private Activity mActivity;

    private HeadPortraitTool(Context context) {
        // The application context outlives the Activity, so toasts and account calls made from the
        // upload callback do not depend on the screen still existing.
        mContext = context.getApplicationContext();
    }

    public static synchronized HeadPortraitTool getInstance(Context context) {
        if (uniqueInstance == null) {
            uniqueInstance = new HeadPortraitTool(context);
        }
        return uniqueInstance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * True only for MEDIA_MOUNTED, which means readable and writable. A read-only mount counts as
     * no card.
     */
    public boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public void showPortraitDialog() {
        new AlertDialog.Builder(mActivity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is the first item, the camera, and any other index means the
                        // gallery.
                        if (which == 0) {
                            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Only with storage mounted does the camera get EXTRA_OUTPUT, and then
                            // it writes the full photo to faceImage.jpg. Without it, the result
                            // carries just a small thumbnail in its "data" extra.
                            if (hasSdCard()) {
                                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(
                                        new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                            }
                            mActivity.startActivityForResult(camera, PHOTO_REQUEST_CAMERA);
                        } else {
                            Intent gallery = new Intent(Intent.ACTION_PICK);
                            gallery.setType("image/*");
                            mActivity.startActivityForResult(gallery, PHOTO_REQUEST_GALLERY);
                        }
                    }
                }).show();
    }

    /**
     * 裁剪为 150×150，结果以 "data" 返回
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Equal aspect values lock the crop box to a square, so the 150×150 output is not
        // stretched.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        mActivity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    public void uploadPortrait(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG quality 90 out of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP leaves out line breaks, so the whole image is a single-line form value.
        String bitstring = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        AccountUtils.editAccountHeadportrait(mContext, bitstring, new IHttpCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoad(int current, int total) {
            }

            @Override
            public void onSuccess(byte[] data) {
                // The body is decoded with the platform default charset.
                AccountHttpEntity entity = AccountUtils.parseHttpData(new String(data));
                // The constant is on the left, so a reply with a null status falls to the else
                // branch instead of throwing.
                if (AccountCons.HTTP_RESULT_CODE_SUCCESSS.equals(entity.getStatus())) {
                    AccountMgr accountMgr = AccountMgr.getUniqueInstance(mContext);
                    // Only the figure URL is taken from the reply. The other fields of the locally
                    // held user stay as they were before updateUser.
                    User user = accountMgr.getAuthentorUserInfo();
                    user.setFigureurl(entity.getUser().getFigureurl());
                    accountMgr.updateUser(user);
                    Toast.makeText(mContext, "头像上传成功", Toast.LENGTH_SHORT).show();
                } else {
                    // The server's desc text is shown as the error.
                    Toast.makeText(mContext, entity.getDesc(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                // The failure message is ignored in favour of fixed text about the network.
                Toast.makeText(mContext, "头像上传失败，请检查网络情况", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
            }
        });
    }
}
