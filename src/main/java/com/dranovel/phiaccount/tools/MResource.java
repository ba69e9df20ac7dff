/*
 * Finds a resource id by type and name in the app's own package, returning 0 when nothing matches.
 */
package com.dranovel.phiaccount.tools;

import android.content.Context;

/**
 * 按名称取应用包中的资源 id
 */
public class MResource {
    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
