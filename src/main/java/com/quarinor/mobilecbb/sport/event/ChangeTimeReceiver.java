/*
 * Reacts to two broadcasts. On a user-present broadcast it starts the FxService action within this
 * package, but only if no running service has the FxService class name. On a time-set broadcast it
 * sends an update broadcast through the application instance so that displayed values are
 * refreshed. Whether the service is running is found by scanning the running-services list by
 * fully qualified class name.
 */
package com.quarinor.mobilecbb.sport.event;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quarinor.mobilecbb.sport.Sport;

import java.util.List;

// 时间修改时刷新界面上的参数
public class ChangeTimeReceiver extends BroadcastReceiver {

    public static final String TAG = "Sport:ChangeTimeReceiver";
    /**
     * Compared against RunningServiceInfo class names, so this must stay the exact fully qualified
     * class name of the service.
     */
    private static final String CLASSNAME_FXSERVICE = "com.quarinor.mobilecbb.sport.service.FxService";
    private static final String ACTION_FXSERVICE = "com.quarinor.mobilecbb.sport.service.FxService";
    private static final String ACTION_TIME_SET = "android.intent.action.TIME_SET";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "action ChangeTimeReceiver  " + action);
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            if (!isServiceRunning(context, CLASSNAME_FXSERVICE)) {
                // 本FxService服务
                Intent fxService = new Intent();
                fxService.setAction(ACTION_FXSERVICE);
                // Setting the package makes the action-based intent explicit; Android 5.0 and
                // later reject startService with an implicit intent.
                fxService.setPackage(context.getPackageName());
                context.startService(fxService);
            }
        }

        if (ACTION_TIME_SET.equals(action)) {
            Intent intentBroadcast = new Intent(Sport.UPDATE_ACTION);
            // The broadcast carries show=false and goes through Sport.mInstance rather than the
            // receiving context.
            intentBroadcast.putExtra("show", false);
            Sport.mInstance.sendBroadcast(intentBroadcast);
        }
    }

    //得到当前运行的服务
    private boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The loop stops at the first class-name
        // match, and an empty list leaves the result false.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {
            if (className.equals(runningServiceInfo.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }
}
