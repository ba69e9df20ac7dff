/*
 * Draws three concentric rings centred in a square of layoutDiameter pixels and animates them from
 * one progress value, positionOffset, between 0 and 1. startAnim() drives that value with a
 * Handler that re-posts itself every 10 ms until 300 ms of steps have passed, invalidating each
 * time. stopAnim() cancels the messages and resets progress to 0. The innermost dashed ring grows
 * thicker and its dashes longer across the whole range, while the two outer rings appear only from
 * the halfway point. All sizes are raw pixel values set through the fields or the setters.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带动画的主页跑步的图
 * <p>startAnim()开始动画, stopAnim()结束动画</p>
 */
public class HomeRunView extends View {
    private Paint mPaintBg = null;// 画笔
    private RectF rectBg = null;// 画笔实际覆盖范围
    /**
     * Side of the square the rings are centred in; each ring's bounds are offset by half the
     * difference between this value and the ring's diameter.
     */
    private int layoutDiameter = 680; //布局尺寸
    /**
     * Progress in steps of 0.03 or 0.04 from 0 to 1; drawView takes width, alpha, dash lengths and
     * angles from it.
     */
    private float positionOffset;//动画当前位置的百分比
    private boolean isAnim = false;//是否开始动画
    /**
     * Total animation length in ms; with the 10 ms step the handler runs 30 steps.
     */
    private int isAnimStopTime = 300;//是否开始动画停止的时间
    private int isAnimTime = 0;//动画时间
    private int isAnimSendTime = 10;//动画每隔多少毫秒发送一次

    private int diameter_1 = 564; //内空-线条区域直径

    private int diameter_2 = 621; //内空-线条区域直径

    private int diameter_3 = 633; //内空-线条区域直径

    private int bgStrokeWidth_1 = 20;
    private int bgStrokeWidth_2 = 2;
    private int bgStrokeWidth_3 = 10;

    private int bgStrokeColor_1 = Color.WHITE;//未达到显示颜色
    private int bgStrokeColor_2 = Color.WHITE;//未达到显示颜色
    private int bgStrokeColor_3 = Color.WHITE;//未达到显示颜色

    private int bgStrokeEffectsLineWidthMin_1 = 15;//内空最内部线条自定义点和线(空)的宽度
    private int bgStrokeLineWidthMin_1 = 5; //启动生效 线最短

    private int bgStrokeEffectsLineWidthMax_1 = 30;//内空最内部线条自定义点和线(空)的宽度
    private int bgStrokeLineWidthMax_1 = 118; //结束生效 线最长

    private int bgStrokeEffectsLineWidth_3 = 192;
    private int bgStrokeLineWidth_3 = 137;




    public HomeRunView(Context context) {
        super(context);
    }

    public HomeRunView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**画整个布局图*/
        drawView(canvas);
    }
    private void init(){
        positionOffset = 0;
        isAnimTime = 0;
    }
    /**
     * 绘制View
     *
     * @param canvas
     */
    private void drawView(Canvas canvas) {
        //最内部线条
        float left = (layoutDiameter - diameter_1) / 2;
        // Integer division applies: (680 - 564) / 2 = 58, so this ring spans 58 to 622. An odd
        // difference such as 680 - 621 = 59 rounds down to 29.
        float right = (layoutDiameter - diameter_1) / 2 + diameter_1;
        float top = (layoutDiameter - diameter_1) / 2;
        float bottom = (layoutDiameter - diameter_1) / 2 + diameter_1;
        rectBg = new RectF(left, top, right, bottom);
        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        mPaintBg.setStyle(Paint.Style.STROKE); //设置画笔的样式为描边
        // Stroke width grows linearly to full at half progress, e.g. 20 * (0.25 * 2) = 10 at 0.25,
        // then stays at 20.
        if (positionOffset >= 0.5){
            mPaintBg.setStrokeWidth(bgStrokeWidth_1);
        } else {
            mPaintBg.setStrokeWidth(bgStrokeWidth_1*(positionOffset * 2));
        }
        mPaintBg.setColor(bgStrokeColor_1);
        // Alpha rises to 255 * 0.3 = 76 at full progress; at 0 it is 0, so this ring is
        // transparent before the animation starts.
        int alpha = (int) (255 * positionOffset * 0.3);
        mPaintBg.setAlpha(alpha);
        //设置虚线
        int effectsWidth = (int) ((bgStrokeEffectsLineWidthMax_1 - bgStrokeEffectsLineWidthMin_1) * positionOffset + bgStrokeEffectsLineWidthMin_1);
        // As progress rises, the dash on-length goes from 5 to 118 and the gap from 15 to 30; at
        // 0.5 that is 61 on and 22 off after truncation.
        int lineWidth = (int) ((bgStrokeLineWidthMax_1 - bgStrokeLineWidthMin_1) * positionOffset + bgStrokeLineWidthMin_1);

        // A phase of 1 shifts the start of the pattern by one pixel.
        PathEffect effects = new DashPathEffect(new float[]{lineWidth, effectsWidth, lineWidth, effectsWidth}, 1);

        mPaintBg.setPathEffect(effects);
        canvas.drawArc(rectBg, 0, 360, false, mPaintBg);
        // the move line
        //内部线条
        if (positionOffset >= 0.5 || positionOffset == 0){
            //设置背景圈底图 动画第一部分
            left = (layoutDiameter - diameter_2) / 2;
            // This block runs at progress 0 and from 0.5 on. At 0 the widths come out negative and
            // are clamped to 0, and alpha is 0, so nothing shows.
            right = (layoutDiameter - diameter_2) / 2 + diameter_2;
            top = (layoutDiameter - diameter_2) / 2;
            bottom = (layoutDiameter - diameter_2) / 2 + diameter_2;
            rectBg = new RectF(left, top, right, bottom);
            mPaintBg = new Paint();
            mPaintBg.setAntiAlias(true);
            mPaintBg.setStyle(Paint.Style.STROKE); //设置画笔的样式为描边
            // Maps progress 0.5 to 1 onto width 0 to full, e.g. 2 * ((0.75 - 0.5) * 2) = 1 at
            // 0.75; below 0.5 the result is negative and is clamped to 0.
            float StrokeWidth = (float) (bgStrokeWidth_2 *((positionOffset-0.5)*2));
            if (StrokeWidth < 0) {
                StrokeWidth = 0;
            }
            mPaintBg.setStrokeWidth(StrokeWidth);
            mPaintBg.setColor(bgStrokeColor_2);
            // Alpha peaks at 255 * 0.2 = 51.
            alpha = (int) (255 * positionOffset * 0.2);
            mPaintBg.setAlpha(alpha);
            canvas.drawArc(rectBg, 0, 360, false, mPaintBg);

            //设置背景圈底图 动画结束部分
            left = (layoutDiameter - diameter_3) / 2;
            right = (layoutDiameter - diameter_3) / 2 + diameter_3;
            top = (layoutDiameter - diameter_3) / 2;
            bottom = (layoutDiameter - diameter_3) / 2 + diameter_3;
            rectBg = new RectF(left, top, right, bottom);
            mPaintBg = new Paint();
            mPaintBg.setAntiAlias(true);
            mPaintBg.setStyle(Paint.Style.STROKE); //设置画笔的样式为描边
            StrokeWidth = (float) (bgStrokeWidth_3 *((positionOffset-0.5)*2));
            if (StrokeWidth < 0) {
                StrokeWidth = 0;
            }
            mPaintBg.setStrokeWidth(StrokeWidth);
            mPaintBg.setColor(bgStrokeColor_3);
            // Alpha peaks at 255 * 0.5 = 127.
            alpha = (int) (255 * positionOffset * 0.5);
            mPaintBg.setAlpha(alpha);
            // This ring's dash pattern is fixed: bgStrokeEffectsLineWidth_3 (192) is the on-length
            // and bgStrokeLineWidth_3 (137) is the gap.
            effectsWidth = bgStrokeLineWidth_3;
            lineWidth = bgStrokeEffectsLineWidth_3;
            PathEffect effects1 = new DashPathEffect(new float[]{lineWidth, effectsWidth, lineWidth, effectsWidth}, 1);
            mPaintBg.setPathEffect(effects1);
            // 第0角度开始,走多少角度
            float startAngle = (float) (360*((positionOffset-0.5)*2));
            float f = (float) (360 + 360*((positionOffset-0.5)*2));
            if (startAngle < 0){
                startAngle = 0;
            }
            // The start angle runs from 0 to 360 over the second half (180 at 0.75); the sweep
            // stays just under a full turn except at exactly 1.
            float sweepAngle = (positionOffset == 1) ? 360 : 359.999f;
            canvas.drawArc(rectBg, startAngle, sweepAngle, false, mPaintBg);
        }
    }

    /**
     * 开始动画
     */
    public void startAnim() {
        // Ignored while an animation is running; otherwise progress starts again from 0.
        if(!isAnim){
            isAnim = true;
            init();
            mAnimationHandler.sendEmptyMessage(0);
        }

    }
    /**
     * 结束动画
     */
    public void stopAnim() {
        // Cancels pending steps and redraws at progress 0, which leaves every ring transparent.
        isAnim = false;
        init();
        mAnimationHandler.removeMessages(0);
        invalidate();
    }

    /**
     * new Handler() binds to the looper of the thread that builds the view, and the step messages
     * and invalidate() run there.
     */
    private Handler mAnimationHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 停止
            if (isAnim) {
                invalidate();
                // Each step adds 10 ms and computes progress with integer math, e.g. 10 * 100 /
                // 300 = 3 gives 0.03 and 300 gives exactly 1.0. The message after the last step
                // only ends the loop.
                if (isAnimTime < isAnimStopTime) {
                    isAnimTime = isAnimTime + isAnimSendTime;

                    positionOffset = (float) (isAnimTime * 100 / isAnimStopTime / 100.0);
                    mAnimationHandler.sendEmptyMessageDelayed(0,isAnimSendTime);
                } else {
                    isAnim = false;
                }
            }
        }
    };

    /**
     * These setters only store values; the change shows on the next draw, such as one caused by
     * the animation's invalidate().
     */
    public void setLayoutDiameter(int layoutDiameter) {
        this.layoutDiameter = layoutDiameter;
    }

    public void setDiameter_1(int diameter_1) {
        this.diameter_1 = diameter_1;
    }

    public void setDiameter_2(int diameter_2) {
        this.diameter_2 = diameter_2;
    }

    public void setDiameter_3(int diameter_3) {
        this.diameter_3 = diameter_3;
    }

    public void setBgStrokeWidth_1(int bgStrokeWidth_1) {
        this.bgStrokeWidth_1 = bgStrokeWidth_1;
    }

    public void setBgStrokeWidth_2(int bgStrokeWidth_2) {
        this.bgStrokeWidth_2 = bgStrokeWidth_2;
    }

    public void setBgStrokeWidth_3(int bgStrokeWidth_3) {
        this.bgStrokeWidth_3 = bgStrokeWidth_3;
    }

    public void setBgStrokeEffectsLineWidthMin_1(int bgStrokeEffectsLineWidthMin_1) {
        this.bgStrokeEffectsLineWidthMin_1 = bgStrokeEffectsLineWidthMin_1;
    }

    public void setBgStrokeLineWidthMin_1(int bgStrokeLineWidthMin_1) {
        this.bgStrokeLineWidthMin_1 = bgStrokeLineWidthMin_1;
    }

    public void setBgStrokeEffectsLineWidthMax_1(int bgStrokeEffectsLineWidthMax_1) {
        this.bgStrokeEffectsLineWidthMax_1 = bgStrokeEffectsLineWidthMax_1;
    }

    public void setBgStrokeLineWidthMax_1(int bgStrokeLineWidthMax_1) {
        this.bgStrokeLineWidthMax_1 = bgStrokeLineWidthMax_1;
    }

    public void setBgStrokeEffectsLineWidth_3(int bgStrokeEffectsLineWidth_3) {
        this.bgStrokeEffectsLineWidth_3 = bgStrokeEffectsLineWidth_3;
    }

    public void setBgStrokeLineWidth_3(int bgStrokeLineWidth_3) {
        this.bgStrokeLineWidth_3 = bgStrokeLineWidth_3;
    }
}
