/*
 * Fills an arc clockwise from the top while the view is held: ACTION_DOWN starts mFill, which adds
 * 12 degrees every 33 ms until 360, about one second over 30 steps, then stops and calls
 * onComplete. Releasing or cancelling before then removes the pending step and resets progress to
 * 0. Both paths check the shared mHolding flag, so a step that is already queued does nothing
 * after release.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 按住填满的圆环：按住约 1 秒填满后通知监听者，中途松手则清空
 */
public class ProgressWheel extends View {
    public static final int FULL = 360;
    private static final int STEP = 12;
    private static final int FRAME_MS = 33;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mProgress;
    private boolean mHolding;
    private IProgressWheelListener mListener;

    public interface IProgressWheelListener {
        void onComplete();
    }

    private final Runnable mFill = new Runnable() {
        @Override
        public void run() {
            if (!mHolding) {
                return;
            }
            // setProgress caps the value at FULL, so the last step cannot overshoot 360.
            setProgress(mProgress + STEP);
            if (mProgress >= FULL) {
                // Clearing mHolding here means the later ACTION_UP leaves the full ring in place
                // instead of resetting it.
                mHolding = false;
                if (mListener != null) {
                    mListener.onComplete();
                }
            } else {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(12);
        mRimPaint.setColor(Color.LTGRAY);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(12);
        mBarPaint.setColor(Color.rgb(0xF5, 0x7C, 0x00));
    }

    public void setWheelListener(IProgressWheelListener listener) {
        mListener = listener;
    }

    public void setProgress(int progress) {
        mProgress = Math.min(progress, FULL);
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHolding = true;
                // Removing first keeps a second press from queuing a second filling loop.
                removeCallbacks(mFill);
                // After a completed fill, progress stays at 360, so a new press completes again on
                // its first step.
                postDelayed(mFill, FRAME_MS);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHolding) {
                    mHolding = false;
                    removeCallbacks(mFill);
                    setProgress(0);
                }
                return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the stroke width keeps the 12 px stroke, half of which lies outside the
        // path, inside the view.
        float inset = mRimPaint.getStrokeWidth();
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
        // Starts at -90 degrees, the top, and sweeps mProgress degrees clockwise.
        canvas.drawArc(mBounds, -90, mProgress, false, mBarPaint);
    }
}
