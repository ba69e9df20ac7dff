/*
 * One series of bars with its label, a colour list that is cycled by index and a flag for drawing
 * values.
 */
package com.quarinor.mobilecbb.sport.view.charting.data;

import java.util.List;

/**
 * 一组柱及其颜色
 */
public class BarDataSet {
    private final List<BarEntry> mEntries;
    private final String mLabel;
    private int[] mColors = {0xFF8BC34A};
    private boolean mDrawValues = true;

    public BarDataSet(List<BarEntry> entries, String label) {
        mEntries = entries;
        mLabel = label;
    }

    public void setColors(int[] colors) {
        mColors = colors;
    }

    /**
     * Wraps the index: with five colours, index 7 uses colour 2; an empty array makes the modulo
     * throw ArithmeticException.
     */
    public int getColor(int index) {
        return mColors[index % mColors.length];
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public List<BarEntry> getEntries() {
        return mEntries;
    }
}
