/*
 * Draws each BarEntry of each data set as a bar in its X-index slot, with an optional value above
 * it, the X labels along the bottom and a description at the top. Slot width is the view width
 * divided by the number of X labels, and bar height is scaled against the data's Y maximum.
 * Touches go through a GestureDetector: a tap broadcasts the tapped slot index, and a horizontal
 * fling of at least 100 px broadcasts a left or right flag. setData and the setters only store
 * values, so callers must invalidate to see changes.
 */
package com.quarinor.mobilecbb.sport.view.charting.charts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.quarinor.mobilecbb.sport.ui.AnotherBarActivity;
import com.quarinor.mobilecbb.sport.view.charting.components.Legend;
import com.quarinor.mobilecbb.sport.view.charting.components.XAxis;
import com.quarinor.mobilecbb.sport.view.charting.components.YAxis;
import com.quarinor.mobilecbb.sport.view.charting.data.BarData;
import com.quarinor.mobilecbb.sport.view.charting.data.BarDataSet;
import com.quarinor.mobilecbb.sport.view.charting.data.BarEntry;

/**
 * 柱状图：画出给定的柱与 X 轴标签。点按一根柱广播它的序号，左右滑动广播翻页方向
 */
public class BarChart extends View {
    /**
     * Minimum horizontal distance in px between the down and up events for a fling to count as a
     * page move.
     */
    private static final int FLING_MIN_DISTANCE = 100;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final GestureDetector mDetector;
    private BarData mData;
    private String mDescription = "";
    /**
     * Bar values are written only when there are at most this many X labels.
     */
    private int mMaxVisibleValueCount = 100;
    private boolean mTouchEnabled = true;
    private boolean mDrawBarShadow;
    private boolean mDrawGridBackground = true;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(24);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.LTGRAY);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets GestureDetector go on to report taps and flings.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = indexAt(e.getX());
                if (index >= 0) {
                    // Receivers read the slot as the int extra named index.
                    getContext().sendBroadcast(new Intent(AnotherBarActivity.REFRESH_CHART_DOWN_ACTION).putExtra("index", index));
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling shorter than 100 px horizontally is ignored, whatever its speed.
                if (e1 == null || e2 == null || Math.abs(e2.getX() - e1.getX()) < FLING_MIN_DISTANCE) {
                    return false;
                }
                // A finger moving right to left gives MOVE_LEFT_FLAG, and left to right gives
                // MOVE_RIGHT_FLAG.
                int direction = e1.getX() > e2.getX() ? AnotherBarActivity.MOVE_LEFT_FLAG : AnotherBarActivity.MOVE_RIGHT_FLAG;
                getContext().sendBroadcast(new Intent(AnotherBarActivity.REFRESH_CHART_MOVE_ACTION).putExtra("direction", direction));
                return true;
            }
        });
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setMaxVisibleValueCount(int count) {
        mMaxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /**
     * Any dependency other than LEFT returns the right axis.
     */
    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(BarData data) {
        mData = data;
    }

    public BarData getData() {
        return mData;
    }

    private float slotWidth() {
        // Zero when there is no data or there are no labels, which indexAt reads as no bar.
        return mData == null || mData.getXVals().isEmpty() ? 0 : getWidth() / (float) mData.getXVals().size();
    }

    private int indexAt(float x) {
        float slot = slotWidth();
        if (slot <= 0) {
            return -1;
        }
        // Example: a width of 700 and 7 labels give 100 px slots, so x 250 maps to index 2; x
        // equal to the width would give 7 and is clamped to 6.
        return Math.min((int) (x / slot), mData.getXVals().size() - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled nothing is consumed, so the parent handles the gesture.
        return mTouchEnabled && mDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawGridBackground) {
            canvas.drawColor(Color.rgb(240, 240, 240));
        }
        if (mData == null) {
            return;
        }
        float slot = slotWidth();
        float labelHeight = mTextPaint.getTextSize() * 1.5f;
        // The top margin leaves room for the description and for the value written above the
        // tallest bar.
        float top = mTextPaint.getTextSize() * 1.5f;
        float bottom = getHeight() - labelHeight;
        // A maximum at or below 1 is scaled against 1, which avoids a division by zero.
        float max = Math.max(1, mData.getYMax());
        boolean drawValues = mData.getXVals().size() <= mMaxVisibleValueCount;
        for (BarDataSet set : mData.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                // Each bar takes the middle 70 percent of its slot, leaving 15 percent on each
                // side; with 100 px slots the bar for index 2 spans 215 to 285.
                float left = entry.getXIndex() * slot + slot * 0.15f;
                float right = left + slot * 0.7f;
                if (mDrawBarShadow) {
                    mBarPaint.setColor(Color.LTGRAY);
                    canvas.drawRect(left, top, right, bottom, mBarPaint);
                }
                // Height is proportional to the value, so an entry at the Y maximum reaches the
                // top margin.
                float height = (bottom - top) * entry.getVal() / max;
                // The color is looked up by the entry's X index.
                mBarPaint.setColor(set.getColor(entry.getXIndex()));
                canvas.drawRect(left, bottom - height, right, bottom, mBarPaint);
                if (set.isDrawValuesEnabled() && drawValues) {
                    // Values are written truncated to int, 6 px above the bar.
                    canvas.drawText(String.valueOf((int) entry.getVal()), (left + right) / 2, bottom - height - 6, mTextPaint);
                }
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
        }
        for (int i = 0; i < mData.getXVals().size(); i++) {
            // Each label is centred in its slot near the bottom edge.
            canvas.drawText(mData.getXVals().get(i), i * slot + slot / 2, getHeight() - labelHeight / 4, mTextPaint);
        }
        if (mDescription.length() > 0) {
            canvas.drawText(mDescription, getWidth() / 2f, mTextPaint.getTextSize(), mTextPaint);
        }
    }
}
