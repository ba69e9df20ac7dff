/*
 * Stand-in for the Baidu map SDK's initializer (a renderer no registry serves): keeps the context and does nothing else.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
