/*
 * Subclasses fill the shared AnimatorSet for the given view in setupAnimation, and start then
 * plays that same set.
 */
package com.quarinor.mobilecbb.update.sdk.widget;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * 对话框进出场动画的基类
 */
public abstract class BaseEffects {
    private static final int DURATION = 1 * 300;

    /**
     * Defaults to 300; setDuration returns this so that calls can be chained.
     */
    protected long mDuration = DURATION;

    private AnimatorSet mAnimatorSet = new AnimatorSet();

    protected abstract void setupAnimation(View view);

    public void start(View view) {
        setupAnimation(view);
        mAnimatorSet.start();
    }

    public AnimatorSet getAnimatorSet() {
        return mAnimatorSet;
    }

    public BaseEffects setDuration(long duration) {
        this.mDuration = duration;
        return this;
    }
}
