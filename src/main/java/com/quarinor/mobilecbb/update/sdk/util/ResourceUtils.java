/*
 * Looks up resource ids by name and type in the calling app's package, with shortcuts for string,
 * id, layout and drawable.
 */
package com.quarinor.mobilecbb.update.sdk.util;

import android.content.Context;

import com.quarinor.mobilecbb.update.sdk.UpdateAgent;

/**
 * 按名称查找 SDK 的资源 (资源位于应用自己的包中)
 */
public class ResourceUtils {

    /**
     * Returns 0 when no resource of that type and name exists; getString then fails with
     * Resources.NotFoundException.
     */
    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getString(getIdentifier(context, "string", name));
    }

    /**
     * 使用 UpdateAgent.update 传入的 Context
     */
    public static String getString(String name) {
        // Throws NullPointerException if UpdateAgent.sContext has not been set yet.
        return getString(UpdateAgent.sContext, name);
    }

    public static int getRId(Context context, String name) {
        return getIdentifier(context, "id", name);
    }

    public static int getRLayout(Context context, String name) {
        return getIdentifier(context, "layout", name);
    }

    public static int getRDrawable(Context context, String name) {
        return getIdentifier(context, "drawable", name);
    }
}
