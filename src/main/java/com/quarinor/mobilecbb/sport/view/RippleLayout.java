/*
 * A plain FrameLayout subclass that only forwards the two constructors and adds no behavior of its
 * own.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 头像区域的容器
 */
public class RippleLayout extends FrameLayout {
    public RippleLayout(Context context) {
        super(context);
    }

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
