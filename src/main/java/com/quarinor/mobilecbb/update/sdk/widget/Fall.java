/*
 * Scales a view on both axes from 0 through 0.5 to 1 while fading it in; the fade takes
 * mDuration*3/2, so 300 gives 450.
 */
package com.quarinor.mobilecbb.update.sdk.widget;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class Fall extends BaseEffects {



    @Override protected void setupAnimation(View view) {
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", 0, 0.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "scaleY", 0, 0.5f, 1).setDuration(mDuration),
                ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(mDuration*3/2)
        );
    }



}
