/*
 * Public-field record for one trace point. It holds the position, whether the point ends a stage,
 * and the stage and total distance and time.
 */
package com.quarinor.mobilecbb.sport.orm.model;

/**
 * 轨迹详情点，保存在缓存文件中
 */
public class TraceDetail {
    public String traceNo;
    public boolean isStageNode;
    public double latitude;
    public double longitude;
    public long stageConsuming;
    public float stageDistance;
    public float totalDistance;
    public long totalConsuming;
}
