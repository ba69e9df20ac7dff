/*
 * Stores SettingPersonInfo in the shared preferences file named settingperson, one key per field,
 * and reads it back with fixed defaults. The preferences handle is a static field assigned only in
 * the constructor, so getInstance or the constructor must run before the static getPersonInfo,
 * which otherwise dereferences null. Writes go through updatePersonInfo.
 */
package com.quarinor.mobilecbb.sport.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SettingPerson manager.
 * 
 */

public class SettingPersonManager {

    private static SettingPersonManager mSettingUniqueInstance;
    /**
     * Shared by every instance; each call to the public constructor reassigns it.
     */
    private static SharedPreferences mSettingSharedPreferences;

    /**
     * @param context
     *            context
     */
    public SettingPersonManager(Context context) {
        mSettingSharedPreferences = context.getSharedPreferences("settingperson",
                Context.MODE_MULTI_PROCESS);
    }

    /**
     * get instance.
     * 
     * @param context
     *            context
     * @return SettingPersonManager
     */
    public static synchronized SettingPersonManager getInstance(Context context) {
        // Synchronized so only one instance is made; a context passed after the first call is
        // ignored.
        if (mSettingUniqueInstance == null) {
            mSettingUniqueInstance = new SettingPersonManager(context);
        }

        return mSettingUniqueInstance;
    }

    /**
     * get person setting info.
     * 
     * @return SettingPersonInfo
     */
    public static SettingPersonInfo getPersonInfo() {
        // Missing keys fall back to true for the three flags, 0 for voice choice and 1 for
        // reminder frequency, so with nothing saved yet the result is true, true, true, 0, 1.
        SettingPersonInfo settingPersonInfo = new SettingPersonInfo();
        settingPersonInfo.setSettingSteps(mSettingSharedPreferences.getBoolean("settingsteps",
                true));
        settingPersonInfo.setSettingWlan(mSettingSharedPreferences.getBoolean("settingwlan",
                true));
        settingPersonInfo.setSettingVoiceSwitch(mSettingSharedPreferences.getBoolean(
                "settingvoiceswitch", true));
        settingPersonInfo.setSettingVoiceChoice(mSettingSharedPreferences.getInt(
                "settingvoicechoice", 0));
        settingPersonInfo.setSettingRemindFrequency(mSettingSharedPreferences.getInt(
                "remindfrequency", 1));
        return settingPersonInfo;
    }

    /**
     * set default person info.
     * 
     * @param personInfo
     *            SettingPersonInfo
     */
    public void setPersonInfoDefault(SettingPersonInfo personInfo) {
        // Changes only the object in memory: four fields get the same values getPersonInfo uses as
        // fallbacks, and reminder frequency stays as it was. Call updatePersonInfo to save them.
        personInfo.setSettingSteps(true);
        personInfo.setSettingWlan(true);
        personInfo.setSettingVoiceSwitch(true);
        personInfo.setSettingVoiceChoice(0);
    }

    /**
     * update person setting info.
     * 
     * @param personInfo
     *            SettingPersonInfo
     */
    @SuppressLint("NewApi")
    public void updatePersonInfo(SettingPersonInfo personInfo) {
        // All five keys go into one editor; apply() updates the in-memory preferences at once and
        // writes to disk in the background without reporting failure.
        SharedPreferences.Editor settingEditor = mSettingSharedPreferences.edit();
        settingEditor.putBoolean("settingsteps", personInfo.getSettingSteps());
        settingEditor.putBoolean("settingwlan", personInfo.getSettingWlan());
        settingEditor.putBoolean("settingvoiceswitch", personInfo.getSettingVoiceSwitch());
        settingEditor.putInt("settingvoicechoice", personInfo.getSettingVoiceChoice());
        settingEditor.putInt("remindfrequency", personInfo.getSettingRemindFrequency());
        settingEditor.apply();
    }

}
