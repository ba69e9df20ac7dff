/*
 * Holds the update SDK's process-wide settings in static fields. The defaults turn on the config
 * check, Wi-Fi-only mode, auto popup, rich notifications and dialog style, leave delta updates off
 * and set UI style to 0. App key and channel are read lazily from manifest meta-data, and the
 * package name (returned as app name) and version code from UpdateAgent.sContext, then cached. The
 * permission, service and activity checks are recomputed on every call, and the three has-listener
 * flags record whether the last call to the matching UpdateAgent setter passed a non-null
 * listener.
 */
package com.quarinor.mobilecbb.update.sdk;

import com.quarinor.mobilecbb.update.sdk.util.Tools;
import com.quarinor.mobilecbb.update.sdk.util.UpdateUtils;

public class UpdateConfig {

    private static String mAppKey = null;
    private static String mChannel = null;
    private static String mAppName = null;
    private static int mVersionCode = -1;

    private static int mUIStyle = 0;

    private static boolean mUpdateCheckConfig = true;
    private static boolean mUpdateOnlyWifi = true;
    private static boolean mUpdateAutoPopup = true;
    private static boolean mDeltaUpdate = false;
    private static boolean mRichNotification = true;
    private static boolean mDialogStyle = true;

    private static boolean mHasUpdateListener = false;
    private static boolean mHasDialogListener = false;
    private static boolean mHasDownloadListener = false;

    /**
     * Null means not yet read, so a lookup that yields null is repeated on each call.
     * UpdateAgent.checkConfig treats a null key as a missing setup, and setAppKey overrides the
     * meta-data value.
     */
    public static String getAppKey() {
        if (mAppKey == null) {
            mAppKey = Tools.getMetaData(UpdateUtils.DRANOVEL_APP_KEY);
        }
        return mAppKey;
    }

    public static void setAppKey(String appKey) {
        mAppKey = appKey;
    }

    /**
     * Same lazy caching as the app key, using the channel meta-data entry.
     */
    public static String getChannel() {
        if (mChannel == null) {
            mChannel = Tools.getMetaData(UpdateUtils.DRANOVEL_APP_CHANNEL);
        }
        return mChannel;
    }

    public static void setChannel(String channel) {
        mChannel = channel;
    }

    /**
     * Caches the package name taken from UpdateAgent.sContext, so an UpdateAgent entry point must
     * have set the context first.
     */
    public static String getAppName() {
        if (mAppName == null) {
            mAppName = Tools.getPackageName(UpdateAgent.sContext);
        }
        return mAppName;
    }

    /**
     * -1 marks the value as not yet read, so a lookup that itself returns -1 is retried on the
     * next call.
     */
    public static int getVersionCode() {
        if (mVersionCode == -1) {
            mVersionCode = Tools.getVersionCode(UpdateAgent.sContext);
        }
        return mVersionCode;
    }

    public static boolean isUpdateCheckService() {
        return Tools.checkService(UpdateUtils.DOWNLOAD_SERVICE_NAME);
    }

    public static boolean isUpdateCheckActivity() {
        return Tools.checkActivity(UpdateUtils.DOWNLOAD_ACTIVITY_NAME);
    }

    /**
     * True only when all three permissions pass; evaluation stops at the first one that fails.
     */
    public static boolean isUpdateCheckPermissions() {
        return Tools.checkPermission(UpdateUtils.PERMISSION_WRITE_EXTERNAL_STORAGE) &&
                Tools.checkPermission(UpdateUtils.PERMISSION_ACCESS_NETWORK_STATE) &&
                Tools.checkPermission(UpdateUtils.PERMISSION_INTERNET);
    }

    public static boolean isUpdateCheckConfig() {
        return mUpdateCheckConfig;
    }

    public static void setUpdateCheckConfig(boolean updateCheckConfig) {
        mUpdateCheckConfig = updateCheckConfig;
    }

    public static boolean isUpdateOnlyWifi() {
        return mUpdateOnlyWifi;
    }

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
        mUpdateOnlyWifi = updateOnlyWifi;
    }

    public static boolean isUpdateAutoPopup() {
        return mUpdateAutoPopup;
    }

    public static void setUpdateAutoPopup(boolean updateAutoPopup) {
        mUpdateAutoPopup = updateAutoPopup;
    }

    public static boolean isDeltaUpdate() {
        return mDeltaUpdate;
    }

    public static void setDeltaUpdate(boolean deltaUpdate) {
        mDeltaUpdate = deltaUpdate;
    }

    public static boolean isDialogStyle() {
        return mDialogStyle;
    }

    public static void setDialogStyle(boolean dialogStyle) {
        mDialogStyle = dialogStyle;
    }

    /**
     * True from a non-null UpdateAgent.setUpdateListener call until a later call passes null.
     */
    public static boolean hasUpdateListener() {
        return mHasUpdateListener;
    }

    public static void setUpdateListener(boolean updateListener) {
        mHasUpdateListener = updateListener;
    }

    public static boolean hasDialogListener() {
        return mHasDialogListener;
    }

    public static void setDialogListener(boolean dialogListener) {
        mHasDialogListener = dialogListener;
    }

    public static boolean hasDownloadListener() {
        return mHasDownloadListener;
    }

    public static void setDownloadListener(boolean downloadListener) {
        mHasDownloadListener = downloadListener;
    }

    public static boolean isRichNotification() {
        return mRichNotification;
    }

    public static void setRichNotification(boolean richNotification) {
        mRichNotification = richNotification;
    }

    public static int getUpdateUIStyle() {
        return mUIStyle;
    }

    public static void setUpdateUIStyle(int uiStyle) {
        mUIStyle = uiStyle;
    }
}
