/*
 * Y-axis type that adds only the LEFT/RIGHT AxisDependency enum to AxisBase.
 */
package com.quarinor.mobilecbb.sport.view.charting.components;

/**
 * Y 轴
 */
public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
