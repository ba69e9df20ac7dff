/*
 * Serializable holder for one day on the statistics chart, covering a date string, step count,
 * distance and calorie. Being Serializable, it can go into Intent extras or Bundles.
 */
package com.quarinor.mobilecbb.sport.net;

import java.io.Serializable;

/**
 * 统计图表的一天数据
 */
public class ChartStatisticsData implements Serializable {
    private String create_at;
    private int steps;
    private double distance;
    private double calorie;

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calorie) {
        this.calorie = calorie;
    }
}
