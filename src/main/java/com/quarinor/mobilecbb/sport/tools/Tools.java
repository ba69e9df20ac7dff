/*
 * Reads the package version, the channel meta-data value and the device RAM total from
 * /proc/meminfo, returning empty or zero results on failure rather than throwing.
 */
package com.quarinor.mobilecbb.sport.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quarinor.mobilecbb.sport.Sport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 应用与设备信息
 */
public class Tools {

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // An empty PackageInfo lets getAppVersionName return a null versionName instead of
            // throwing.
            return new PackageInfo();
        }
    }

    public static String getAppVersionName(Context context) {
        return getPackageInfo(context, context.getPackageName()).versionName;
    }

    /**
     * 渠道号：清单中的 UMENG_CHANNEL，没有时为空
     */
    public static String readChannelId() {
        try {
            // Reads through the static Sport.mInstance context; a null metaData bundle throws
            // inside the try and yields an empty string.
            Context context = Sport.mInstance;
            Object channel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 机身内存大小 (KB)，读自 /proc/meminfo
     */
    public static long getAndroidRamSize() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            // Only the first line is read and its second token parsed: "MemTotal: 3891234 kB"
            // gives 3891234.
            String[] parts = reader.readLine().split("\\s+");
            return Long.parseLong(parts[1]);
        } catch (Exception e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
