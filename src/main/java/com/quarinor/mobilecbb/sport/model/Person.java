/*
 * Process-wide singleton over the private "person" preferences file. Its getters return typed
 * values with defaults, and its setters only stage changes on one shared editor; nothing is
 * written until saveData commits them. Step length is derived from height, and units are always
 * reported as metric.
 */
package com.quarinor.mobilecbb.sport.model;

import android.content.Context;
import android.content.SharedPreferences;

public class Person {
    private static Person mPerson;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;

    private Person(Context context) {
        if (mSharedPreferences == null) {
            // Uses the same "person" file and keys as PersonManager.
            mSharedPreferences = context.getSharedPreferences("person", Context.MODE_PRIVATE);
        }
        // One editor is kept for the object's lifetime, so values staged by every setter
        // accumulate until saveData.
        mEditor = mSharedPreferences.edit();
    }

    public static Person getInstance(Context context) {
        if (mPerson == null) {
            mPerson = new Person(context);
        }
        return mPerson;
    }

    public boolean getmSex() {
        return mSharedPreferences.getBoolean("sex", true);
    }

    public void setmSex(boolean sex) {
        mEditor.putBoolean("sex", sex);
    }

    public int getmBirthYear() {
        return mSharedPreferences.getInt("born_year", 1980);
    }

    public void setmBirthYear(int birthYear) {
        mEditor.putInt("born_year", birthYear);
    }

    public int getmHeight() {
        return mSharedPreferences.getInt("height", 175);
    }

    public void setmHeight(int height) {
        mEditor.putInt("height", height);
    }

    public int getmWeight() {
        // The weight default here is 50, while PersonManager.getPersonInfo reads the same key with
        // a default of 65.
        return mSharedPreferences.getInt("weight", 50);
    }

    public void setmWeight(int weight) {
        mEditor.putInt("weight", weight);
    }

    public int getmWalkTarget() {
        return mSharedPreferences.getInt("target", 5000);
    }

    public void setmWalkTarget(int walkTarget) {
        mEditor.putInt("target", walkTarget);
    }

    public boolean isRunning() {
        return mSharedPreferences.getBoolean("is_running", false);
    }

    public void setIsRunning(boolean isRunning) {
        mEditor.putBoolean("is_running", isRunning);
    }

    public boolean isMetric() {
        return true;
    }

    public int getmStepLength() {
        // Step length is 40% of height, truncated; for example, the default height of 175 gives
        // 70.
        return (int) (0.4D * getmHeight());
    }

    public void saveData() {

        if (mEditor != null) {
            // commit writes synchronously on the calling thread, and its boolean result is
            // ignored.
            mEditor.commit();
        }
    }


}
