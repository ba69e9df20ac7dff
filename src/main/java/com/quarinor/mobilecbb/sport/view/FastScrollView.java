/*
 * A draggable date tip that sits inside a parent view. Dragging its touch area moves the view
 * vertically and reports the position as a fraction of the travel, while setPosition places it
 * from a fraction given by the caller. While a finger is down the date area replaces the touch
 * area. On release the view is set to hide after three seconds through a Handler runnable, which a
 * new touch cancels. setText shows a date string split into year, month and day by
 * TimeFormatHelper, and the parent height captured on the first layout bounds every move.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.tools.TimeFormatHelper;

import java.util.Arrays;

/**
 * 快速滚动tip
 */
public class FastScrollView extends LinearLayout implements View.OnTouchListener {
    private TextView monthText;
    private TextView yearText;
    private TextView dayText;

    private int topMargin;//顶边边距
    private int bottomMargin;//底边边距
    private boolean isFirst = true;
    /**
     * Captured once on the first layout; drag clamping, setPosition and the scroll ratio all use
     * this cached value.
     */
    private int parentHeight;//父布局高度
    private FastScrollListener listener;
    private LinearLayout mTouchContainer;//实现拖动功能的按钮区域
    private LinearLayout fastInfoContainer;//快速滚动时显示的tip区域

    /**
     * Raw screen Y of the previous touch event, so each move applies only the distance covered
     * since that event.
     */
    private int lastY = 0;
    /**
     * Top edge chosen by the latest drag or setPosition, and applied again when the finger lifts.
     */
    private int top = 0;
    private float ratio;
    private Handler mHandler;
    /**
     * The pending delayed hide, kept so a new touch or a newer hide request can cancel it.
     */
    private Runnable hideRunnable;
    /**
     * True between finger down and finger up; a delayed hide that fires during a drag leaves the
     * view visible.
     */
    private boolean isScrolling = false;
    private boolean isHandle = false;
    private boolean isEnable = true;//按钮禁用与否

    public FastScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public FastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FastScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mHandler = new Handler();
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.FastScrollView);
        if (null != type) {
            // Both margins default to 0 when the attributes are absent.
            topMargin = type.getDimensionPixelSize(R.styleable.FastScrollView_topMargin, 0);
            bottomMargin = type.getDimensionPixelSize(R.styleable.FastScrollView_bottomMargin, 0);
            type.recycle();
        }

        View root = LayoutInflater.from(context).inflate(R.layout.fast_scroll_view_layout, this);
        fastInfoContainer = (LinearLayout) root.findViewById(R.id.fast_info_container);
        this.mTouchContainer = (LinearLayout) root.findViewById(R.id.touch_container);
        mTouchContainer.setOnTouchListener(this);

        this.monthText = (TextView) root.findViewById(R.id.text_month);
        this.yearText = (TextView) root.findViewById(R.id.text_year);
        this.dayText = (TextView) root.findViewById(R.id.text_day);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A layout at the parent's top (t == 0) hides the view at once, before the normal layout
        // runs.
        if (0 == t) {
            hide(0);
        }
        super.onLayout(changed, l, t, r, b);
        if (isFirst) {
            // Runs only on the first pass, so the parent must already have its height at that
            // point.
            View root = (View) this.getParent();
            parentHeight = root.getHeight();
            isFirst = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only when the parent class would and isHandle is also set; hide(0) clears
        // isHandle.
        return super.onInterceptTouchEvent(ev) && isHandle;
    }

    /**
     * 监听滚动的百分比
     */
    public interface FastScrollListener {
        /**
         * 滚动监听
         * @param positionY [0f-1]
         */
        public void onScroll(float positionY);
    }

    /**
     * 设定移动监听事件
     * @param listener
     */
    public void setFastScrollListener(FastScrollListener listener) {
        this.listener = listener;
    }

    private String[] lastDate;

    /**
     * 更新文字至时间格式
     * @param text
     */
    public void setText(String text) {
        String[] date = TimeFormatHelper.getYMDChina(text);
        // The texts are only rewritten when the date differs from the last one shown. The result
        // of getYMDChina must have at least three entries.
        if (null == lastDate || !Arrays.equals(lastDate, date)) {
            this.yearText.setText(date[0]);
            this.monthText.setText(date[1]);
            this.dayText.setText(date[2]);
            lastDate = date;
        }
    }

    public int getMiddleY() {
        // Returns the top edge within the parent, not a midpoint.
        return getTop();
    }

    /**
     * 按比例设定其位置
     * @param ratio
     */
    public void setPosition(float ratio) {
        this.ratio = ratio;
        // Sets the top to ratio times the parent height, clamped so the view's bottom stays
        // inside; with a 1000 px parent and a 100 px view, 0.5 gives 500, and 0.95 gives 950,
        // which is clamped to 900.
        top = (int) (this.parentHeight * ratio);
        if (top > this.parentHeight - this.getHeight()) {
            top = this.parentHeight - this.getHeight();
        }

        // Keeps left, right and height, so only the vertical position changes.
        this.layout(getLeft(), top, getRight(), top + getHeight());
    }

    public boolean isScrolling() {
        return this.isScrolling;
    }

    /**
     * 消失
     * @param delayMillis
     */
    public void hide(int delayMillis) {
        // A delay of zero or less hides at once and clears isHandle; a positive delay replaces any
        // earlier pending hide.
        if (delayMillis <= 0) {
            this.setVisibility(View.INVISIBLE);
            isHandle = false;
        } else {
            if (null != hideRunnable) {
                mHandler.removeCallbacks(hideRunnable);
            }
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!isScrolling) {
                        setVisibility(View.INVISIBLE);
                    }
                }
            };
            mHandler.postDelayed(hideRunnable, delayMillis);
        }
    }

    /**
     * 显示
     */
    public void show() {
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isEnable) {
            int action = event.getAction();
            switch (action) {
                //按下时
                case MotionEvent.ACTION_DOWN:
                    //停止上一个任务
                    if (null != hideRunnable) {
                        mHandler.removeCallbacks(hideRunnable);
                    }

                    // While the finger is down the date tip is shown in place of the touch area.
                    fastInfoContainer.setVisibility(VISIBLE);
                    mTouchContainer.setVisibility(INVISIBLE);

                    lastY = (int) event.getRawY();
                    isScrolling = true;
                    break;
                //放开时
                case MotionEvent.ACTION_UP:
                    // The drag has ended, so a delayed hide that fires from now on can take
                    // effect.
                    isScrolling = false;

                    fastInfoContainer.setVisibility(INVISIBLE);
                    mTouchContainer.setVisibility(VISIBLE);

                    //定位到拖动后的位置
                    layout(getLeft(), top, getRight(), top + getHeight());
                    //定时消失
                    hide(3000);
                    break;
                //拖动时
                case MotionEvent.ACTION_MOVE:
                    show();
                    // Moves by the change in raw Y since the previous event; raw screen
                    // coordinates stay steady while the view itself moves under the finger.
                    int tempY = ((int) event.getRawY() - lastY);
                    top = getTop() + tempY;   // 计算控件的移动后的top
                    int bottom = top + getHeight();     // 计算控件的移动后的bottom

                    //边界处理
                    if (top < 0) {
                        top = 0;
                        bottom = getHeight();
                    }
                    // Clamps so the view stays inside the parent, with top at least 0 and bottom
                    // at most parentHeight, and the height unchanged.
                    if (bottom >= parentHeight) {
                        bottom = parentHeight;
                        top = parentHeight - getHeight();
                    }

                    // 设置控件的移动后的位置
                    layout(getLeft(), top, getRight(), bottom);
                    lastY = (int) event.getRawY();       // 设置控件移动之前的位置

                    //计算滚动比例
                    ratio = (top * 1.0F) / (parentHeight - getHeight());

                    // With a 1000 px parent and a 100 px view, top 450 gives 450 / 900 = 0.5, so 0
                    // is the top limit and 1 the bottom limit.
                    listener.onScroll(ratio);
                    break;
                default:
                    break;
            }
        }
        // Consumes every event, even when disabled, so touches on the touch area go no further.
        return true;
    }

    /**
     * 是否可按
     * @param isEnable
     */
    public void setEnable(boolean isEnable) {
        // When false, onTouch ignores every action but still consumes it.
        this.isEnable = isEnable;
    }

    public boolean getEnable() {
        return isEnable;
    }
}
