/*
 * Stand-in for the Baidu map SDK's BaiduMap (a renderer that can't be had here): it keeps what it is
 * given (overlays, map status, my location) and its snapshot is a picture of the MapView.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final View mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();
    private MapStatus mMapStatus = new MapStatus(null, 12f);
    private MyLocationData mLocationData;
    private boolean mMyLocationEnabled;

    BaiduMap(View view) {
        mView = view;
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Applied at once, without the animation the SDK plays.
        mMapStatus = update.apply(mMapStatus);
    }

    public void clear() {
        mOverlays.clear();
    }

    public Overlay addOverlay(OverlayOptions options) {
        mOverlays.add(options);
        return new Overlay();
    }

    public List<OverlayOptions> getOverlays() {
        return mOverlays;
    }

    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
    }

    public void snapshot(SnapshotReadyCallback callback) {
        int width = Math.max(1, mView.getWidth());
        int height = Math.max(1, mView.getHeight());
        // The picture is the view drawn immediately and handed back before returning, whereas the
        // Baidu SDK renders map tiles and calls back later.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        callback.onSnapshotReady(bitmap);
    }
}
