/*
 * A ViewPager whose swiping can be switched off by setLocked; while locked it neither intercepts
 * nor handles touches, so child views still receive them.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可锁定的 ViewPager：锁定时不能滑动翻页
 */
public class HackyViewPager extends ViewPager {
    private boolean mLocked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        // An IllegalArgumentException from the base interception is treated as no interception,
        // and the touch goes on to the children.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mLocked && super.onTouchEvent(ev);
    }
}
