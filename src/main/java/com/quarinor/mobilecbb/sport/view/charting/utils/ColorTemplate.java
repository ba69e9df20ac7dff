/*
 * Five fully opaque Color.rgb colours; once passed to BarDataSet.setColors, getColor cycles
 * through them by index.
 */
package com.quarinor.mobilecbb.sport.view.charting.utils;

import android.graphics.Color;

/**
 * 柱的配色
 */
public class ColorTemplate {
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
            Color.rgb(140, 234, 255), Color.rgb(255, 140, 157)
    };
}
