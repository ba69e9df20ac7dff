/*
 * Carries one user's sport settings as a mutable bean: three on/off flags for steps, WLAN and the
 * voice switch, an integer voice choice and an integer reminder frequency. SettingPersonManager
 * builds it from shared preferences through the setters and saves it back through the getters.
 */
package com.quarinor.mobilecbb.sport.model;

/**
 * info of settingperson.
 * 
 */

public class SettingPersonInfo {


    /**
     * 步数设定.
     */
    private boolean SettingSteps;

    /**
     * wlan.
     */
    private boolean SettingWlan;

    /**
     * voice switch.
     */
    private boolean SettingVoiceSwitch;


    /**
     * voice choice.
     */
    private int SettingVoiceChoice;


    /**
     * remind frequency.
     */
    private int settingRemindFrequency;

    /**
     * SettingPersonInfo.
     * 
     * @param SettingSteps
     *            SettingSteps
     * @param SettingWlan
     *            SettingWlan
     * @param SettingVoiceSwitch
     *            SettingVoiceSwitch
     * @param SettingVoiceChoice
     *            SettingVoiceChoice
     */
    public SettingPersonInfo(boolean SettingSteps, boolean SettingWlan,
            boolean SettingVoiceSwitch, int SettingVoiceChoice) {
        // The four-argument form leaves settingRemindFrequency at Java's default of 0, while a
        // value read through SettingPersonManager.getPersonInfo falls back to 1 when nothing is
        // stored.
        super();
        this.SettingSteps = SettingSteps;
        this.SettingWlan = SettingWlan;
        this.SettingVoiceSwitch = SettingVoiceSwitch;
        this.SettingVoiceChoice = SettingVoiceChoice;
    }

    /**
     * Every field starts at false or 0 until a setter runs; getPersonInfo uses this form and then
     * sets all five fields.
     */
    public SettingPersonInfo() {
        super();
    }

    /**
     * 提醒频率.
     * 
     * @return RemindFrequency
     */
    public int getSettingRemindFrequency() {
        return settingRemindFrequency;
    }

    /**
     * No range check: any int is kept and later persisted as given.
     */
    public void setSettingRemindFrequency(int RemindFrequency) {
        this.settingRemindFrequency = RemindFrequency;
    }

    /**
     * 步数设定.
     * 
     * @return SettingSteps
     */
    public boolean getSettingSteps() {
        return SettingSteps;
    }

    public void setSettingSteps(boolean SettingSteps) {
        this.SettingSteps = SettingSteps;
    }

    /**
     * wlan.
     * 
     * @return SettingWlan
     */
    public boolean getSettingWlan() {
        return SettingWlan;
    }

    public void setSettingWlan(boolean SettingWlan) {
        this.SettingWlan = SettingWlan;
    }

    /**
     * voice switch.
     * 
     * @return SettingVoiceSwitch
     */
    public boolean getSettingVoiceSwitch() {
        return SettingVoiceSwitch;
    }

    public void setSettingVoiceSwitch(boolean SettingVoiceSwitch) {
        this.SettingVoiceSwitch = SettingVoiceSwitch;
    }

    /**
     * voice choice.
     * 
     * @return SettingVoiceChoice
     */
    public int getSettingVoiceChoice() {
        return SettingVoiceChoice;
    }

    /**
     * Any int is accepted; getPersonInfo falls back to 0 when nothing is stored.
     */
    public void setSettingVoiceChoice(int SettingVoiceChoice) {
        this.SettingVoiceChoice = SettingVoiceChoice;
    }

}
