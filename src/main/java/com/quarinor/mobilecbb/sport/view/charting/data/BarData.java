/*
 * Pairs the X labels with the bar data sets and finds the tallest bar across all of them.
 */
package com.quarinor.mobilecbb.sport.view.charting.data;

import java.util.List;

/**
 * 柱状图的数据：X 轴标签与各组柱
 */
public class BarData {
    private final List<String> mXVals;
    private final List<BarDataSet> mDataSets;

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<BarDataSet> getDataSets() {
        return mDataSets;
    }

    /**
     * Scans every entry of every set, starting from 0: values 3 and 7.5 give 7.5, while only
     * negative values or no entries at all give 0.
     */
    public float getYMax() {
        float max = 0;
        for (BarDataSet set : mDataSets) {
            for (BarEntry entry : set.getEntries()) {
                max = Math.max(max, entry.getVal());
            }
        }
        return max;
    }
}
