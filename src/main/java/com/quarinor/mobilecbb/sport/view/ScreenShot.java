/*
 * A static entry point that forwards the activity and the top and bottom values unchanged to
 * BitmapUtils.takeScreenShot.
 */
package com.quarinor.mobilecbb.sport.view;

import android.app.Activity;
import android.graphics.Bitmap;

import com.quarinor.mobilecbb.sport.tools.BitmapUtils;

/**
 * 界面截图
 */
public class ScreenShot {
    public static Bitmap takeScreenShot(Activity activity, int top, int bottom) {
        return BitmapUtils.takeScreenShot(activity, top, bottom);
    }
}
