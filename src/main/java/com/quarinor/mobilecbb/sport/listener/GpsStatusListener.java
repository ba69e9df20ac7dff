/*
 * Tracks GPS fix quality by counting the satellites used in the fix and mapping that count to a
 * status code through GPSUtils. It broadcasts ACTION_GPS_CHANGE with the code only when the code
 * differs from the last one sent. The constructor registers the status listener at once, and the
 * register and unregister pairs let callers pause and resume status events and location updates.
 * The location listener's callbacks do nothing, so its only effect is the one-second GPS update
 * request.
 */
package com.quarinor.mobilecbb.sport.listener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.tools.GPSUtils;

import java.util.Iterator;

public class GpsStatusListener implements GpsStatus.Listener {
    /**
     * Public and read directly by callers. It holds 1 until the first event arrives, while
     * mLastGpsStatus starts at -1, so the first event broadcasts unless GPSUtils returns -1.
     */
    public int mGpsStatus = 1;
    private int mLastGpsStatus = -1;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    private Context mContext;

    @SuppressLint("MissingPermission")
    public GpsStatusListener(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The listener is active as soon as the object is constructed.
        mLocationManager.addGpsStatusListener(this);
    }

    @Override
    public void onGpsStatusChanged(int event) {
        int count = 0;
        // Passing null makes LocationManager allocate a fresh GpsStatus on each call.
        GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
        // Any other event is mapped with a count of 0.
        if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
            count = getSatellitesCount(gpsStatus);
        }
        // For example, a GPS_EVENT_STARTED event gives count 0, so the status becomes
        // GPSUtils.getGpsStatus(0).
        mGpsStatus = GPSUtils.getGpsStatus(count);
        // Repeated identical codes are not re-sent; mLastGpsStatus is updated only after a
        // broadcast.
        if (mGpsStatus != mLastGpsStatus) {
            Intent intent = new Intent(Constant.ACTION_GPS_CHANGE);
            intent.putExtra(Constant.KEY_GPS_STATUS, mGpsStatus);
            mContext.sendBroadcast(intent);
            mLastGpsStatus = mGpsStatus;
        }
    }

    private int getSatellitesCount(GpsStatus gpsStatus) {
        int maxCount = gpsStatus.getMaxSatellites();
        int count = 0;
        Iterable<GpsSatellite> allSatellites = gpsStatus.getSatellites();
        // Counting stops when the iterator is exhausted or once count exceeds maxCount, so the
        // result is at most maxCount + 1.
        for (Iterator<GpsSatellite> iterator = allSatellites.iterator(); iterator.hasNext() && count <= maxCount; ) {
            GpsSatellite gpsSatellite = iterator.next();
            if (gpsSatellite.usedInFix()) {
                count++;
            }
        }
        return count;
    }

    public void unRegisterStatusListener() {
        mLocationManager.removeGpsStatusListener(this);
    }

    @SuppressLint("MissingPermission")
    public void registerStatusListener() {
        mLocationManager.addGpsStatusListener(this);
    }

    @SuppressLint("MissingPermission")
    public void registerLocationListener() {
        if (mLocationListener == null) {
            mLocationListener = new LocationListener() {
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }

                @Override
                public void onLocationChanged(Location location) {
                }
            };
        }
        // Asks for GPS updates at most every 1000 ms with a 0 m minimum distance. The listener
        // object is created once and reused on later calls.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener);
    }

    public void unRegisterLocationListener() {
        mLocationManager.removeUpdates(mLocationListener);
    }

    @SuppressLint("MissingPermission")
    public int getCurrentStatus() {
        // Counts satellites without checking the event type, and does not update mGpsStatus or
        // send a broadcast.
        GpsStatus gpsStatus = mLocationManager.getGpsStatus(null);
        int count = getSatellitesCount(gpsStatus);
        return GPSUtils.getGpsStatus(count);
    }


}
