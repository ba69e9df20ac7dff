/*
 * Draws an animated step-progress dial into a square of layoutDiameter pixels, and a Handler tick
 * drives it. startAnim resets the shared clock isAnimTime to 0 and posts the first message. Each
 * tick invalidates the view and adds isAnimSendTime to the clock until the clock reaches 570 plus
 * 10 per percent reached, then parks it at isAnimStopTime. drawView builds each frame from that
 * clock, steps, target and the size fields: the outer ring grows, the inner dashed ring fades in
 * and the percentage label grows, then the percentage, both progress arcs and the step number
 * climb together.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class HomeStepView extends View {

	private Paint mPaintBg = null;
	private RectF rectBg = null;
	private Rect rect = null;

	private int layoutDiameter = 680;
	private boolean isAnim = false;
	/**
	 * Clock value that marks the animation as finished; with the default timings it is far past
	 * every phase threshold, so drawing at it shows the final state.
	 */
	private int isAnimStopTime = 1000000;
	/**
	 * Clock value where the outer ring reaches circleOutDiameterMax and the outline starts opening
	 * its top gap.
	 */
	private int isAnimCircleScaleStopTime = 300;
	/**
	 * Clock value where the inner dashed ring starts fading in; it is fully faded in at
	 * isAnimCircleScaleStopTime.
	 */
	private int isAnimCircleInScaleStartTime = 150;
	/**
	 * Clock value where the 0 placeholder ends and the percentage count begins; each percent then
	 * takes isAnimSendTime more.
	 */
	private int isAnimCircleTextPercentageStopTime = 570;
	/**
	 * Starts at the stop time, so a view drawn before startAnim shows the finished dial rather
	 * than the opening frame.
	 */
	private int isAnimTime = isAnimStopTime;
	/**
	 * Used both as the clock increment per tick and as the delay in milliseconds between ticks.
	 */
	private int isAnimSendTime = 10;
	private int circleOutDiameterMax = 639;
	private int circleOutDiameterMin = 504;
	private int circleInDiameter = 564;
	private int circleOutStrokeWidth = 3;
	private int circleInStrokeWidth = 21;
	private int circleOutStrokeColor = Color.WHITE;
	private int circleInStrokeColor = Color.WHITE;
	private int TextStepRect = 0xff5dbc38;
	private int TextStepColor = Color.WHITE;
	private int TextPercentageNumSize = 30;
	private int TextPercentageSize = 21;
	private int circleInStrokeEffectsLineWidth = 15;
	private int circleInStrokeLineWidth = 2;
	private int TextStepSize = 126;

	private int target = 0;
	private int steps = 0;

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public HomeStepView(Context context) {
		super(context);
	}

	public HomeStepView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawView(canvas);
	}

	private void init() {
		isAnimTime = 0;
	}

	/**
	 * 绘制
	 * 
	 * @param canvas
	 */
	private void drawView(Canvas canvas) {

		// Measured only to size the coloured box; the text drawn over the box is the placeholder
		// or the counting value.
		String setpStr = steps + "";

		// The integer division comes before the division by 100.0, so the offset moves in steps of
		// 0.01: at clock 150, 15000 / 300 = 50, giving 0.5.
		float positionOffset = (float) (isAnimTime * 100
				/ isAnimCircleScaleStopTime / 100.0);//浮点数换算

		// Clamp, because the clock keeps running past the growth phase and sits at isAnimStopTime
		// when idle.
		if (positionOffset > 1) {
			positionOffset = 1;
		}

		// Linear from the min to the max diameter: at offset 0.5, 135 * 0.5 + 504 = 571.5,
		// truncated to 571.
		int diameter = (int) ((circleOutDiameterMax - circleOutDiameterMin)
				* positionOffset + circleOutDiameterMin);

		// Integer division centres the circle in the layout square: (680 - 571) / 2 = 54.
		float left = (layoutDiameter - diameter) / 2;
		float right = (layoutDiameter - diameter) / 2 + diameter;
		float top = (layoutDiameter - diameter) / 2;
		float bottom = (layoutDiameter - diameter) / 2 + diameter;

		rectBg = new RectF(left, top, right, bottom);

		mPaintBg = new Paint();

		Rect rect = new Rect();

		mPaintBg.setAntiAlias(true);
		mPaintBg.setTextSize(TextStepSize);
		mPaintBg.getTextBounds(setpStr, 0, setpStr.length(), rect);

		// The box is centred horizontally and ends at the vertical midline, where drawText below
		// puts its baseline.
		float setpStrLeft = (layoutDiameter - rect.width()) / 2;
		float setpStrRight = setpStrLeft + rect.width();
		float setpStrTop = (float) (layoutDiameter / 2 - rect.height());
		float setpStrBottom = setpStrTop + rect.height();

		String setpStrTemp;

		if (isAnimTime < isAnimCircleTextPercentageStopTime) {
			mPaintBg.setColor(TextStepRect);
			mPaintBg.setStyle(Style.FILL);
			canvas.drawRect(setpStrLeft - 10, setpStrTop - 5,
					setpStrRight + 5, setpStrBottom + 10, mPaintBg);

			setpStrTemp = "0";
			mPaintBg.getTextBounds(setpStrTemp, 0, setpStrTemp.length(), rect);
			mPaintBg.setColor(TextStepColor);
			canvas.drawText(setpStrTemp, (layoutDiameter - rect.width()) / 2,
					layoutDiameter / 2, mPaintBg);
		}

		mPaintBg.setColor(circleOutStrokeColor);

		// The fill fades from 38 (15% of 255) at offset 0 to 0 once the ring is fully grown; the
		// Paint is still in FILL style here.
		int alpha = (int) (38.25 * (1 - positionOffset));

		mPaintBg.setAlpha(alpha);
		canvas.drawOval(rectBg, mPaintBg);

		mPaintBg.setStyle(Style.STROKE);
		mPaintBg.setStrokeWidth(circleOutStrokeWidth);

		alpha = 63;

		mPaintBg.setAlpha(alpha);

		// During growth the outline is a closed circle; afterwards a gap opens at the top.
		if (isAnimTime <= isAnimCircleScaleStopTime) {
			mPaintBg.setStyle(Style.STROKE);
			canvas.drawArc(rectBg, 0, 360, false, mPaintBg);
		} else {
			// positionOffset is reused for the second phase (300 to 570): at clock 435, 135 * 100
			// / 270 = 50, giving 0.5. The label size further down reads this value.
			positionOffset = (float) ((isAnimTime - isAnimCircleScaleStopTime)
					* 100 / (isAnimCircleTextPercentageStopTime
					- isAnimCircleScaleStopTime) / 100.0);
			if (positionOffset > 1) {
				positionOffset = 1;
			}
			// The gap is centred on 270 degrees, the top of the oval: at offset 1 the arc starts
			// at 280 and sweeps 340, ending at 260.
			canvas.drawArc(rectBg,
					(float) (270 + (20 * positionOffset) / 2.0),
					360 - 20 * positionOffset, false, mPaintBg);
		}

		String str;
		float sweepAngleOut = 0;
		float sweepAngleIn = 0;

		if (isAnimTime > isAnimCircleScaleStopTime) {

			if (isAnimTime < isAnimCircleTextPercentageStopTime) {
				str = "0%";
			} else {
				// The comparison comes first, so the division runs only when steps is below
				// target; the result is capped at 100.
				int degree = (steps >= target) ? 100 : (steps * 100 / target);
				// The count gains one percent per isAnimSendTime, so it ends at this clock value,
				// the same stop point the handler uses.
				int animPercentageTime = isAnimCircleTextPercentageStopTime
						+ isAnimSendTime * degree;

				// Once counting is done the exact percent and arcs are shown; no step number is
				// drawn in this branch.
				if (isAnimTime >= animPercentageTime) {
					if (steps >= target) {
						str = "100%";
						sweepAngleOut = 340;
						sweepAngleIn = 360;
					} else {
						str = (steps * 100 / target) + "%";
						// The outer arc spans at most 340 degrees so it fits beside the gap; 75%
						// gives 75 * 340 / 100.0 = 255.
						sweepAngleOut = (float) ((steps * 100 / target) * 340 / 100.0);
						sweepAngleIn = (float) ((steps * 100 / target) * 360 / 100.0);
					}

				} else {
					str = ((isAnimTime - isAnimCircleTextPercentageStopTime) / isAnimSendTime)
							+ "%";
					sweepAngleOut = (float) (((isAnimTime - isAnimCircleTextPercentageStopTime) / isAnimSendTime)
							* 340 / 100.0);
					sweepAngleIn = (float) (((isAnimTime - isAnimCircleTextPercentageStopTime) / isAnimSendTime)
							* 360 / 100.0);

					mPaintBg.setColor(TextStepRect);
					mPaintBg.setStyle(Style.FILL);
					canvas.drawRect(setpStrLeft - 10, setpStrTop - 5,
							setpStrRight + 5, setpStrBottom + 10, mPaintBg);

					// The step number scales with the percent shown so far. With steps 4500,
					// target 6000 and clock 870: percent 30, degree 75, 4500 * 30 / 75 = 1800.
					// degree is at least 1 here, because this branch needs the clock below 570 +
					// 10 * degree.
					setpStrTemp = (steps
							* ((isAnimTime - isAnimCircleTextPercentageStopTime) / isAnimSendTime) / degree)
							+ "";
					mPaintBg.getTextBounds(setpStrTemp, 0,
							setpStrTemp.length(), rect);
					mPaintBg.setColor(TextStepColor);
					canvas.drawText(setpStrTemp,
							(layoutDiameter - rect.width()) / 2,
							layoutDiameter / 2, mPaintBg);

				}
				mPaintBg.setStyle(Style.STROKE);
				// setColor also resets alpha from the colour, so the progress arc is opaque over
				// the 63-alpha outline.
				mPaintBg.setColor(circleOutStrokeColor);
				mPaintBg.setStrokeWidth(circleOutStrokeWidth);
				canvas.drawArc(rectBg, 280, sweepAngleOut, false, mPaintBg);
			}

			// The label size grows from 0 to TextPercentageNumSize across the second phase and
			// stays full afterwards.
			int textSize = (int) (TextPercentageNumSize * positionOffset);

			mPaintBg.setTextSize(textSize);
			mPaintBg.getTextBounds(str, 0, str.length(), rect);
			int text_x = (int) ((diameter - rect.width()) / 2 + left);
			// The baseline sits half the text height below the outer circle's top, which puts the
			// label in the top gap.
			canvas.drawText(str, text_x, rect.height() / 2 + top, mPaintBg);

		}

		if (isAnimTime >= isAnimCircleInScaleStartTime) {

			// At clock 225: 75 * 100 / 150 = 50, giving 0.5.
			positionOffset = (float) ((isAnimTime - isAnimCircleInScaleStartTime)
					* 100
					/ (isAnimCircleScaleStopTime - isAnimCircleInScaleStartTime) / 100.0);

			if (positionOffset > 1) {
				positionOffset = 1;
			}

			diameter = circleInDiameter;

			left = (layoutDiameter - diameter) / 2;
			right = (layoutDiameter - diameter) / 2 + diameter;
			top = (layoutDiameter - diameter) / 2;
			bottom = (layoutDiameter - diameter) / 2 + diameter;

			rectBg = new RectF(left, top, right, bottom);

			// A fresh Paint, so no alpha, style or effect from the outer drawing carries over.
			mPaintBg = new Paint();

			mPaintBg.setAntiAlias(true);
			mPaintBg.setStyle(Style.STROKE);
			mPaintBg.setStrokeWidth(circleInStrokeWidth);
			mPaintBg.setColor(circleInStrokeColor);

			// The track fades in up to 76 (30% of 255).
			alpha = (int) ((255 * positionOffset) * 0.3);

			mPaintBg.setAlpha(alpha);

			// Dashes of circleInStrokeLineWidth separated by gaps of
			// circleInStrokeEffectsLineWidth.
			PathEffect effects = new DashPathEffect(new float[] {
					circleInStrokeLineWidth, circleInStrokeEffectsLineWidth,
					circleInStrokeLineWidth, circleInStrokeEffectsLineWidth },
					1);
			mPaintBg.setPathEffect(effects);

			canvas.drawArc(rectBg, 270, 359.999f, false, mPaintBg);

			if (sweepAngleIn > 0) {
				// Same colour, but setColor restores full opacity, so the progress dashes stand
				// out over the faint track; the dash effect stays.
				mPaintBg.setColor(circleInStrokeColor);
				canvas.drawArc(rectBg, 270, sweepAngleIn, false, mPaintBg);
			}
		}
	}

	/**
	 * Ignored while running, so repeated calls do not start a second tick chain.
	 */
	public void startAnim() {
		if (!isAnim) {
			isAnim = true;
			init();
			mAnimationHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Removing pending ticks ends the chain, and parking the clock makes the redraw show the final
	 * state.
	 */
	public void stopAnim() {
		isAnim = false;
		isAnimTime = isAnimStopTime;
		mAnimationHandler.removeMessages(0);
		invalidate();
	}

	public void refreshAnim() {
		invalidate();
	}

	public void setLayoutDiameter(int layoutDiameter) {
		this.layoutDiameter = layoutDiameter;
	}

	public boolean isAnim() {
		return isAnim;
	}

	public void setAnim(boolean isAnim) {
		this.isAnim = isAnim;
	}

	public void setCircleOutDiameterMax(int circleOutDiameterMax) {
		this.circleOutDiameterMax = circleOutDiameterMax;
	}

	public void setCircleOutDiameterMin(int circleOutDiameterMin) {
		this.circleOutDiameterMin = circleOutDiameterMin;
	}

	public void setCircleInDiameter(int circleInDiameter) {
		this.circleInDiameter = circleInDiameter;
	}

	public void setCircleOutStrokeWidth(int circleOutStrokeWidth) {
		this.circleOutStrokeWidth = circleOutStrokeWidth;
	}

	public void setCircleInStrokeWidth(int circleInStrokeWidth) {
		this.circleInStrokeWidth = circleInStrokeWidth;
	}

	public void setTextPercentageNumSize(int textPercentageNumSize) {
		TextPercentageNumSize = textPercentageNumSize;
	}

	public void setTextPercentageSize(int textPercentageSize) {
		TextPercentageSize = textPercentageSize;
	}

	public void setCircleInStrokeEffectsLineWidth(
			int circleInStrokeEffectsLineWidth) {
		this.circleInStrokeEffectsLineWidth = circleInStrokeEffectsLineWidth;
	}

	public void setCircleInStrokeLineWidth(int circleInStrokeLineWidth) {
		this.circleInStrokeLineWidth = circleInStrokeLineWidth;
	}

	public void setTextStepSize(int textStepSize) {
		TextStepSize = textStepSize;
	}

	/**
	 * These setters do not redraw; call refreshAnim or startAnim afterwards.
	 */
	public void setTarget(int target) {
		this.target = target;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	/**
	 * A Handler built without a Looper binds to the creating thread's Looper, so ticks and
	 * invalidate run on that thread.
	 */
	private Handler mAnimationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isAnim) {

				invalidate();

				// Same stop point as drawView: 75% ends at 570 + 10 * 75 = 1320, about 132 ticks.
				int animPercentageTime = (steps >= target) ? 100 : (steps
						* 100 / target);
				animPercentageTime = isAnimCircleTextPercentageStopTime
						+ isAnimSendTime * animPercentageTime;

				if (isAnimTime < animPercentageTime) {
					isAnimTime += isAnimSendTime;
					mAnimationHandler.sendEmptyMessageDelayed(0, isAnimSendTime);
				} else {
					// The final tick parks the clock; the draw already requested above then shows
					// the finished state.
					isAnim = false;
					isAnimTime = isAnimStopTime;
				}
			}
		}
	};

}
