/*
 * Mirrors the telephony call state into a stored boolean under Constant.KEY_PHONE_STATE. Ringing
 * and off-hook store true, idle stores false, and any other state leaves the stored value
 * unchanged. ScreenStatusReceiver reads this flag to decide whether to launch its activity.
 */
package com.quarinor.mobilecbb.sport.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.tools.SPUtils;

import java.lang.ref.WeakReference;

public class MyPhoneStateListener extends PhoneStateListener {

    /**
     * Held weakly so the listener does not keep the context alive; after the context is collected,
     * put silently skips the write.
     */
    private WeakReference<Context> mContext;

    public MyPhoneStateListener(Context context) {
        this.mContext = new WeakReference<Context>(context);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                put(false); //"无任何状态时"
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                put(true); //接起电话时
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                put(true); //电话等待接听
                break;
            default:

                break;
        }
        // The superclass is called after the flag has been stored.
        super.onCallStateChanged(state, incomingNumber);
    }

    private void put(boolean isBusy) {
        Context context = mContext.get();
        if (context != null) {
            SPUtils.put(context, Constant.KEY_PHONE_STATE, isBusy);
        }
    }
}
