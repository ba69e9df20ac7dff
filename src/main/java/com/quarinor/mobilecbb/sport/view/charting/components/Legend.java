/*
 * Holds the on/off switch for a chart legend, enabled until setEnabled(false) is called.
 */
package com.quarinor.mobilecbb.sport.view.charting.components;

/**
 * 图例
 */
public class Legend {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
