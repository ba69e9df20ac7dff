/*
 * Lays out the home screen share picture under the big header. A green band holds the centred
 * middle image, followed by a 35 dp green gap and then a white area holding the centred bottom
 * image, with the weather image at the top right of the middle band. Every y is derived from
 * mTopHeight and the middle image height.
 */
package com.quarinor.mobilecbb.sport.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.tools.DensityUtils;

/**
 * 首页分享
 *
 */
public class HomeShareTask extends BaseBigHeaderShareTask {
    private Bitmap middleBmp;
    private Bitmap mBottomBmp;
    private Bitmap mWeatherBmp;

    public HomeShareTask(Context context, Bitmap middle, Bitmap bottom, Bitmap weather) {
        super(context);
        middleBmp = middle;
        mBottomBmp = bottom;
        mWeatherBmp = weather;
    }

    @Override
    protected void prepare() {
        super.prepare();

        int wH = DensityUtils.dp2px(mContext, 35);

        // Full-width green background behind the middle image.
        addMarker(0, mTopHeight, mWidth, middleBmp.getHeight(), 0xFF5DBC38);

        int sX = (mWidth - middleBmp.getWidth())/2;
        int sY = mTopHeight;
        addMarker(middleBmp, sX, sY);

        // With mTopHeight 400, a middle height of 500 and wH of 105 px, the gap spans y 900 to
        // 1005 and the bottom image starts at 1005.
        addMarker(0, mTopHeight+middleBmp.getHeight(), mWidth, wH, 0xFF5DBC38);
        addMarker(0, mTopHeight+middleBmp.getHeight() + wH,
                mWidth, mBottomBmp.getHeight(), 0xFFFFFFFF);

        sX = (mWidth - mBottomBmp.getWidth())/2;
        sY = mTopHeight+middleBmp.getHeight();
        addMarker(mBottomBmp, sX, sY + wH);

        int weatherMargin = mContext.getResources().getDimensionPixelSize(R.dimen.d_weather_margin_right);
        // Right-aligned, with a margin taken from a dimension resource.
        sX = mWidth - mWeatherBmp.getWidth() - weatherMargin;
        sY = mTopHeight;
        addMarker(mWeatherBmp, sX,sY);
    }

}
