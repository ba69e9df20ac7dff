/*
 * ORMLite row for one point of a trace being recorded: its coordinates, the time and distance
 * totals reached at that point, and a flag for stage nodes.
 */
package com.quarinor.mobilecbb.sport.orm.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 记录中的轨迹点
 */
@DatabaseTable(tableName = "tb_trace_temp")
public class TraceTemp {
    @DatabaseField(generatedId = true, columnName = "id")
    public int id;
    @DatabaseField(columnName = "latitude")
    public double latitude;
    @DatabaseField(columnName = "longitude")
    public double longitude;
    @DatabaseField(columnName = "total_consuming")
    public long totalConsuming;
    @DatabaseField(columnName = "total_distance")
    public float totalDistance;
    @DatabaseField(columnName = "stage_node")
    public boolean isStageNode;
}
