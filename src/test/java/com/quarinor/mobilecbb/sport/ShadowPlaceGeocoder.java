package com.quarinor.mobilecbb.sport;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Host gap: Robolectric's Geocoder knows no place. This one answers every fix with the place a test sets (a
 * device's geocoder would look it up). Registered for every test in robolectric.properties.
 */
@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {
    private static Address place;

    public static void setPlace(String province, String city, String district) {
        place = new Address(java.util.Locale.CHINA);
        place.setAdminArea(province);
        place.setLocality(city);
        place.setSubLocality(district);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> found = new ArrayList<>();
        if (place != null) {
            found.add(place);
        }
        return found;
    }

    @Resetter
    public static void reset() {
        place = null;
    }
}
