/*
 * Downloads the update file described by an UpdateInfo into the update folder on a background
 * thread, and reports each stage to the caller's Handler as Message codes. doInBackground checks
 * the expected size and the target path. It then streams the HTTP body into the file while posting
 * progress percentages, and returns the file only when enough bytes have arrived. Failures post
 * WHAT_TASK_FAILED with a reason in arg1 and an "info" bundle. onPostExecute then posts
 * WHAT_TASK_COMPLETE carrying the file, and every step uses the same Handler.
 */
package com.quarinor.mobilecbb.update.sdk;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quarinor.mobilecbb.update.sdk.util.UpdateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//下载任务！
public class DownloadTask extends AsyncTask<Object, Object, File> {

    private static final String TAG = UpdateUtils.DEBUG ? "ljc" : DownloadTask.class.getName();

    /**
     * The message what codes run from 1 to 6: start, progress, stop, failed, pause and complete.
     */
    public static final int WHAT_TASK_START = 1;
    public static final int WHAT_TASK_PROGRESS = WHAT_TASK_START+1;
    public static final int WHAT_TASK_STOP = WHAT_TASK_START+2;
    public static final int WHAT_TASK_FAILED = WHAT_TASK_START+3;
    public static final int WHAT_TASK_PAUSE = WHAT_TASK_START+4;
    public static final int WHAT_TASK_COMPLETE = WHAT_TASK_START+5;

    public static final int WHAT_TASK_DEFAULT = -1;
    /**
     * These are the arg1 reasons for WHAT_TASK_FAILED: 111 for a socket error, 112 for any other
     * exception, and 1 when no retry should be made. A 404 reply leaves arg1 at 0.
     */
    public static final int TASK_FAILED_ON_SOCKET_ERROR = WHAT_TASK_START+110;
    private static final int TASK_FAILED_ON_IO_ERROR = TASK_FAILED_ON_SOCKET_ERROR+1;
    private static final int DO_NOT_RETRY_DOWNLOAD =1;

    private UpdateInfo mUpdateInfo;
    private Handler mHandler;

    public UpdateInfo getUpdateInfo() {
        return mUpdateInfo;
    }

    //constructor

    DownloadTask(UpdateInfo updateInfo, Handler handler) {
        this.mUpdateInfo = updateInfo;
        this.mHandler = handler;
    }

    @Override
    protected File doInBackground(Object... objects) {

        String serverFileUrl = getDownloadUrl(mUpdateInfo);

        //init
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        InputStream is = null;
        // This is a 20 KB read buffer, and each chunk read is written and flushed before the next
        // read.
        byte[] buffer = new byte[20 * 1024];
        int readSize = 0;

        long readToal = 0;
        int progress = 0;
        // A zero or negative expected size is refused before any file or network work. Because
        // this return comes before the try block, no WHAT_TASK_STOP is posted.
        if (mUpdateInfo.getSize() <= 0) {
            Bundle data = new Bundle();
            data.putSerializable("info", mUpdateInfo);
            Message msg = new Message();
            msg.what = WHAT_TASK_FAILED;
            msg.arg1 = DO_NOT_RETRY_DOWNLOAD;
            msg.setData(data);
            mHandler.sendMessage(msg);
            return null;
        }

        final File file_path = new File(UpdateUtils.UPDATE_PATH);
        if (!file_path.exists()) {
            file_path.mkdirs();
        }

        String dest = UpdateUtils.UPDATE_PATH + mUpdateInfo.getFileName();
        logd("download file url = " + serverFileUrl + " get size = " + mUpdateInfo.getSize() + " save to filePath = " + dest);

        File file = new File(dest);
        // Canonical paths resolve ".." parts, so a file name such as "../x.apk" resolves outside
        // the folder and is refused here, again without a stop message.
        if (!isInsideFolder(file_path, file)) {
            logd("file path is outside of the update folder: " + dest);
            Bundle data = new Bundle();
            data.putSerializable("info", mUpdateInfo);
            Message msg = new Message();
            msg.what = WHAT_TASK_FAILED;
            msg.arg1 = DO_NOT_RETRY_DOWNLOAD;
            msg.setData(data);
            mHandler.sendMessage(msg);
            return null;
        }
        // Any earlier partial file is removed, so every download starts from byte zero.
        if (file.exists()){
            file.delete();
        }

        try {

            file.createNewFile();

            URL url = new URL(serverFileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", "PacificHttpClient");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode()==404) {
                Bundle data = new Bundle();
                data.putSerializable("info", mUpdateInfo);
                Message msg = new Message();
                msg.what = WHAT_TASK_FAILED;
                msg.setData(data);
                mHandler.sendMessage(msg);
                logd("get http response 404!");
                return null;
            }
            logd("getContentLength: " +conn.getContentLength());
            // The server's length is only logged. fileSize always ends up equal to the expected
            // size, which is known to be positive here, so the percentage division below never
            // divides by zero.
            long fileSize = conn.getContentLength();
            if (fileSize != mUpdateInfo.getSize()) {
                fileSize = mUpdateInfo.getSize();
            }

            logd("total length of the file: " + fileSize);
            is = conn.getInputStream();
            fos = new FileOutputStream(file, false);

            //already download file process.
            if (fileSize > 0) {
                // readToal is still 0 at this point, so the first progress message always carries
                // 0.
                progress = (int) ((double) readToal / fileSize * 100);
            }

            mHandler.sendEmptyMessage(WHAT_TASK_START);
            mHandler.obtainMessage(WHAT_TASK_PROGRESS, progress, 0).sendToTarget();
            int lastProgress = progress;
            // The cancel check comes after the read, so a chunk read after cancelling is dropped,
            // not written. For example, 51200 of 204800 bytes gives 25. A progress message goes
            // out only when the whole percentage rises, so there is at most about one per percent.
            while ((readSize = is.read(buffer)) > 0) {
                if(isCancelled()) {
                    break;
                }
                readToal += readSize;
                progress = (int) ((double) readToal / fileSize * 100);

                if (progress > lastProgress) {
                    mHandler.obtainMessage(WHAT_TASK_PROGRESS, progress, 0).sendToTarget();
                    lastProgress = progress;
                }
                fos.write(buffer, 0, readSize);
                fos.flush();
            }
            // The final progress is reported even if it has not changed. It can exceed 100 if the
            // server sends more than the expected size.
            mHandler.obtainMessage(WHAT_TASK_PROGRESS, progress, 0).sendToTarget();

            logd("readToal = " + readToal);
            if (isCancelled()) {
                mHandler.sendEmptyMessage(WHAT_TASK_PAUSE);
                return null;
            }
            // Success needs at least the expected byte count. A shorter body, such as a stream
            // that ends early, is reported as a failure that should not be retried.
            if (readToal >= mUpdateInfo.getSize() && mUpdateInfo.getSize() > 0) {
                return file;
            } else {
                Bundle data = new Bundle();
                data.putSerializable("info", mUpdateInfo);
                Message msg = new Message();
                msg.what = WHAT_TASK_FAILED;
                msg.arg1 = DO_NOT_RETRY_DOWNLOAD;
                msg.setData(data);
                mHandler.sendMessage(msg);
                return null;
            }

        } catch (Exception e) {
            logd("failed to download the file! "+ e + " cause:" +e.getClass());
            Bundle data = new Bundle();
            data.putSerializable("info", mUpdateInfo);

            // The reason is chosen from the exception's string form. Any exception whose class
            // name or message contains "Socket", such as a SocketTimeoutException, is marked as a
            // socket error, and all others as IO errors.
            if ((e+"").contains("Socket")) {
                Message msg = mHandler.obtainMessage(WHAT_TASK_FAILED, TASK_FAILED_ON_SOCKET_ERROR, 0);
                msg.setData(data);
                msg.sendToTarget();
            } else {
                Message msg = mHandler.obtainMessage(WHAT_TASK_FAILED, TASK_FAILED_ON_IO_ERROR, 0);
                msg.setData(data);
                msg.sendToTarget();
            }
            return null;
        } finally {
            logd("STOPPING");
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                //ignore
            }
            logd("close complete");
            // This is posted on every path that reached the try block: success, pause and failure
            // alike. It is queued before the complete message that onPostExecute sends.
            mHandler.sendEmptyMessage(WHAT_TASK_STOP);
        }

    }

    @Override
    protected void onPostExecute(File apkFile) {
        super.onPostExecute(apkFile);
        logd("onPostExecute...begin");
        // A null result means a failure or pause was already reported from doInBackground, so
        // nothing more is sent here.
        if (null != apkFile) {
            Bundle data = new Bundle();
            data.putSerializable("file", apkFile);
            data.putSerializable("info", mUpdateInfo);
            Message message = mHandler.obtainMessage(WHAT_TASK_COMPLETE);
            message.setData(data);
            message.sendToTarget();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        logd("onCancelled...");
    }

    private String getDownloadUrl(UpdateInfo updateInfo) {
        // A null UpdateInfo gives a null URL.
        return updateInfo==null ? null : updateInfo.getUrl();
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            // The trailing separator stops a sibling folder whose name merely starts with the same
            // text from passing the prefix test, for example "update2" next to "update".
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private static void logd(String msg) {
        // This logs whatever the DEBUG flag is set to; the flag only picks the tag.
        Log.d(TAG, "DownloadTask " + msg);
    }

}
