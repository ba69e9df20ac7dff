/*
 * Holder for one day's step upload, with user id, date, steps, calorie and distance. userId has a
 * setter but no getter here, and the date uses createAt in camel case rather than create_at.
 */
package com.quarinor.mobilecbb.sport.net;

/**
 * 上传到服务器的一天步数 (增量)
 */
public class SportData {
    private String userId;
    private String createAt;
    private int steps;
    private double calorie;
    private double distance;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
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
}
