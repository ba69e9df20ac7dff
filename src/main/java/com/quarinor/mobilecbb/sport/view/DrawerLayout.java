/*
 * Subclasses the support library DrawerLayout under the same simple name, adding nothing and
 * forwarding each of the three constructors so it can be inflated from XML.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 主界面的抽屉布局 (support-v4 的 DrawerLayout)
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {
    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
