/*
 * Draws a green bar from the left edge to a point set by the progress and writes the label
 * starting at that point, redrawing whenever setProgress is called.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条，进度末端显示文字
 */
public class NumberProgressBar extends View {
    private final Paint mReached = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;
    private String mLabel = "";

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mReached.setColor(Color.rgb(0x66, 0xBB, 0x6A));
        mText.setColor(Color.rgb(0x21, 0x21, 0x21));
        mText.setTextSize(28);
    }

    /**
     * @param progress 0..100
     * @param label    进度末端的文字
     */
    public void setProgress(int progress, String label) {
        // Values outside 0..100 are clamped, so -5 becomes 0 and 150 becomes 100.
        mProgress = Math.max(0, Math.min(progress, 100));
        mLabel = label;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textWidth = mText.measureText(mLabel);
        // The label width is kept out of the track so the label at full progress still ends at the
        // right edge; a 500 px view with a 100 px label at 40 ends the bar at 160.
        float end = (getWidth() - textWidth) * mProgress / 100f;
        float middle = getHeight() / 2f;
        canvas.drawRect(0, middle - 6, end, middle + 6, mReached);
        // Shifting by half of descent plus ascent centres the text vertically on the bar.
        canvas.drawText(mLabel, end, middle - (mText.descent() + mText.ascent()) / 2, mText);
    }
}
