/*
 * Debug logging that stays silent until init(true) is called; d then forwards to Log.d.
 */
package com.quarinor.mobilecbb.update.sdk.util;

import android.util.Log;

/**
 * SDK 调试日志开关
 */
public class UpdateSdkLog {
    private static boolean sEnabled = false;

    public static void init(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            Log.d(tag, msg);
        }
    }
}
