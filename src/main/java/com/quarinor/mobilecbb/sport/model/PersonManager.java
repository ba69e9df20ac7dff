/*
 * Converts the user profile between the flat "person" preferences file and a PersonInfo, using the
 * same file and keys as Person. The preferences handle is static and set in the constructor, so
 * getInstance or the constructor must run before the static getPersonInfo reads it. getPersonInfo
 * supplies a default for every missing key. setPersonInfoDefault resets an object in memory
 * without saving it, and updatePersonInfo writes every field back asynchronously.
 */
package com.quarinor.mobilecbb.sport.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.Sport;
import com.quarinor.mobilecbb.sport.data.AccessData;

public class PersonManager {
    private static PersonManager uniqueInstance;

    /**
     * Static, so each direct call to the public constructor replaces the handle used by the
     * singleton and by getPersonInfo.
     */
    private static SharedPreferences mSharedPreferences = null;

    public PersonManager(Context context) {
        // MODE_MULTI_PROCESS makes getSharedPreferences recheck the file for changes written by
        // other processes.
        mSharedPreferences = context.getSharedPreferences("person", Context.MODE_MULTI_PROCESS);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; later calls ignore
     * their context.
     */
    public static synchronized PersonManager getInstance(Context context) {
        if (uniqueInstance == null) {
            uniqueInstance = new PersonManager(context);
        }

        return uniqueInstance;
    }

    public static PersonInfo getPersonInfo() {
        PersonInfo personInfo = new PersonInfo();
        // The default name is the app name, read through Sport.mInstance resources.
        personInfo.setName(mSharedPreferences.getString("name", Sport.mInstance.getString(R.string.app_name)));
        personInfo.setSex(mSharedPreferences.getBoolean("sex", true));
        personInfo.setBornYear(mSharedPreferences.getInt("born_year", 1980));
        personInfo.setHeight(mSharedPreferences.getInt("height", 175));
        // This read default of 65 differs from the 50 used by setPersonInfoDefault and by Person.
        personInfo.setWeight(mSharedPreferences.getInt("weight", 65));
        personInfo.setIsFirst(mSharedPreferences.getBoolean("isfirst", true));
        // When firsttime is absent, today's date is returned but not stored, so reads on different
        // days give different values until the profile is saved.
        personInfo.setFirstTime(mSharedPreferences.getString("firsttime", AccessData.getdata("yyyy-MM-dd")));
        personInfo.setTarget(mSharedPreferences.getInt("target", 5000));
        personInfo.setStatus(mSharedPreferences.getInt("status", 0));
        personInfo.setId(mSharedPreferences.getInt("id", 0));
        personInfo.setTotalMileage(mSharedPreferences.getLong("totalMileage", 0L));
        // A missing key yields the literal string "null".
        personInfo.setToServerTime(mSharedPreferences.getString("toServerTime", "null"));
        personInfo.setToUpdatTime(mSharedPreferences.getString("toUpdatTime", "null"));
        personInfo.setPortraitURL(mSharedPreferences.getString("portraitURL", "null"));
        personInfo.setPortraitServerTime(mSharedPreferences.getString("portraitServerTime", "null"));
        personInfo.setPortraitServerTimeOld(mSharedPreferences.getString("portraitServerTimeOld", "null"));
        return personInfo;
    }

    /**
     * Changes only the given object. IsFirst is not reset, so it keeps whatever value the object
     * already held, and nothing is persisted until updatePersonInfo.
     */
    public void setPersonInfoDefault(PersonInfo personInfo) {
        personInfo.setName(Sport.mInstance.getString(R.string.app_name));
        personInfo.setSex(true);
        personInfo.setBornYear(1980);
        personInfo.setHeight(175);
        personInfo.setWeight(50);
        personInfo.setFirstTime(AccessData.getdata("yyyy-MM-dd"));
        personInfo.setTarget(5000);
        personInfo.setStatus(0);
        personInfo.setId(0);
        personInfo.setTotalMileage(0);
        personInfo.setToServerTime("null");
        personInfo.setToUpdatTime("null");
        personInfo.setPortraitURL("null");
        personInfo.setPortraitServerTime("null");
        personInfo.setPortraitServerTimeOld("null");
    }

    /**
     * apply queues the disk write and returns at once; reads through this SharedPreferences see
     * the new values immediately.
     */
    @SuppressLint("NewApi")
    public void updatePersonInfo(PersonInfo personInfo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("name", personInfo.getName());
        editor.putBoolean("sex", personInfo.getSex());
        editor.putInt("born_year", personInfo.getBornYear());
        editor.putInt("height", personInfo.getHeight());
        editor.putInt("weight", personInfo.getWeight());
        editor.putBoolean("isfirst", personInfo.getIsFirst());
        editor.putString("firsttime", personInfo.getFirstTime());
        editor.putInt("target", personInfo.getTarget());
        editor.putInt("status", personInfo.getStatus());
        editor.putInt("id", personInfo.getId());
        editor.putLong("totalMileage", personInfo.getTotalMileage());
        editor.putString("toServerTime", personInfo.getToServerTime());
        editor.putString("toUpdatTime", personInfo.getToUpdatTime());
        editor.putString("portraitURL", personInfo.getPortraitURL());
        editor.putString("portraitServerTime", personInfo.getPortraitServerTime());
        editor.putString("portraitServerTimeOld", personInfo.getPortraitServerTimeOld());
        editor.apply();
    }
}
