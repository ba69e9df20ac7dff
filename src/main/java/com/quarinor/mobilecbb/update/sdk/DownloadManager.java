/*
 * Runs one process-wide download manager that starts download tasks on a shared thread pool, keeps
 * them in a map keyed by the update info's model number, and turns the tasks' handler messages
 * into status-bar notifications, state broadcasts and install steps. Tasks post messages to a
 * RefreshHandler on a single background looper; it records the latest state and either drives
 * notifications and broadcasts itself or forwards events to the DownloadListener that UpdateAgent
 * returns when UpdateConfig reports one. startDownload must run before any notification work,
 * because it sets the NotificationManager and the notify flag. On failure or completion
 * stopDownload removes the task, and once the map is empty it shuts down the executor and nulls
 * the map, so the next startDownload creates both again.
 */
package com.quarinor.mobilecbb.update.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import com.quarinor.mobilecbb.update.sdk.listener.DownloadListener;
import com.quarinor.mobilecbb.update.sdk.util.ResourceUtils;
import com.quarinor.mobilecbb.update.sdk.util.Tips;
import com.quarinor.mobilecbb.update.sdk.util.Tools;
import com.quarinor.mobilecbb.update.sdk.util.UpdateUtils;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 
 * @category 下载管理器 负责创建下载任务和更新通知状态栏下载进度等状态
 */
public class DownloadManager {

    /**
     * Broadcast sent for every handled state change, with the WHAT_TASK_* code in the
     * DOWNLOAD_STATE int extra; DownloadService listens for it to decide when to stop itself.
     */
    public static final String ACTION_STATE_CHANGED = "com.dranovel.update.DOWNLOAD_STATE_CHANGED";
    public static final String DOWNLOAD_STATE = "DOWNLOAD_STATE";

    private static final String ACTION_PROGRESS_CHANGED = "com.dranovel.update.DOWNLOAD_PROGRESS_CHANGED";
    /**
     * One notification id is shared by the downloading, failed and finished notifications, so each
     * one replaces the one before it.
     */
    private static final int NOTI_DOWNLOADING = 10011;
    private static final String TAG = UpdateUtils.DEBUG ? "devlog" : DownloadManager.class.getName();
    private static final boolean DEBUG = UpdateUtils.DEBUG;

    private static DownloadManager sInstance;
    /**
     * Static, so the background HandlerThread is started only once per process, on the first
     * construction.
     */
    private static Looper mLooper = null;
    // 下载任务线程池
    private static ExecutorService mDownloadTaskExecutor = null;
    private Handler mHandler;
    private Context mContext;
    // 当前下载任务状态
    private int mDownloadCurrentState = -1;
    private NotificationManager mNotificationManager;
    /**
     * The posted notification; updateNotification edits its contentView in place and posts it
     * again.
     */
    private Notification mNotification;
    /**
     * Set only in the constructor branch that creates the looper, and replaced in
     * createDownloadedNotification; createDownloadingNotification builds on whichever builder is
     * current.
     */
    private NotificationCompat.Builder mBuilder;
    // 安装包信息
    private UpdateInfo mUpdateInfo;
    // 标识是否通知状态栏
    private boolean mShouldNotifyStatusBar = false;
    // 下载任务列表
    private HashMap<String, DownloadTask> mTaskList = null;
    /**
     * Assigned only in startDownload, and only when UpdateConfig reports a listener.
     */
    private DownloadListener mDownloadListener;

    /**
     * The class lock makes sure the shared looper and thread are created once, even if several
     * instances were built.
     */
    private DownloadManager(Context context) {
        mContext = context;
        synchronized (DownloadManager.class) {
            if (mTaskList == null) {
                logd("DownloadManager() mTaskList == null");
                mTaskList = new HashMap<String, DownloadTask>();
            }
            if (mLooper == null) {
                HandlerThread ht = new HandlerThread("DownloadManager");
                ht.start();
                mLooper = ht.getLooper();
                mBuilder = new NotificationCompat.Builder(mContext);

            }
        }
        // Binding the handler to the background looper means every task's messages are handled one
        // at a time, off the main thread.
        mHandler = new RefreshHandler(mLooper);
    }

    /**
     * The context from the first call is kept for the life of the process; later calls return the
     * same instance and ignore their context.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            logd("getInstance() sInstance == null");
            synchronized (DownloadManager.class) {
                sInstance = new DownloadManager(context);
            }
        }
        return sInstance;
    }

    // 获取当前下载状态
    public int getDownloadRealState() {
        return mDownloadCurrentState;
    }

    // 广播发送状态
    private void notifyStateChanged(int state) {
        if (mShouldNotifyStatusBar) {
            switch (state) {
             // 开始下载状态
            case DownloadTask.WHAT_TASK_START:
                // Cancelling first makes the new downloading notification replace any finished or
                // failed one left under the same id.
                mNotificationManager.cancel(NOTI_DOWNLOADING);
                // 通知状态栏
                mNotification = createDownloadingNotification();
                if (mNotification != null) {
                    mNotificationManager.notify(NOTI_DOWNLOADING, mNotification);
                }
                break;
                // 暂停状态
            case DownloadTask.WHAT_TASK_PAUSE:
                // statusbar update
                if (mNotification != null) {
                    mNotificationManager.notify(NOTI_DOWNLOADING, mNotification);
                }
                Tips.showLong(mContext, ResourceUtils.getString("com_dranovel_update_sdk_info_interrupt"));
                break;
            }
        }
        Intent intent = new Intent(ACTION_STATE_CHANGED);
        intent.putExtra(DOWNLOAD_STATE, state);
        mContext.sendBroadcast(intent);
    }

    // 更新下载进度数据
    public void notifyProgress(int process) {
        if (mShouldNotifyStatusBar) {
            if (process % 10 == 0) {
                logd("notifyProgress process = " + process);
            }
            updateNotification(process);
        }
    }

    // 更新下载失败状态栏
    public void notifyFailed(int type) {
        if (mShouldNotifyStatusBar) {
            // A value of -1 sends updateNotification into its failed branch.
            notifyProgress(-1);
        }
        // The socket-error toast is shown even when status-bar notifications are off.
        if (type == DownloadTask.TASK_FAILED_ON_SOCKET_ERROR) {
            Tips.showLong(mContext,
                    ResourceUtils.getString(mContext, "com_dranovel_update_sdk_info_interrupt"));
        }

    }

    // 完成下载通知安装
    public void notifyComplete(File file, boolean isDelta) {
        // The path is built from UPDATE_PATH plus the file's name, not from the file's own
        // directory, so the file is expected to sit in UPDATE_PATH.
        String filepath = UpdateUtils.UPDATE_PATH + file.getName();
        logd("notifyComplete() install file path = " + filepath);
        // On a rooted device a silent install is tried first; if it reports failure, the normal
        // installer flow runs instead.
        if (Tools.checkIsRoot()) {
            logd("notifyComplete() is root");
            if (!Tools.installAppSilence(filepath)) {
                logd(" root but not install slienec success");
                Tools.installApp(mContext, filepath);
            }

        } else {
            logd("notifyComplete() not root");
            Tools.installApp(mContext, filepath);
        }

    }

    // 是否有任务正在下载
    public boolean isDownloading() {
        // True while any task is still in the map. Tasks leave the map only in stopDownload, so a
        // paused task that was cancelled but not removed still counts.
        return mTaskList != null && !mTaskList.isEmpty();
    }

    // 当前安装包是否正在下载
    private boolean isDownloading(UpdateInfo installInfo) {
        boolean downloading = false;
        // look up the task list to check whether the task is downloading
        DownloadTask task = queryDownloadingTask(installInfo.getModelNumber());
        if (task == null) {
            logd("isDownloading task not found");
        } else if (mTaskList.containsValue(task)) {
            downloading = true;
        }
        return downloading;
    }

    // 當前安装包是否正在下載
    public boolean isDownloading(String AppKey) {
        boolean downloading = false;
        // look up the task list to check whether the task is downloading
        DownloadTask task = queryDownloadingTask(AppKey);
        if (task == null) {
            logd("isDownloading task not found");
        } else if (mTaskList.containsValue(task) && task.getStatus() == AsyncTask.Status.RUNNING
                        && !task.isCancelled()) {
            downloading = true;
        }
        return downloading;
    }

    // 查找当前需要下载的安装包是否有对应的任务
    private DownloadTask queryDownloadingTask(String pkgName) {
        logd("queryDownloadingTask begin key = " + pkgName);
        DownloadTask downloadTask = null;
        // mTaskList是否为空
        if (mTaskList != null && !mTaskList.isEmpty()) {
            logd("queryDownloadingTask mTaskList is not Empty");
            downloadTask = mTaskList.get(pkgName);

        } else {
            logd("queryDownloadingTask mTaskList is empty");
        }
        logd("queryDownloadingTask end");
        return downloadTask;
    }

    /**
     * Starts a new task on every call without checking for an existing one; a task already stored
     * under the same model number is overwritten in the map. Being synchronized, it cannot
     * interleave with stopDownload.
     */
    public synchronized void startDownload(UpdateInfo updateInfo, boolean needNoti) {
        mShouldNotifyStatusBar = needNoti;
        mUpdateInfo = updateInfo;
        // 初始化通知管理器
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (UpdateConfig.hasDownloadListener()) {
            mDownloadListener = UpdateAgent.getDownloadListener();
        }
        if (mTaskList == null) {
            logd("startDownload() mTaskList == null");
            mTaskList = new HashMap<String, DownloadTask>();
        }
        if (mDownloadTaskExecutor == null) {
            // Recreated here after stopDownload shuts it down once the last task ends.
            mDownloadTaskExecutor = Executors.newCachedThreadPool();
        }
        DownloadTask downloadTask = new DownloadTask(updateInfo, mHandler);
        downloadTask.executeOnExecutor(mDownloadTaskExecutor);
        // The model number is the key for every lookup and removal in this class.
        String key = updateInfo.getModelNumber();
        mTaskList.put(key, downloadTask);
        logd("startDownload mTaskList isEmpty = " + mTaskList.isEmpty());
    }

    /**
     * Called on the handler thread for FAILED and COMPLETE. It cancels and removes the task; when
     * no task remains, it shuts down the pool and nulls the map so startDownload rebuilds both.
     */
    private synchronized void stopDownload(UpdateInfo installInfo) {
        logd("stopDownload begin");
        DownloadTask downloadTask = queryDownloadingTask(installInfo.getModelNumber());
        if (downloadTask != null) {
            downloadTask.cancel(true);
            if (!mTaskList.isEmpty()) {
                mTaskList.remove(installInfo.getModelNumber());
            }
        }
        if (mTaskList != null && mTaskList.isEmpty()) {

            if (mDownloadTaskExecutor != null) {
                mDownloadTaskExecutor.shutdown();
                mDownloadTaskExecutor = null;
            }
            mTaskList = null;
        }
    }

    /**
     * Throws IllegalArgumentException when no task is stored for the model number. cancel(true)
     * interrupts the task, but the task stays in the map.
     */
    public void pauseDownload(UpdateInfo downloadinfo) {
        if (!isDownloading(downloadinfo)) {
            throw new IllegalArgumentException("the lask has not started!");
        }
        DownloadTask downloadTask = queryDownloadingTask(downloadinfo.getModelNumber());
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }

    }

    // 更新通知栏
    private void updateNotification(int process) {
        if ((mNotification == null) || (mNotificationManager == null)) {
            return;
        }

        if (process < 0) {
            RemoteViews contentView = mNotification.contentView;
            if (contentView != null) {
                String title = ResourceUtils.getString(mContext, "com_dranovel_update_sdk_download_failed");
                String textPercent = ResourceUtils.getString(mContext, "com_dranovel_update_sdk_info_interrupt");
                contentView.setTextViewText(ResourceUtils.getRId(mContext, "notify_title"), title);
                contentView.setTextViewText(ResourceUtils.getRId(mContext, "notify_percent"), textPercent);
            }
            // Plain assignment replaces every flag, including the ongoing flag set by the builder,
            // so the failed notification can be dismissed.
            mNotification.flags = Notification.FLAG_AUTO_CANCEL;

        } else if (process < 100) {
            RemoteViews contentView = mNotification.contentView;
            if (contentView != null) {
                String textPercent = mContext.getString(
                        ResourceUtils.getIdentifier(mContext, "string", "com_dranovel_update_sdk_download_percent"),
                        process + "%");
                contentView.setTextViewText(ResourceUtils.getRId(mContext, "notify_percent"), textPercent);
            }
        } else {
            // Cancels the downloading notification and builds a separate finished one under the
            // same id.
            mNotificationManager.cancel(NOTI_DOWNLOADING);
            mNotification = createDownloadedNotification();

        }
        if (mNotification != null) {
            mNotificationManager.notify(NOTI_DOWNLOADING, mNotification);
        }
    }

    // 第一次创建状态栏提示
    private Notification createDownloadingNotification() {
        CharSequence tickerText = ResourceUtils.getString(mContext,
                "com_dranovel_update_sdk_start_download_notification");

        RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                ResourceUtils.getRLayout(mContext, "com_dranovel_update_sdk_download_notify"));
        contentView.setTextViewText(ResourceUtils.getRId(mContext, "notify_title"), tickerText);
        contentView.setImageViewResource(ResourceUtils.getRId(mContext, "notify_icon"),
                ResourceUtils.getRDrawable(mContext, "com_dranovel_update_sdk_download_notification_scroll"));

        Calendar now = Calendar.getInstance();
        String nowTime = DateFormat.getTimeFormat(mContext).format(now.getTime());
        contentView.setTextViewText(ResourceUtils.getRId(mContext, "notify_time"), nowTime);

        mBuilder.setContent(contentView).setWhen(System.currentTimeMillis()).setTicker(tickerText).setOngoing(true)
                .setSmallIcon(ResourceUtils.getRDrawable(mContext, "com_dranovel_update_sdk_download_notification_scroll"));

        Notification notification = mBuilder.build();
        // The RemoteViews is set again after build so that updateNotification edits this exact
        // object.
        notification.contentView = contentView;
        return notification;
    }

    // 下载完成通知栏提示
    private Notification createDownloadedNotification() {
        CharSequence title = ResourceUtils.getString(mContext, "com_dranovel_update_sdk_download_finish_title");
        String nowDown = ResourceUtils.getString(mContext, "com_dranovel_update_sdk_download_finish");
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(),
                ResourceUtils.getRLayout(mContext, "com_dranovel_update_sdk_download_notify"));
        contentView.setTextViewText(ResourceUtils.getRId(mContext, "notify_title"), title);
        contentView.setTextViewText(ResourceUtils.getRId(mContext, "notify_percent"), nowDown);
        contentView.setImageViewResource(ResourceUtils.getRId(mContext, "notify_icon"),
                ResourceUtils.getRDrawable(mContext, "com_dranovel_update_sdk_download_notification_scroll"));

        Calendar now = Calendar.getInstance();
        String nowTime = DateFormat.getTimeFormat(mContext).format(now.getTime());
        contentView.setTextViewText(ResourceUtils.getRId(mContext, "notify_time"), nowTime);

        String filePath = UpdateUtils.UPDATE_PATH + mUpdateInfo.getFileName();
        logd("createDownloadedNotification file path = " + filePath);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent,
                16);
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContent(contentView).setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
                .setTicker(title).setOngoing(false)
                .setSmallIcon(ResourceUtils.getRDrawable(mContext, "com_dranovel_update_sdk_download_notification_scroll"));

        Notification notification = mBuilder.build();
        notification.contentView = contentView;
        // OR-ing keeps the flags the builder set and adds auto-cancel.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    private static void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG, "DownloadManager " + msg);
        }
    }

    // 通过Handler更新任务状态
    private class RefreshHandler extends Handler {

        public RefreshHandler(Looper looper) {
            super(looper);
        }

        /**
         * The listener check runs on every message, so whether events go to this class or to the
         * external listener follows the current configuration. STOP and PAUSE are not forwarded to
         * the listener.
         */
        @Override
        public void handleMessage(Message msg) {

            boolean selfUpdate = false;

            if (!UpdateConfig.hasDownloadListener()) {
                selfUpdate = true;
            }

            switch (msg.what) {
            case DownloadTask.WHAT_TASK_START:
                logd(" WHAT_TASK_START");
                mDownloadCurrentState = DownloadTask.WHAT_TASK_START;
                if (selfUpdate) {
                    notifyStateChanged(mDownloadCurrentState);
                } else {
                    mDownloadListener.onStart();
                }
                break;
            case DownloadTask.WHAT_TASK_PROGRESS:
                mDownloadCurrentState = DownloadTask.WHAT_TASK_PROGRESS;
                // The task sends its progress percentage in arg1.
                int process = msg.arg1;
                if (selfUpdate) {
                    notifyProgress(process);
                } else {
                    mDownloadListener.onProcess(process);
                }
                break;
            case DownloadTask.WHAT_TASK_STOP:
                logd("WHAT_TASK_STOP");
                mDownloadCurrentState = DownloadTask.WHAT_TASK_STOP;
                if (selfUpdate) {
                    notifyStateChanged(mDownloadCurrentState);
                }
                break;
            case DownloadTask.WHAT_TASK_FAILED:
                logd("WHAT_TASK_FAILED");
                mDownloadCurrentState = DownloadTask.WHAT_TASK_FAILED;
                // The task is removed before the broadcast, so DownloadService's receiver sees an
                // empty map and can stop itself.
                Bundle data = msg.getData();
                UpdateInfo installInfo = (UpdateInfo) data.getSerializable("info");
                if (installInfo != null) {
                    stopDownload(installInfo);
                }
                if (selfUpdate) {
                    notifyStateChanged(mDownloadCurrentState);
                    // arg1 carries the failure type, which notifyFailed compares with the
                    // socket-error code.
                    notifyFailed(msg.arg1);
                } else {
                    mDownloadListener.onFailed(msg.arg1);
                }
                break;
            case DownloadTask.WHAT_TASK_PAUSE:
                logd("WHAT_TASK_PAUSE");
                mDownloadCurrentState = DownloadTask.WHAT_TASK_PAUSE;
                if (selfUpdate) {
                    notifyStateChanged(mDownloadCurrentState);
                }
                break;
            case DownloadTask.WHAT_TASK_COMPLETE:
                logd("WHAT_TASK_COMPLETE");
                mDownloadCurrentState = DownloadTask.WHAT_TASK_COMPLETE;
                Bundle d = msg.getData();

                File file = (File) d.getSerializable("file");
                UpdateInfo info = (UpdateInfo) d.getSerializable("info");
                if (info != null) {
                    stopDownload(info);
                }
                // Counts as a delta update when the update info carries a delta value.
                boolean isDelta = info.getDelta() != null;
                if (selfUpdate) {
                    notifyStateChanged(mDownloadCurrentState);
                    notifyComplete(file, isDelta);
                } else {

                    // The listener receives the downloaded file's path, and installing is left to
                    // it.
                    mDownloadListener.onEnd(file.getPath(), isDelta);
                }
                break;
            default:
                break;
            }
        }
    }
}
