/*
 * Runs an app-update check. update() validates the host's setup and checks connectivity, then
 * requests version data from a server. The reply arrives on a Handler and is compared with the
 * installed version code. When the server's version is higher, the result is shown either as
 * UpdateDialogActivity or as a notification whose tap starts DownloadService, and both carry the
 * UpdateInfo as a Serializable extra. All state is static: sContext is set by each entry point and
 * also read by UpdateConfig, and each listener registered here is used only when the matching
 * UpdateConfig flag is set.
 */
package com.quarinor.mobilecbb.update.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import com.loopj.android.http.RequestParams;
import com.quarinor.mobilecbb.update.sdk.listener.DialogClickListener;
import com.quarinor.mobilecbb.update.sdk.listener.DownloadListener;
import com.quarinor.mobilecbb.update.sdk.listener.UpdateListener;
import com.quarinor.mobilecbb.update.sdk.util.ResourceUtils;
import com.quarinor.mobilecbb.update.sdk.util.Tips;
import com.quarinor.mobilecbb.update.sdk.util.Tools;
import com.quarinor.mobilecbb.update.sdk.util.UpdateSdkLog;
import com.quarinor.mobilecbb.update.sdk.util.UpdateUtils;

import java.util.Calendar;

import org.json.JSONObject;

public class UpdateAgent {

    /**
     * TAG is a fixed short tag when UpdateUtils.DEBUG is set and otherwise the
     * UpdateDialogActivity class name; logd writes only when DEBUG is true.
     */
    private static final String TAG = UpdateUtils.DEBUG ? "dev" : UpdateDialogActivity.class.getName();
    private static final boolean DEBUG = UpdateUtils.DEBUG;
    /**
     * Context from the most recent update, forceUpdate or silentUpdate call. The version request,
     * dialog launch, notification and UpdateConfig's lazy package lookups all use it, so it must
     * be set before any of them run.
     */
    public static Context sContext = null;

    private static UpdateListener mUpdateListener = null;
    private static DialogClickListener mClickListener;
    private static DownloadListener mDownloadListener = null;
    /**
     * Set and cleared by the connection callbacks in isDownloading; null while no service binder
     * is held.
     */
    private static IDownloadService mIDownloadService = null;

    /**
     * Fixed notification id, so posting a new version notice replaces the earlier one instead of
     * adding a second.
     */
    private static final int NOTI_UPDATE = 10010;


    /**
     * Entry point for a check. When the config check is enabled, an incomplete setup stops here
     * after checkConfig shows its message. Without a network only a toast is shown, and a
     * registered UpdateListener receives -1 with no UpdateInfo, but only when auto popup is on.
     * The request's Handler is created inside loadUpdateVersionData, so this must be called on a
     * thread with a Looper, normally the main thread.
     */
    public static void update(Context context) {
        sContext = context;
        UpdateSdkLog.init(true);

        if (UpdateConfig.isUpdateCheckConfig()) {
            if (!checkConfig(context)) {
                return;
            }
        }
        String info = null;
        if (Tools.isCurrNetworkAvailable(context)) {
            loadUpdateVersionData();
        } else {
            info = ResourceUtils.getString("com_dranovel_update_sdk_FXBreak_Network");
            Tips.showLong(context, info);
            if (UpdateConfig.isUpdateAutoPopup() &&
                    UpdateConfig.hasUpdateListener()) {
                logd("update() hasUpdateListener");
                getUpdateListener().onUpdateResult(-1, null);
            }
        }
    }

    public static void forceUpdate(Context context) {
        sContext = context;
        if (!Tools.isCurrNetworkAvailable(sContext)) {
            String info = ResourceUtils.getString("com_dranovel_update_sdk_FXBreak_Network");
            Tips.showLong(sContext,info);
        }
    }

    public static void silentUpdate(Context context) {
        sContext = context;
        if (!Tools.isCurrNetworkAvailable(sContext)) {
            String info = ResourceUtils.getString("com_dranovel_update_sdk_FXBreak_Network");
            Tips.showLong(sContext,info);
        }
    }

    /**
     * Each setter below forwards to UpdateConfig's static state, so the value applies process-wide
     * to every later check and reply.
     */
    public static void setUpdateCheckConfig(boolean updateCheckConfig) {
        UpdateConfig.setUpdateCheckConfig(updateCheckConfig);
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        UpdateConfig.setUpdateOnlyWifi(onlyWifi);
    }

    public static void setUpdateAutoPopup(boolean updateAutoPopup) {
        UpdateConfig.setUpdateAutoPopup(updateAutoPopup);
    }

    public static void setDeltaUpdate(boolean deltaUpdate) {
        UpdateConfig.setDeltaUpdate(deltaUpdate);
    }

    public static void setDialogStyle(boolean dialogStyle) {
        UpdateConfig.setDialogStyle(dialogStyle);
    }

    /**
     * When a newer version is found, style 0 shows the dialog and 1 shows the notification. Any
     * other value shows neither, but the listener still receives 1.
     */
    public static void setUpdateUIStyle(int uiStyle) {
        UpdateConfig.setUpdateUIStyle(uiStyle);
    }

    public static UpdateListener getUpdateListener() {
        return mUpdateListener;
    }
    /**
     * A null listener only clears UpdateConfig's flag and the previous listener stays stored, so
     * callers check hasUpdateListener before using the getter.
     */
    public static void setUpdateListener(UpdateListener listener) {
        if (listener != null) {
            mUpdateListener = listener;
            UpdateConfig.setUpdateListener(true);
        } else {
            UpdateConfig.setUpdateListener(false);
        }
    }

    public static DialogClickListener getDialogListener() {
        return mClickListener;
    }

    /**
     * Same rule as setUpdateListener: null clears only the flag, and the code that reports clicks
     * checks hasDialogListener first.
     */
    public static void setDialogListener(DialogClickListener clickListener) {
        if (clickListener != null) {
            mClickListener = clickListener;
            UpdateConfig.setDialogListener(true);
        } else {
            UpdateConfig.setDialogListener(false);
        }
    }

    public static DownloadListener getDownloadListener() {
        return mDownloadListener;
    }

    /**
     * Same rule as setUpdateListener: null clears only the flag, not the stored listener.
     */
    public static void setDownloadListener(DownloadListener listener) {
        if (listener != null) {
            mDownloadListener = listener;
            UpdateConfig.setDownloadListener(true);
        } else {
            UpdateConfig.setDownloadListener(false);
        }
    }

    /**
     * Checks, in order, the three required permissions, a non-null app key, the download service
     * and the dialog activity. The first one missing shows its own toast and returns false, so
     * only one problem is reported per call.
     */
    private static boolean checkConfig(Context context) {
        String info = null;
        boolean service;
        boolean permissions;
        boolean activity;
        boolean appkey;

        permissions = UpdateConfig.isUpdateCheckPermissions();
        appkey = (UpdateConfig.getAppKey() != null);
        service = UpdateConfig.isUpdateCheckService();
        activity = UpdateConfig.isUpdateCheckActivity();

        if (!permissions) {
            info = ResourceUtils.getString("com_dranovel_update_sdk_check_permission");
            Tips.showLong(context,info);
            return false;
        } else if(!appkey) {
            info = ResourceUtils.getString("com_dranovel_update_sdk_check_appkey");
            Tips.showLong(context,info);
            return false;
        } else if(!service) {
            info = ResourceUtils.getString("com_dranovel_update_sdk_check_service");
            Tips.showLong(context,info);
            return false;
        } else if(!activity) {
            info = ResourceUtils.getString("com_dranovel_update_sdk_check_activity");
            Tips.showLong(context,info);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Binds DownloadService and, if mIDownloadService holds a binder at the moment of the check,
     * asks it whether appKey is downloading. Returns false when no binder is held or the remote
     * call throws, and unbinds before returning in every case.
     */
    private static boolean isDownloading(Context context, String appKey) {
        boolean isDownloading = false;
        ServiceConnection serviceConnect = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                logd("DownloadServiceConnection onServiceConnected");
                mIDownloadService = IDownloadService.Stub.asInterface(service);
            }

            public void onServiceDisconnected(ComponentName name) {
                logd("DownloadServiceConnection onServiceDisconnected");
                mIDownloadService = null;
            }
        };

        logd("isDownloading() appKey = " + appKey);
        Intent intent = new Intent(context, DownloadService.class);
        context.bindService(intent, serviceConnect, Context.BIND_AUTO_CREATE);
        if (mIDownloadService != null) {
            logd("isDownloading() mIDownloadService != null");
            try {
                isDownloading = mIDownloadService.isDownloading(appKey);
            } catch (RemoteException e) {
                logd("isDownloading RemoteException = " + e.toString());
                e.printStackTrace();
            }
        }

        context.unbindService(serviceConnect);
        return isDownloading;
    }
    /**
     * Sends the version request with parameters built from sContext. HttpManager reports the
     * outcome through the Handler below as a message whose what is a status code and whose obj is
     * read as a JSONObject.
     */
    private static void loadUpdateVersionData() {
        RequestParams requestParam = UpdateUtils.getVersionInfoHttpPostEntity(sContext);
        HttpManager httpManager = new HttpManager("https://update.example/mop/CheckVersion/checkVersion.htm?",
                requestParam, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject updateInfoJsonObject = (JSONObject) msg.obj;
                String info ;
                UpdateInfo updateInfo = null;
                // Result passed to the listener: -1 for a failed or unfinished request, 0 when no
                // newer version is offered, 1 when one is. It stays -1 for code 115 and for
                // unknown codes.
                int id = -1;

                // With auto popup off the reply is ignored entirely: no toast, no UI and no
                // listener call.
                if (UpdateConfig.isUpdateAutoPopup()) {
                    switch (msg.what) {
                        case 111:
                            logd("loadUpdateVersionData() PACKET_RETURN_SUCCESS");
                            if (updateInfoJsonObject == null) {
                                logd("loadUpdateVersionData() can not get version info");
                                id = 0;
                            } else {
                                updateInfo = UpdateUtils.getVerionInfoFromJSONObject(updateInfoJsonObject);
                            }
                            logd("loadUpdateVersionData() PACKET_RETURN_SUCCESS updateInfoJsonObject is not null");

                            // A missing reply, a size of zero or less, or a check result other
                            // than 1 all count as no update (id 0).
                            if (updateInfo == null || updateInfo.getSize() <= 0 || updateInfo.getCheckResult() != 0x01) {
                                id = 0;
                                break;
                            }
                            String detectedVersion = updateInfo.getVersion();

                            logd("loadUpdateVersionData() get new version detectedVersion = " + detectedVersion);
                            // A null or empty version leaves id at -1. Otherwise the string is
                            // parsed as a decimal integer and compared with the installed version
                            // code: "42" against 41 gives id 1 and shows the UI, while "41" gives
                            // 0.
                            if (detectedVersion != null && !"".equals(detectedVersion)) {
                                int newVerCode = Integer.valueOf(detectedVersion);
                                int curVerCode = Tools.getVersionCode(sContext);
                                if (newVerCode > curVerCode) {
                                    id = 1;
                                    if (UpdateConfig.getUpdateUIStyle() == 0) {
                                        showNewVersionDialog(updateInfo);
                                    } else if (UpdateConfig.getUpdateUIStyle() == 1){
                                        showNewVersionNotification(updateInfo);
                                    }
                                } else {
                                    id = 0;
                                }
                            }
                            break;

                        // Codes 112 to 114 (logged as return error, return timeout and connection
                        // timeout) all show the same failure toast and report -1.
                        case 112:
                            logd("PACKET_RETURN_ERROR");
                            id = -1;
                            info = ResourceUtils.getString("com_dranovel_update_sdk_FXUpdateGetFailed");
                            Tips.showLong(sContext,info);
                            break;

                        case 113:
                            logd("PACKET_RETURN_TIME_OUT");
                            id = -1;
                            info = ResourceUtils.getString("com_dranovel_update_sdk_FXUpdateGetFailed");
                            Tips.showLong(sContext,info);
                            break;

                        case 114:
                            logd("PACKET_CONNECTION_TIME_OUT");
                            id = -1;
                            info = ResourceUtils.getString("com_dranovel_update_sdk_FXUpdateGetFailed");
                            Tips.showLong(sContext,info);
                            break;

                        // Logged only; id stays -1, so the listener below still receives -1 with
                        // null info for this code.
                        case 115:
                            logd("PACKET_CONNECTION_FINISH");
                            break;

                        default:
                            break;
                    }

                    // Reached for every code while auto popup is on, including after the early
                    // break in the success branch.
                    if (UpdateConfig.hasUpdateListener()) {
                        logd("hasUpdateListener");
                        getUpdateListener().onUpdateResult(id, updateInfo);
                    }
                }
            }
        });

        httpManager.doGet();
    }

    /**
     * Starts UpdateDialogActivity by class name with the UpdateInfo as a Serializable extra under
     * UPDATE_INFO_KEY, which the activity reads back in onCreate.
     */
    private static void showNewVersionDialog(UpdateInfo updateInfo) {
        logd("showNewVersionDialog");
        Intent intent = new Intent();
        intent.setClassName(sContext.
                getApplicationContext(), "com.quarinor.mobilecbb.update.sdk.UpdateDialogActivity");
        Bundle bundle = new Bundle();
        bundle.putSerializable(UpdateUtils.UPDATE_INFO_KEY, updateInfo);
        intent.putExtras(bundle);
        sContext.startActivity(intent);
    }

    /**
     * Posts a custom-layout notification showing the update title, the new-version text followed
     * by the file name, an icon and the current time. Tapping it starts DownloadService with the
     * same UpdateInfo extra that the dialog path uses.
     */
    private static void showNewVersionNotification(UpdateInfo updateInfo) {

        logd("showNewVersionNotification");

        NotificationManager notificationManager =
                (NotificationManager) sContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        CharSequence title = ResourceUtils.getString(sContext, "com_dranovel_update_sdk_FXUpdateTitle");

        String newVersion = ResourceUtils.getString(sContext, "com_dranovel_update_sdk_FXNewVersion");
        CharSequence message = newVersion + updateInfo.getFileName();

        RemoteViews contentView = new RemoteViews(sContext.getPackageName(),
                ResourceUtils.getRLayout(sContext, "com_dranovel_update_sdk_download_notify"));

        contentView.setTextViewText(ResourceUtils.getRId(sContext, "notify_title"), title);
        contentView.setTextViewText(ResourceUtils.getRId(sContext, "notify_percent"), message);
        contentView.setImageViewResource(ResourceUtils.getRId(sContext, "notify_icon"),
                ResourceUtils.getRDrawable(sContext, "com_dranovel_update_sdk_download_notification_scroll"));

        Calendar calendar = Calendar.getInstance();
        // Formats the time using the device's 12 or 24 hour setting.
        String time = DateFormat.getTimeFormat(sContext).format(calendar.getTime());
        contentView.setTextViewText(ResourceUtils.getRId(sContext, "notify_time"), time);

        Intent intent = new Intent(sContext, DownloadService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(UpdateUtils.UPDATE_INFO_KEY, updateInfo);
        intent.putExtras(bundle);

        // The request code is the current time cut to an int, so each posted notice gets its own
        // PendingIntent instead of reusing an earlier one with the same code.
        PendingIntent contentIntent = PendingIntent.getService(sContext, (int) System.currentTimeMillis(),
                intent, 16);

        builder = new NotificationCompat.Builder(sContext);
        builder.setContent(contentView)
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setTicker(title)
                .setOngoing(false)
                .setSmallIcon(ResourceUtils.getRDrawable(sContext,
                        "com_dranovel_update_sdk_download_notification_scroll"));

        Notification notification = builder.build();
        // The content view is also set on the built notification. FLAG_AUTO_CANCEL removes the
        // notification once it is tapped.
        notification.contentView = contentView;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (notification != null) {
            notificationManager.notify(NOTI_UPDATE, notification);
        }

    }

    /**
     * Writes nothing unless DEBUG is set, and prefixes each message with the class name.
     */
    private static void logd(String s) {
        if (DEBUG) {
            Log.d(TAG, "UpdateAgent " + s);
        }
    }
}
