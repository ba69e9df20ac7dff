/*
 * Stand-in for the Baidu location SDK's client (a device service): it delivers the fixes of Android's
 * LocationManager GPS provider as BDLocation of TypeGpsLocation, on the main thread, with province, city and district
 * from android.location.Geocoder when the option asks for the address.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context mContext;
    private final LocationManager mManager;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mGpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    @SuppressLint("MissingPermission")
    public void start() {
        if (!mStarted) {
            mStarted = true;
            // Only the GPS provider is used, so fixes are Android's raw coordinates; the Baidu SDK
            // converts them to the chosen coordinate type.
            mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Math.max(0, mOption.scanSpan), 0,
                    mGpsListener, Looper.getMainLooper());
        }
    }

    public void stop() {
        if (mStarted) {
            mStarted = false;
            mManager.removeUpdates(mGpsListener);
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    /** Delivers the last GPS fix again, if there is one. */
    @SuppressLint("MissingPermission")
    public int requestLocation() {
        Location last = mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (!mStarted || last == null) {
            return 6;
        }
        // The fix is delivered synchronously from the last known one, whereas the Baidu SDK starts
        // a request and answers later.
        deliver(last);
        return 0;
    }

    private void deliver(Location location) {
        BDLocation bd = new BDLocation();
        bd.setLatitude(location.getLatitude());
        bd.setLongitude(location.getLongitude());
        bd.setRadius(location.getAccuracy());
        bd.setLocType(BDLocation.TypeGpsLocation);
        if (mOption.needAddress) {
            try {
                List<Address> addresses = new Geocoder(mContext, Locale.CHINA)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    bd.setAddress(address.getAdminArea(), address.getLocality(), address.getSubLocality());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(bd);
        }
    }
}
