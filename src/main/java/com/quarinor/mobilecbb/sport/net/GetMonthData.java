/*
 * Read-only holder for one day's totals, with no setters or constructor. Its fields can only be
 * filled reflectively, as a field-based JSON parser such as Gson does.
 */
package com.quarinor.mobilecbb.sport.net;

/**
 * 服务器返回的一天步数合计 (step/list)
 */
public class GetMonthData {
    private String create_at;
    private int steps;
    private double calorie;
    private double distance;

    public String getCreate_at() {
        return create_at;
    }

    public int getSteps() {
        return steps;
    }

    public double getCalorie() {
        return calorie;
    }

    public double getDistance() {
        return distance;
    }
}
