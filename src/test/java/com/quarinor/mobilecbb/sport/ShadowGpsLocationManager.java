package com.quarinor.mobilecbb.sport;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Host gap: Robolectric on SDK 35 throws from the GpsStatus calls that a device allows an app targeting SDK 22.
 * This keeps the listeners and hands back an empty status. Registered for every test in robolectric.properties.
 */
@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    private final List<GpsStatus.Listener> gpsListeners = new ArrayList<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (!gpsListeners.contains(listener)) {
            gpsListeners.add(listener);
        }
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return status != null ? status : ReflectionHelpers.callConstructor(GpsStatus.class);
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        return gpsListeners;
    }
}
