/*
 * Shows a long Toast; call it from a thread with a Looper, usually the main thread.
 */
package com.quarinor.mobilecbb.update.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class Tips {
    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
