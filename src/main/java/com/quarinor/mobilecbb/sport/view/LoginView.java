/*
 * Draws one white ring centred in the view whose radius grows from zero to half the shorter side
 * while it fades out, repeating every two seconds. startAnim drives mFraction from 0 to 1 and
 * redraws on each frame; stopAnim cancels the animator, and startAnim calls it first so two
 * animators never run at once.
 */
package com.quarinor.mobilecbb.sport.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 登录页的动画背景：一圈向外扩散的圆环
 */
public class LoginView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mFraction;

    public LoginView(Context context) {
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.WHITE);
    }

    public void startAnim() {
        stopAnim();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(2000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: in a 400 by 300 view at fraction 0.5 the radius is 300 / 2 * 0.5 = 75 and the
        // alpha is 127.
        float radius = Math.min(getWidth(), getHeight()) / 2f * mFraction;
        mPaint.setAlpha((int) (255 * (1 - mFraction)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
