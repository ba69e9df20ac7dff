/*
 * ORMLite entity stored in tb_trace_entity, one row per walk or run, with each column given an
 * explicit snake_case name. Time is in seconds and distance in metres, as the field comments say.
 * isUpload and isDirty are int columns, and userId is carried in memory only.
 */
package com.quarinor.mobilecbb.sport.orm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 一次步行或跑步记录
 */
@DatabaseTable(tableName = "tb_trace_entity")
public class TraceEntity {
    /**
     * Generated by ORMLite on insert, so it stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(columnName = "trace_no")
    public String traceNo;
    public String userId;
    @DatabaseField(columnName = "type")
    public int type;
    @DatabaseField(columnName = "start_time")
    public String startTime;
    @DatabaseField(columnName = "end_time")
    public String endTime;
    @DatabaseField(columnName = "consuming")
    public long consuming; // 秒
    @DatabaseField(columnName = "distance")
    public float distance; // 米
    @DatabaseField(columnName = "calorie")
    public double calorie;
    @DatabaseField(columnName = "fast_dating")
    public long fastDating;
    @DatabaseField(columnName = "slow_dating")
    public long slowDating;
    @DatabaseField(columnName = "step1")
    public int step1;
    @DatabaseField(columnName = "step2")
    public int step2;
    @DatabaseField(columnName = "is_upload")
    public int isUpload;
    @DatabaseField(columnName = "is_dirty")
    public int isDirty;
}
