package com.quarinor.mobilecbb.sport.service;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.j256.ormlite.dao.Dao;
import com.quarinor.mobilecbb.sport.Sport;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;

import java.sql.SQLException;

/**
 * 计步传感器 (TYPE_STEP_COUNTER，开机以来的步数) → 当天步数。
 * frequencyDefault 记录当天步数的起点：当天步数 = 传感器步数 - frequencyDefault
 */
public class CalorieValueListener implements SensorEventListener {
    private final FxService mService;
    private final Dao<CalorieInfoValue, Integer> mDao;
    private CalorieInfoValue mValue;
    private boolean mBaselineChecked;
    private int mLastCounter = -1;

    public CalorieValueListener(FxService service, CalorieInfoValue value, Dao<CalorieInfoValue, Integer> dao) {
        mService = service;
        mValue = value;
        mDao = dao;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int counter = (int) event.values[0];
        // FxService.init() swaps in a new row at midnight and on every start.
        CalorieInfoValue value = mService.mCalorieInfoValue;
        if (value != mValue) {
            mValue = value;
            mBaselineChecked = false;
        }
        if (value.getId() != 0) {
            try {
                // The sync marks what it sent (frequencyToBackup, the trace columns) in the stored
                // row: take those up so that this event does not write them back stale.
                mDao.refresh(value);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (!mBaselineChecked) {
            if (value.getId() == 0 && mLastCounter >= 0 && counter >= mLastCounter) {
                // A new day while counting: its steps start at the last count of the day before.
                value.setFrequencyDefault(mLastCounter);
            } else if (value.getId() == 0 || counter - value.getFrequencyDefault() < value.getFrequency()) {
                // A new row, or a reboot (the counter fell): today's steps so far carry on from
                // this count. The same boot keeps the stored start.
                value.setFrequencyDefault(counter - value.getFrequency());
            }
            mBaselineChecked = true;
        }
        mLastCounter = counter;
        value.setFrequency(counter - value.getFrequencyDefault(), true);
        value.setToServerBackup(0);
        try {
            mDao.createOrUpdate(value);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Sport.UPDATE_ACTION);
        intent.putExtra("show", false);
        mService.sendBroadcast(intent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
