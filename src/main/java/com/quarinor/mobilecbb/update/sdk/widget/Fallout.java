/*
 * Shrinks a view on both axes from 1 through 0.5 to 0 while fading it out; the fade takes
 * mDuration*3/2, so 150 gives 225.
 */
package com.quarinor.mobilecbb.update.sdk.widget;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fallout extends BaseEffects {


    @Override protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 1, 0.5f, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", 1, 0.5f, 0).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(mDuration*3/2)
        );
    }
}
