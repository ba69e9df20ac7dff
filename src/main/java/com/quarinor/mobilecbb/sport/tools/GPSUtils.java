/*
 * Checks whether the GPS provider is enabled, opens the location settings screen from any context,
 * and turns a satellite count into a signal level.
 */
package com.quarinor.mobilecbb.sport.tools;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * GPS 开关与信号强度
 */
public class GPSUtils {

    public static boolean isGpsOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void startIntentForGpsSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets a non-activity context start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 用于定位的卫星数 → 信号质量 (同 GpsView: 0.最强 1.弱 2.较弱 3.较强)
     */
    public static int getGpsStatus(int satellitesInFix) {
        // Example: 6 satellites fall to the second branch and give 3.
        if (satellitesInFix >= 8) {
            return 0;
        } else if (satellitesInFix >= 5) {
            return 3;
        } else if (satellitesInFix >= 3) {
            return 2;
        }
        return 1;
    }
}
