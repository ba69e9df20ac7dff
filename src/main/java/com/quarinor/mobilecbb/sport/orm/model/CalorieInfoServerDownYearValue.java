/*
 * ORMLite entity with a generated id, a year string and an int isServerdown flag that defaults to
 * 0. ORMLite builds the rows it reads through the no-argument constructor.
 */
package com.quarinor.mobilecbb.sport.orm.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***
 * 已从服务器下载的年份
 *
 */
@DatabaseTable
public class CalorieInfoServerDownYearValue {
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String createTime;// 年份 yyyy
    @DatabaseField
    private int isServerdown = 0;// 已下载

    public CalorieInfoServerDownYearValue() {
    }

    /**
     * The context argument is not used, so this matches the no-argument constructor.
     */
    public CalorieInfoServerDownYearValue(Context context) {
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setIsServerdown(int isServerdown) {
        this.isServerdown = isServerdown;
    }
}
