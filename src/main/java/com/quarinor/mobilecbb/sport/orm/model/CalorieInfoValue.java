/*
 * Holds one persisted row of pedometer totals: the current step count with its derived calorie and
 * distance, plus separate trace, year and backup snapshot groups and their flags. setFrequency
 * converts steps to calorie and distance through AccessData using appData, then notifies every
 * listener queued in mRepository. setFrequencyToYear and setFrequencyToBackup derive their groups
 * the same way. getDayDistance and getDayCalorie add the backup and trace amounts to the value of
 * the steps not yet covered by them. Only @DatabaseField members are stored by ORMLite; appData
 * and the listeners exist only in memory.
 */
package com.quarinor.mobilecbb.sport.orm.model;

import android.content.Context;

import com.ab.util.AbMathUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quarinor.mobilecbb.sport.config.AppData;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.service.OnCalorieValueEventListener;

import java.util.Enumeration;
import java.util.Vector;

/***
 * 计步器数据的bean类
 *
 */

@DatabaseTable
public class CalorieInfoValue {
    /**
     * ORMLite assigns this key when the row is created, so a new object keeps the int default of 0
     * until it has been stored.
     */
    @DatabaseField(generatedId = true)
    private int id;// id
    @DatabaseField
    private int frequency = 0;// 当前步数
    @DatabaseField
    private double calorie = 0.0;// 卡路里
    @DatabaseField
    private double distance = 0;// 距离
    @DatabaseField
    private String createTime;// 创建时间

    @DatabaseField
    private int frequencyTrace = 0;// 当前步数
    @DatabaseField
    private double calorieTrace = 0;// 卡路里
    @DatabaseField
    private double distanceTrace = 0;// 距离

    @DatabaseField
    private int frequencyDefault = 0;// 服务重启的默认数

    @DatabaseField
    private int frequencyToYear = 0; // 保存到年
    @DatabaseField
    private double calorieToYear = 0; // 保存到年
    @DatabaseField
    private double distanceToYear = 0; // 保存到年

    @DatabaseField
    private int toYear = 0; // 未保存到年

    @DatabaseField
    private int frequencyToBackup = 0; // 保存到月
    @DatabaseField
    private double calorieToBackup = 0; // 保存到月
    @DatabaseField
    private double distanceToBackup = 0; // 保存到月

    @DatabaseField
    private int toBackup = 0; // 保存没到月

    @DatabaseField
    private int toServerBackup = 0; // 有无备份到服务器

    /**
     * Not annotated, so neither this nor the fields below are persisted; they last only as long as
     * the object.
     */
    PersonInfo personInfo;
    private AppData appData = null;

    /**
     * Raw list of registered listeners. Every call to setOnCalorieValueEventListener appends, so
     * registering the same listener twice makes it receive each event twice.
     */
    private Vector mRepository = new Vector();
    /**
     * Overwritten with each listener in turn while setFrequency dispatches, so afterwards it holds
     * the last one notified. Assigning it through setmOnCalorieEventListener does not add anything
     * to mRepository.
     */
    private OnCalorieValueEventListener mOnCalorieValueEventListener;

    /**
     * No-argument constructor of the kind ORMLite uses when it builds objects from rows; it leaves
     * appData null until setAppData is called.
     */
    public CalorieInfoValue() {
    }

    public CalorieInfoValue(Context context) {
        appData = new AppData(context);
    }

    @Override
    public String toString() {
        String db = "___id:" + id + "____frequency:" + frequency + "____calorie:" + calorie + "____distance:" + distance
                + "____createTime:" + createTime + "____frequencyTrace:" + frequencyTrace + "____calorieTrace:"
                + calorieTrace + "____distanceTrace:" + distanceTrace + "____frequencyDefault:" + frequencyDefault
                + "____frequencyToYear:" + frequencyToYear + "____calorieToYear:" + calorieToYear
                + "____distanceToYear:" + distanceToYear + "____frequencyToBackup:" + frequencyToBackup
                + "____calorieToBackup:" + calorieToBackup + "____distanceToBackup:" + distanceToBackup + "____toYear:"
                + toYear + "____toBackup:" + toBackup + "____toServerBackup:" + toServerBackup;
        return db;
    }

    public void setAppData(AppData appData) {
        this.appData = appData;
    }

    public AppData getAppData() {
        return this.appData;
    }

    /**
     * Despite the setter name, this appends to mRepository rather than replacing an earlier
     * listener.
     */
    public void setOnCalorieValueEventListener(OnCalorieValueEventListener calorieValueEventListener) {
        mRepository.addElement(calorieValueEventListener);
    }

    public int getFrequency() {
        return this.frequency;
    }

    /**
     * Recomputes calorie and distance from the new step count. It fires onFrequencyChange only if
     * the count differs and onCalorieChange only if the derived calorie differs. For example,
     * going from 100 to 120 steps fires both, while setting 120 again fires neither. Listeners see
     * the object already updated.
     */
    public void setFrequency(int value, boolean isSensor) {
        int oldFrequency = this.frequency;
        double oldCalorie = this.calorie;
        this.frequency = value;
        this.calorie = AccessData.getCalorieByFrequency(value, appData);
        this.distance = AccessData.getDistanceByFrequency(value, appData);
        Enumeration enume;
        if (oldFrequency != value) {
            if (isSensor) {
                // Only sensor-driven step changes reset the toYear flag to 0; other callers leave
                // it untouched.
                setToYear(0);
            }
            enume = mRepository.elements();
            while (enume.hasMoreElements()) {
                mOnCalorieValueEventListener = (OnCalorieValueEventListener) enume.nextElement();
                mOnCalorieValueEventListener.onFrequencyChange(this);
            }
        }

        // This is compared separately from the step count, so a different appData can change
        // calorie and fire onCalorieChange even when the steps are unchanged.
        if (oldCalorie != calorie) {
            enume = mRepository.elements();
            while (enume.hasMoreElements()) {
                mOnCalorieValueEventListener = (OnCalorieValueEventListener) enume.nextElement();
                mOnCalorieValueEventListener.onCalorieChange(this);
            }
        }
    }

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public double getDistance() {
        return this.distance;
    }

    /**
     * Writes distance directly, without recomputing it from steps and without notifying listeners;
     * the next setFrequency overwrites it.
     */
    public void setDistance(double value) {
        this.distance = value;
    }

    public double getCalorie() {
        return this.calorie;
    }

    public void setCalorie(double value) {
        this.calorie = value;
    }

    public Vector getmRepository() {
        return mRepository;
    }

    /**
     * Replaces the whole listener list, discarding every earlier registration.
     */
    public void setmRepository(Vector mRepository) {
        this.mRepository = mRepository;
    }

    public OnCalorieValueEventListener getmOnCalorieEventListener() {
        return mOnCalorieValueEventListener;
    }

    public void setmOnCalorieEventListener(OnCalorieValueEventListener mOnCalorieEventListener) {
        this.mOnCalorieValueEventListener = mOnCalorieEventListener;
    }

    /**
     * Clears only the current step, calorie and distance. Snapshot groups, flags and listeners are
     * kept, and no event is fired.
     */
    public void reset() {
        frequency = 0;
        calorie = 0;
        distance = 0;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getFrequencyDefault() {
        return frequencyDefault;
    }

    public void setFrequencyDefault(int frequencyDefault) {
        this.frequencyDefault = frequencyDefault;
    }

    public int getFrequencyTrace() {
        return frequencyTrace;
    }

    public void setFrequencyTrace(int frequencyTrace) {
        this.frequencyTrace = frequencyTrace;
    }

    public double getCalorieTrace() {
        return calorieTrace;
    }

    public void setCalorieTrace(double calorieTrace) {
        this.calorieTrace = calorieTrace;
    }

    public double getDistanceTrace() {
        return distanceTrace;
    }

    public void setDistanceTrace(double distanceTrace) {
        this.distanceTrace = distanceTrace;
    }

    public int getFrequencyToYear() {
        return frequencyToYear;
    }

    /**
     * Also derives calorieToYear and distanceToYear from the step count, overwriting any values
     * set through their own setters.
     */
    public void setFrequencyToYear(int frequencyToYear) {
        this.frequencyToYear = frequencyToYear;
        this.calorieToYear = AccessData.getCalorieByFrequency(frequencyToYear, appData);
        this.distanceToYear = AccessData.getDistanceByFrequency(frequencyToYear, appData);
    }

    public double getCalorieToYear() {
        return calorieToYear;
    }

    public void setCalorieToYear(double calorieToYear) {
        this.calorieToYear = calorieToYear;
    }

    public double getDistanceToYear() {
        return distanceToYear;
    }

    public void setDistanceToYear(double distanceToYear) {
        this.distanceToYear = distanceToYear;
    }

    public int getFrequencyToBackup() {
        return frequencyToBackup;
    }

    /**
     * Same pattern as setFrequencyToYear, applied to the backup group.
     */
    public void setFrequencyToBackup(int frequencyToBackup) {
        this.frequencyToBackup = frequencyToBackup;
        this.calorieToBackup = AccessData.getCalorieByFrequency(frequencyToBackup, appData);
        this.distanceToBackup = AccessData.getDistanceByFrequency(frequencyToBackup, appData);
    }

    public double getCalorieToBackup() {
        return calorieToBackup;
    }

    public void setCalorieToBackup(double calorieToBackup) {
        this.calorieToBackup = calorieToBackup;
    }

    public double getDistanceToBackup() {
        return distanceToBackup;
    }

    public void setDistanceToBackup(double distanceToBackup) {
        this.distanceToBackup = distanceToBackup;
    }

    public int getToServerBackup() {
        return toServerBackup;
    }

    public void setToServerBackup(int toServerBackup) {
        this.toServerBackup = toServerBackup;
    }

    public int getToYear() {
        return toYear;
    }

    public void setToYear(int toYear) {
        this.toYear = toYear;
    }

    public int getToBackup() {
        return toBackup;
    }

    public void setToBackup(int toBackup) {
        this.toBackup = toBackup;
    }

    /**
     * Starts from the backup and trace distances, then adds the distance of the steps counted in
     * neither. For example, 5000 current steps minus 3000 backup minus 500 trace leaves 1500 steps
     * to convert; when that remainder is zero or negative, nothing is added. The conversion here
     * passes a null AppData instead of the object's appData.
     */
    public double getDayDistance() {
        double distance = this.distanceToBackup + this.distanceTrace;

        int dayfrequency = this.frequency - this.frequencyToBackup - this.frequencyTrace;
        if (dayfrequency > 0) {
            distance += AccessData.getDistanceByFrequency(dayfrequency, null);
        }
        // Floors the sum at 0 before rounding it to two decimals.
        if (distance < 0) {
            distance = 0;
        }
        return AbMathUtil.round(distance, 2).doubleValue();
    }

    /**
     * Mirrors getDayDistance for calories: backup plus trace calories plus the calories of the
     * leftover steps, floored at 0 and rounded to two decimals.
     */
    public double getDayCalorie() {
        double calorie = this.calorieToBackup + this.calorieTrace;

        int dayfrequency = this.frequency - this.frequencyToBackup - this.frequencyTrace;
        if (dayfrequency > 0) {
            calorie += AccessData.getCalorieByFrequency(dayfrequency, null);
        }
        if (calorie < 0) {
            calorie = 0;
        }

        return AbMathUtil.round(calorie, 2).doubleValue();
    }
}
