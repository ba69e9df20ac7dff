/*
 * Immutable bar value paired with the X index it belongs to; BarData.getYMax reads the value.
 */
package com.quarinor.mobilecbb.sport.view.charting.data;

/**
 * 一根柱：数值与它在 X 轴上的位置
 */
public class BarEntry {
    private final float mVal;
    private final int mXIndex;

    public BarEntry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
