/*
 * Takes a snapshot at construction of the person info from PersonManager and the is_running flag
 * from the multi-process "person" preferences. Weight and step length are served from that
 * snapshot, so later profile changes need a new AppData.
 */
package com.quarinor.mobilecbb.sport.config;

import android.content.Context;

import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;

/**
 * 计算卡路里与距离所需的身体数据，取自个人资料 ("person")
 */
public class AppData {
    private static final float WALKING_STEP_FACTOR = 0.4f; // 步行步幅 = 身高 × 0.4
    private static final float RUNNING_STEP_FACTOR = 0.65f; // 跑步步幅 = 身高 × 0.65

    private final PersonInfo mPersonInfo;
    private final boolean mIsRunning;

    public AppData(Context context) {
        // The new instance is discarded. Only its construction runs before the static
        // getPersonInfo is read.
        new PersonManager(context);
        mPersonInfo = PersonManager.getPersonInfo();
        mIsRunning = context.getSharedPreferences("person", Context.MODE_MULTI_PROCESS)
                .getBoolean("is_running", false);
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public boolean isMetric() {
        // Always true, so values are reported in metric units only.
        return true;
    }

    /**
     * 体重 (kg)
     */
    public float getBodyWeight() {
        return mPersonInfo.getWeight();
    }

    /**
     * 步幅 (cm)
     */
    public float getStepLength() {
        return getStepLength(mIsRunning);
    }

    public float getStepLength(boolean running) {
        // For a height of 170, walking gives 170 × 0.4 = 68 and running gives 170 × 0.65 = 110.5.
        return mPersonInfo.getHeight() * (running ? RUNNING_STEP_FACTOR : WALKING_STEP_FACTOR);
    }
}
