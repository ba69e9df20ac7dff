/*
 * Stand-in for the Baidu map SDK's offline maps (a renderer's data that can't be had here): a plain list of cities
 * whose "downloads" advance on the main thread and report their progress to the listener; nothing is fetched.
 */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
    public static final int TYPE_DOWNLOAD_UPDATE = 0;
    public static final int TYPE_NEW_OFFLINE = 6;
    /**
     * searchCity finds only these eight names, by substring, so a null or empty name finds none,
     * while the Baidu SDK searches its own full city list; each started download here climbs by 10
     * every STEP_MS and finishes after ten steps, about two seconds.
     */
    private static final String[] CITIES = {"北京市", "上海市", "广州市", "深圳市", "杭州市", "南京市", "成都市", "武汉市"};
    private static final int[] CITY_IDS = {131, 289, 257, 340, 179, 315, 75, 218};
    private static final long STEP_MS = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, MKOLUpdateElement> mLocal = new LinkedHashMap<Integer, MKOLUpdateElement>();
    private MKOfflineMapListener mListener;

    public boolean init(MKOfflineMapListener listener) {
        mListener = listener;
        return true;
    }

    public ArrayList<MKOLSearchRecord> searchCity(String name) {
        ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
        for (int i = 0; i < CITIES.length; i++) {
            if (name != null && name.length() > 0 && CITIES[i].contains(name)) {
                MKOLSearchRecord record = new MKOLSearchRecord();
                record.cityID = CITY_IDS[i];
                records.add(record);
            }
        }
        return records;
    }

    public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
        return mLocal.isEmpty() ? null : new ArrayList<MKOLUpdateElement>(mLocal.values());
    }

    public MKOLUpdateElement getUpdateInfo(int cityId) {
        return mLocal.get(cityId);
    }

    public boolean start(final int cityId) {
        int index = indexOf(cityId);
        if (index < 0) {
            return false;
        }
        MKOLUpdateElement element = mLocal.get(cityId);
        if (element == null) {
            element = new MKOLUpdateElement();
            element.cityID = cityId;
            element.cityName = CITIES[index];
            mLocal.put(cityId, element);
        }
        if (element.status != MKOLUpdateElement.FINISHED) {
            element.status = MKOLUpdateElement.DOWNLOADING;
            mHandler.postDelayed(new Progress(element), STEP_MS);
        }
        return true;
    }

    public boolean pause(int cityId) {
        MKOLUpdateElement element = mLocal.get(cityId);
        if (element == null || element.status != MKOLUpdateElement.DOWNLOADING) {
            return false;
        }
        element.status = MKOLUpdateElement.SUSPENDED;
        return true;
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        for (MKOLUpdateElement element : mLocal.values()) {
            if (element.status == MKOLUpdateElement.DOWNLOADING) {
                element.status = MKOLUpdateElement.SUSPENDED;
            }
        }
    }

    private static int indexOf(int cityId) {
        for (int i = 0; i < CITY_IDS.length; i++) {
            if (CITY_IDS[i] == cityId) {
                return i;
            }
        }
        return -1;
    }

    private class Progress implements Runnable {
        private final MKOLUpdateElement element;

        Progress(MKOLUpdateElement element) {
            this.element = element;
        }

        @Override
        public void run() {
            if (element.status != MKOLUpdateElement.DOWNLOADING) {
                return;
            }
            element.ratio = Math.min(100, element.ratio + 10);
            if (element.ratio == 100) {
                element.status = MKOLUpdateElement.FINISHED;
            } else {
                mHandler.postDelayed(this, STEP_MS);
            }
            if (mListener != null) {
                mListener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, element.cityID);
            }
        }
    }
}
