/*
 * Shows up to five rows of mData centred on mSelected, with the middle one larger and green.
 * Vertical drags accumulate in mMoved; each full row height moves the selection by one, and the
 * remainder offsets the drawn text so it follows the finger. On release or cancel the offset is
 * cleared and the listener receives the selected text.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：上下拖动选择一项，松手后通知选中的文字
 */
public class PickerView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mData = new ArrayList<String>();
    private int mSelected;
    private float mLastY;
    private float mMoved;
    private onSelectListener mListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> data) {
        mData = data;
        // Starts at the middle item; with 7 items the selection is index 3.
        mSelected = data.size() / 2;
        invalidate();
    }

    public void setSelected(int selected) {
        // Clamping makes a drag past either end stop on the first or last item.
        mSelected = Math.max(0, Math.min(selected, mData.size() - 1));
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mListener = listener;
    }

    private float itemHeight() {
        // Five rows fill the height; the floor of 1 avoids dividing by zero before layout gives
        // the view a height.
        return Math.max(1, getHeight() / 5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mMoved = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mMoved += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging down gives positive steps and moves the selection toward lower indexes.
                // Example: a row height of 40 and mMoved of 95 give 2 steps, the selection drops
                // by 2, and 15 remains as the offset.
                int steps = (int) (mMoved / itemHeight());
                if (steps != 0) {
                    setSelected(mSelected - steps);
                    mMoved -= steps * itemHeight();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoved = 0;
                if (mListener != null && !mData.isEmpty()) {
                    mListener.onSelect(mData.get(mSelected));
                }
                invalidate();
                break;
        }
        // Claims every gesture so that the later move and up events arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float item = itemHeight();
        float center = getHeight() / 2f;
        for (int i = -2; i <= 2; i++) {
            int index = mSelected + i;
            if (index < 0 || index >= mData.size()) {
                continue;
            }
            mPaint.setTextSize(i == 0 ? item * 0.6f : item * 0.4f);
            mPaint.setColor(i == 0 ? Color.rgb(0x2E, 0x7D, 0x32) : Color.GRAY);
            // Adding a third of the text size shifts the baseline down so the glyphs sit about
            // centred on each row's line.
            canvas.drawText(mData.get(index), getWidth() / 2f, center + i * item + mMoved + mPaint.getTextSize() / 3, mPaint);
        }
    }
}
