/*
 * Builds the route share picture. The map image fills the top, dimmed by a translucent black
 * rectangle, with the avatar, nickname, date and logo placed over it; a green strip beneath holds
 * the bottom image, centred vertically. The constructor recomputes the canvas height from the two
 * bitmaps and a padding, replacing the base default, and prepare() queues all markers for the base
 * class to draw. Once the image is saved, the file path is handed to ShareUtils.shareImg.
 */
package com.quarinor.mobilecbb.sport.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.dranovel.phiaccount.ExternalInterface;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.tools.BitmapUtils;
import com.quarinor.mobilecbb.sport.tools.DensityUtils;
import com.quarinor.mobilecbb.sport.tools.FileUtils;
import com.quarinor.mobilecbb.sport.tools.ShareUtils;
import com.quarinor.mobilecbb.sport.tools.TimeFormatHelper;

import java.io.File;

/**
 * 轨迹分享图片
 *
 */
public class MapShareTask extends BaseShareTask {

    private Bitmap mBottomBmp;
    private Bitmap mMapBmp;
    private Context mContext;
    private String mNickName;
    private FragmentManager mManager;

    private String mHeaderPath;
    private int mBottomPading;

    public MapShareTask(Context context, FragmentManager manager, Bitmap bottom, Bitmap mapBmp) {
        super(context);
        mContext = context;
        mBottomBmp = bottom;
        mMapBmp = mapBmp;
        mManager = manager;
        mBottomPading = mContext.getResources().getDimensionPixelSize(R.dimen.share_map_bottom_pading);
        // Map height plus bottom height plus padding above and below: 1000 + 300 + 2 * 40 gives
        // 1380.
        mHeight = mMapBmp.getHeight() + mBottomBmp.getHeight() + mBottomPading * 2;

        PersonManager.getInstance(context);
        PersonInfo mPerson = PersonManager.getPersonInfo();
        mNickName = mPerson.getName();
        if (TextUtils.isEmpty(mNickName) || TextUtils.equals("null", mNickName)) {
            mNickName = mContext.getResources().getString(R.string.app_name);
        }

        ExternalInterface mExternalInterface = new ExternalInterface(mContext);
        String uid = mExternalInterface.getQuarinorId();
        mHeaderPath = FileUtils.getSDPath()
                + "/QuariNorSport/cache/image/"
                + uid
                + File.separator
                + "header.jpg";
    }

    protected void prepare() {
        super.prepare();

        // Runs before any marker is drawn, while the map bitmap is still live; drawing recycles it
        // afterwards.
        ShareUtils.saveThumb(mContext, mMapBmp);

        addMarker(mMapBmp, 0, 0);

        // Translucent black over the map area only, so the white text and the avatar stand out
        // against it.
        addMarker(0, 0, mMapBmp.getWidth(), mMapBmp.getHeight(), 0x90000000);
        // Fixed pixel positions, not scaled by density the way the avatar radius is.
        int sX = 30;
        int sY = 81;
        Bitmap headBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bj_share_image);
        File file = new File(mHeaderPath);
        if (file.exists()) {
            headBitmap = BitmapFactory.decodeFile(mHeaderPath);
        }
        int roundCorner = DensityUtils.dp2px(mContext, 20);
        Bitmap bitmap = BitmapUtils.getRoundBitmap(headBitmap, roundCorner);
        headBitmap.recycle();
        addMarker(bitmap, sX, sY);

        addMarker(0, mMapBmp.getHeight(), mMapBmp.getWidth(), mHeight - mMapBmp.getHeight(), 0xFF5DBC38);
        // Centres the bottom image in the strip below the map: with the numbers above, (1380 -
        // 1000 - 300) / 2 + 1000 = 1040.
        sY = (mHeight - mMapBmp.getHeight() - mBottomBmp.getHeight()) / 2 + mMapBmp.getHeight();
        addMarker(mBottomBmp, 0, sY);

        sX = 172;
        sY = 88;
        addMarker(mNickName, sX, sY, mNameSize);

        sX = 172;
        sY = 150;
        addMarker(TimeFormatHelper.getDateChina(), sX, sY, mDateSize);

        Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo);
        sX = 821;
        // The logo sits 15 px above the bottom edge of the map area.
        sY = mMapBmp.getHeight() - logo.getHeight() - 15;
        addMarker(logo, sX, sY);

    }

    @Override
    protected void finishCreate(Context context, String path) {
        super.finishCreate(context, path);
        ShareUtils.shareImg(context, path);
    }
}
