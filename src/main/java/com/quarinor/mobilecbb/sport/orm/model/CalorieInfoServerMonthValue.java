/*
 * ORMLite entity for one day's totals: step count in frequency, calorie, distance, the date text,
 * a server time string, and an int toServerBackup flag. Numeric fields start at 0, so a new row
 * reads as an empty day until its setters run. No column names are given, so columns take the
 * field names and the table is named from the class.
 */
package com.quarinor.mobilecbb.sport.orm.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***
 * 已上传到服务器的每日数据
 *
 */
@DatabaseTable
public class CalorieInfoServerMonthValue {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int frequency = 0;// 步数
    @DatabaseField
    private double calorie = 0;// 卡路里
    @DatabaseField
    private double distance = 0;// 距离
    @DatabaseField
    private String createTime;// 日期
    @DatabaseField
    private int toServerBackup = 0; // 有无备份到服务器
    @DatabaseField
    private String serverTime;// 服务器时间

    /**
     * ORMLite calls this constructor when it builds objects from query results.
     */
    public CalorieInfoServerMonthValue() {
    }

    /**
     * The context argument is not used.
     */
    public CalorieInfoServerMonthValue(Context context) {
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getToServerBackup() {
        return toServerBackup;
    }

    public void setToServerBackup(int toServerBackup) {
        this.toServerBackup = toServerBackup;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
}
