/*
 * ORMLite table row holding accumulated figures for one type of walk or run: time consumed,
 * distance and a count, keyed by a generated id.
 */
package com.quarinor.mobilecbb.sport.orm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 步行或跑步的累计统计
 */
@DatabaseTable(tableName = "tb_trace_statistics")
public class TraceStatistics {
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField(columnName = "type")
    public int type;
    @DatabaseField(columnName = "consuming")
    public int consuming;
    @DatabaseField(columnName = "distance")
    public float distance;
    @DatabaseField(columnName = "count")
    public int count;
}
