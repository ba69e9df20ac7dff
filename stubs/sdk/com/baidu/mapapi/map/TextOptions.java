/*
 * Stand-in for the Baidu map SDK's TextOptions: a label the map keeps.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    public LatLng position;
    public String text;
    public int fontColor;
    public int fontSize;

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    /**
     * Ignores both values; the Baidu SDK aligns the label with them.
     */
    public TextOptions align(int horizontal, int vertical) {
        return this;
    }

    public TextOptions fontColor(int color) {
        this.fontColor = color;
        return this;
    }

    public TextOptions fontSize(int size) {
        this.fontSize = size;
        return this;
    }

    public TextOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
