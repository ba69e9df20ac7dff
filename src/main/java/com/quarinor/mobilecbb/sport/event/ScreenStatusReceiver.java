/*
 * Opens TraceActivity on every screen-on or screen-off broadcast, unless the stored phone-state
 * flag under Constant.KEY_PHONE_STATE is true. MyPhoneStateListener writes that flag, setting it
 * to true while a call is ringing or active.
 */
package com.quarinor.mobilecbb.sport.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.tools.SPUtils;
import com.quarinor.mobilecbb.sport.ui.TraceActivity;

public class ScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, intent.getAction()) || TextUtils.equals(Intent.ACTION_SCREEN_ON, intent.getAction())) {
            // The flag defaults to false, so the activity is launched when no value has been
            // stored yet.
            boolean isBusy = (boolean) SPUtils.get(context, Constant.KEY_PHONE_STATE, false);
            if (!isBusy) {
                Intent launcherIntent = new Intent(context, TraceActivity.class);
                // A receiver context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to
                // start one from here.
                launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(launcherIntent);
            }
        }
    }
}
