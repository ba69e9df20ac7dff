/*
 * Stand-in for the Baidu map SDK's UiSettings: keeps the gesture switches.
 */
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean overlooking = true;
    private boolean allGestures = true;

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }
}
