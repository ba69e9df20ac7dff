/*
 * X-axis settings: where the labels sit, TOP unless changed, and the gap between labels, 4 unless
 * setSpaceBetweenLabels changes it.
 */
package com.quarinor.mobilecbb.sport.view.charting.components;

/**
 * X 轴：标签的位置与间隔
 */
public class XAxis extends AxisBase {
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mSpaceBetweenLabels = 4;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }
}
