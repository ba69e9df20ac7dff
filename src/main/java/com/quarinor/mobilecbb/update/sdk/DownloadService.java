/*
 * Runs a started and bound service that launches downloads through the DownloadManager singleton
 * and stops itself once no task remains. onStartCommand reads UpdateInfo from the intent and
 * starts a download with notifications, unless a task for the same model number is running, in
 * which case it shows a toast. The binder offers the same running check to other callers. A
 * receiver registered in onCreate and removed in onDestroy listens for the manager's state
 * broadcast and calls stopSelf after completion or failure when the task map is empty.
 */
package com.quarinor.mobilecbb.update.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.quarinor.mobilecbb.update.sdk.util.ResourceUtils;
import com.quarinor.mobilecbb.update.sdk.util.Tips;
import com.quarinor.mobilecbb.update.sdk.util.UpdateUtils;

/**
 * 
 * 
 * @category 下载服务类
 */
public class DownloadService extends Service {

    private static final String TAG = UpdateUtils.DEBUG ? "devlog" : DownloadService.class.getSimpleName();
    private static final boolean DEBUG = UpdateUtils.DEBUG;
    private DownloadBinder mBinder = new DownloadBinder();
    private Context mContext;
    private DownloadBroadCastReceiver mReceiver;
    private DownloadManager mDownloadManager;

    @Override
    public IBinder onBind(Intent intent) {
        logd("onBind()");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logd("onCreate()");
        mContext = this;
        // The manager is a singleton, so this service shares its task map with every other caller
        // in the process.
        if (mDownloadManager == null) {
            mDownloadManager = DownloadManager.getInstance(mContext);
        }
        mReceiver = new DownloadBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_STATE_CHANGED);
        // Registered here so the service can stop itself when downloads finish or fail.
        registerReceiver(mReceiver, filter);
    }

    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    // 开始下载，已在下载时提示
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logd("onStartCommand()");
        if (intent != null) {
            UpdateInfo downloadinfo = (UpdateInfo) intent.getSerializableExtra(UpdateUtils.UPDATE_INFO_KEY);

            if (queryDownloading(downloadinfo.getModelNumber())) {
                Tips.showLong(mContext, ResourceUtils.getString(mContext,
                                "com_dranovel_update_sdk_action_info_exist"));
            } else {
                mDownloadManager.startDownload(downloadinfo, true);
            }
        } else {
            logd("onStartCommand() intent == null");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // The null reset stops a second unregister call.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        super.onDestroy();
    }

    // 是否当前版本正在下载
    private boolean queryDownloading(String packageName) {
        if (mDownloadManager == null) {
            mDownloadManager = DownloadManager.getInstance(mContext);
        }
        return mDownloadManager.isDownloading(packageName);
    }

    private void logd(String msg) {
        if (DEBUG) {
            Log.d(TAG, "DownloadServer " + msg);
        }
    }

    private class DownloadBinder extends IDownloadService.Stub {

        @Override
        public boolean isDownloading(String appKey) throws RemoteException {
            logd("DownloadBinder isDownloading()");
            return queryDownloading(appKey);
        }

    }

    private class DownloadBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_STATE_CHANGED.equals(action)) {
                if (mDownloadManager == null) {
                    mDownloadManager = DownloadManager.getInstance(mContext);
                }
                // Without the extra the state is -1, which matches no case and is ignored.
                int state = intent.getIntExtra(DownloadManager.DOWNLOAD_STATE, -1);
                logd("DownloadBroadCastReceiver state = " + state);
                // 当下载完成或者失败的时候如果没有任务在下载则停止service
                switch (state) {
                case DownloadTask.WHAT_TASK_COMPLETE:
                    // This map-based check also counts paused tasks, so a paused download keeps
                    // the service running.
                    if (!mDownloadManager.isDownloading()) {
                        stopSelf();
                    }
                    break;
                case DownloadTask.WHAT_TASK_FAILED:
                    if (!mDownloadManager.isDownloading()) {
                        stopSelf();
                    }
                    break;
                default:
                    break;
                }
            }
        }

    }

}
