/*
 * Shows a short toast for a string resource id.
 */
package com.quarinor.mobilecbb.sport.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class T {
    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
