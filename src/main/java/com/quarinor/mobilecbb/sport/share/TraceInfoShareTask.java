/*
 * Shares the end-of-workout details: the big header on top and the given middle image directly
 * below it, optionally after a white strip whose height comes from a dimension resource.
 */
package com.quarinor.mobilecbb.sport.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.quarinor.mobilecbb.sport.R;

/**
 * 运动结束详情分享
 *
 */
public class TraceInfoShareTask extends BaseBigHeaderShareTask {
    private Bitmap middleBmp;
    private boolean addWhiteMarker;

    public TraceInfoShareTask(Context context, Bitmap middle, boolean add) {
        super(context);
        middleBmp = middle;
        addWhiteMarker = add;

    }

    @Override
    protected void prepare() {
        super.prepare();

        if (addWhiteMarker) {
            int margin =  mContext.getResources().getDimensionPixelSize(R.dimen.share_source_bitmap_margin);
            // Full-width white gap between the header and the image; the image is shifted down by
            // the same margin.
            addMarker(0, mTopHeight, mWidth, margin, 0xFFFFFFFF);

            addMarker(middleBmp, 0, mTopHeight + margin);
        } else {
            addMarker(middleBmp, 0, mTopHeight);
        }

    }

}
