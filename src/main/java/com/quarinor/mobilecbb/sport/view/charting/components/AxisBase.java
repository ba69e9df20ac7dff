/*
 * Holds the axis-line and grid-line drawing flags for an axis, both on by default, with a getter
 * only for the axis-line flag.
 */
package com.quarinor.mobilecbb.sport.view.charting.components;

/**
 * 坐标轴的显示开关
 */
public abstract class AxisBase {
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawGridLines = true;

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }
}
