/*
 * Draws a circular progress ring on a square canvas, with several optional layers: an outer
 * background ring, an inner filled disk or image, a rotating scan effect, the progress arc with a
 * thumb or marker, and top, center and bottom text. Settings come from styled XML attributes in
 * the constructor and from setters; most setters rebuild the matching Paint and call invalidate.
 * onMeasure fixes the radius, the bounds and a translation that puts the canvas origin at the
 * ring's center, and onDraw paints every layer around that origin. Progress is a fraction of one
 * turn: setProgress and sweepProgress also derive the center number, and a Handler loop advances
 * the scan rotation while scanning is on. The configuration round-trips through a Bundle in
 * onSaveInstanceState and onRestoreInstanceState.
 */
package com.quarinor.mobilecbb.sport.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.quarinor.mobilecbb.sport.R;

import java.math.BigDecimal;

/**
 * Implements ICircularProgressAction through startScanning, stopScanning and sweepProgress, which
 * drive the two animated behaviours: the rotating scan and the progress sweep.
 */
public class CircularProgressView extends View implements ICircularProgressAction {
    /**
     * Bundle keys written by onSaveInstanceState and read back under the same strings in
     * onRestoreInstanceState; renaming one means state saved under the old key is no longer found.
     */
    private static final String INSTANCE_STATE_BOTTOM_TEXT = "bottom_text";
    private static final String INSTANCE_STATE_BOTTOM_TEXT_CLICKABLE = "bottom_text_clickable";
    private static final String INSTANCE_STATE_BOTTOM_TEXT_COLOR = "bottom_text_color";
    private static final String INSTANCE_STATE_BOTTOM_TEXT_INTVL = "bottom_text_intvl";
    private static final String INSTANCE_STATE_BOTTOM_TEXT_SIZE = "bottom_text_size";
    private static final String INSTANCE_STATE_CENTER_TEXT = "center_text";
    private static final String INSTANCE_STATE_CENTER_TEXT_COLOR = "center_text_color";
    private static final String INSTANCE_STATE_CENTER_TEXT_SIZE = "center_text_size";
    private static final String INSTANCE_STATE_CENTER_TEXT_VISIBLE = "center_text_visible";
    private static final String INSTANCE_STATE_CIRCLE_STROKE_WIDTH = "circle_stroke_width";
    private static final String INSTANCE_STATE_FULL_PROGRESS = "full_progress";
    private static final String INSTANCE_STATE_INNER_CIRCLE_COLOR = "inner_circle_color";
    private static final String INSTANCE_STATE_INNER_CIRCLE_ENABLED = "inner_circle_enabled";
    private static final String INSTANCE_STATE_INNER_DRAWABLE = "inner_drawable";
    private static final String INSTANCE_STATE_MARKER_PROGRESS = "marker_progress";
    private static final String INSTANCE_STATE_MARKER_VISIBLE = "marker_visible";
    private static final String INSTANCE_STATE_PROGRESS = "progress";
    private static final String INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR = "progress_background_color";
    private static final String INSTANCE_STATE_PROGRESS_COLOR = "progress_color";
    private static final String INSTANCE_STATE_PROGRESS_SCALE = "progress_scale";
    private static final String INSTANCE_STATE_PROGRESS_UNIT = "progress_unit";
    private static final String INSTANCE_STATE_PROGRESS_UNIT_SIZE = "progress_unit_size";
    private static final String INSTANCE_STATE_SAVEDSTATE = "saved_state";
    private static final String INSTANCE_STATE_SCANNING = "scannig";
    private static final String INSTANCE_STATE_SCANNING_BITMAP = "scanning_bitmap";
    private static final String INSTANCE_STATE_SCANNING_COLOR = "scanning_color";
    private static final String INSTANCE_STATE_SCANNING_TYPE = "scanning_type";
    private static final String INSTANCE_STATE_SCORE_INTVL_X = "score_intvl_x";
    private static final String INSTANCE_STATE_SCORE_INTVL_Y = "score_intvl_y";
    private static final String INSTANCE_STATE_SCORE_VISIBLE = "score_visible";
    private static final String INSTANCE_STATE_THUMB_DRAWABLE = "thumb_drawable";
    private static final String INSTANCE_STATE_THUMB_TYPE = "thumb_type";
    private static final String INSTANCE_STATE_TOP_TEXT = "top_text";
    private static final String INSTANCE_STATE_TOP_TEXT_COLOR = "top_text_color";
    private static final String INSTANCE_STATE_TOP_TEXT_INTVL = "top_text_intvl";
    private static final String INSTANCE_STATE_TOP_TEXT_SIZE = "top_text_size";
    private static final String INSTANCE_STATE_UNPROGRESS_COLOR = "unprogress_color";
    private static final String INSTANCE_STATE_UNPROGRESS_ENABLED = "unprogress_enabled";
    private static final String INSTANCE_STATE_VIEW_BACKGROUND_COLOR = "view_background_color";
    private static final String TAG = CircularProgressView.class.getSimpleName();
    private final RectF mViewBackgroundBounds = new RectF();
    /**
     * Square around the ring with half-side mRadius, centered on the origin of the translated
     * canvas; onMeasure sets it, and text and scan layers take their center from it.
     */
    private final RectF mCircleBounds = new RectF();
    /**
     * Bounds of the inner disk. onMeasure insets it by 80, but onDraw resets it on every pass from
     * mUnProgressIntvl, so the draw-time inset is the one that shows.
     */
    private final RectF mUnProgressBounds = new RectF();
    /**
     * Scratch rectangle that the thumb branches of onDraw reuse, so no rectangle is allocated for
     * the thumb on each frame.
     */
    private final RectF mSquareRect = new RectF();
    private Paint mBackgroundColorPaint;
    private Paint mViewBackgroundColorPaint;
    private Paint mMarkerColorPaint;
    private Paint mProgressColorPaint;
    private Paint mUnProgressColorPaint;
    private Paint mCenterTextPaint;
    // 进度值后面的单位
    private Paint mProgressUnitPaint;
    private Paint mTopTextPaint;
    private Paint mBottomTextPaint;
    private Paint mScorePaint;
    private Paint mInnerCircleColorPaint;
    private Paint mScanningColorPaint;
    private Paint mOutArcScanningPaint;
    /**
     * Horizontal offset from computeInsets that places the square drawing area inside leftover
     * width, following mGravity.
     */
    private int mHorizontalInset;
    /**
     * Radius of the ring in pixels, derived in onMeasure from the measured size minus room for the
     * stroke, thumb or marker.
     */
    private float mRadius;
    private int mVerticalInset;
    /**
     * Anchor of the thumb and marker at angle zero, the point (mRadius, 0). onDraw rotates the
     * canvas to the wanted angle instead of moving this point.
     */
    private float mThumbPosX;
    private float mThumbPosY;
    private Paint mThumbColorPaint;
    /**
     * Animator created by sweepProgress; the next sweep cancels it before replacing it.
     */
    private ObjectAnimator mProgressBarAnimator;
    /**
     * Distance from the view's top-left corner to the ring center; onDraw translates by it, so
     * every drawing coordinate is relative to the center.
     */
    private float mTranslationOffsetX;
    private float mTranslationOffsetY;
    private int mGravity;
    private String mTopText;
    private String mBottomText;
    private String mCenterText;
    private String mProgressUnit;

    private float mBottomTextIntvl;
    private float mTopTextIntvl;
    /**
     * Value that one full turn stands for; setProgressWithNoAnim multiplies the progress fraction
     * by it to build the center text.
     */
    private float mFullProgress;
    private float mTopTextSize;
    private float mCenterTextSize;
    private float mProgressUnitSize;
    private float mBottomTextSize;
    private int mScoreIntvlX;
    private int mScoreIntvlY;
    /**
     * Number shown in the center once progress reaches mStopProgress; while mShowFirst is true,
     * setProgress scales it by the ratio of current progress to that target.
     */
    private int mCenterTextNum;
    private int mTopTextColor;
    private int mCenterTextColor;
    private int mBottomTextColor;
    private int mProgressBackgroundColor;
    private int mViewBackgroundColor;
    private int mProgressColor;
    private int mUnProgressColor;
    /**
     * Inset in pixels from the ring's bounds to the inner disk's bounds, applied on each side in
     * onDraw.
     */
    private int mUnProgressIntvl;
    private int mInnerCircleColor;
    private int mScanningColor;
    /**
     * Count of decimal places in the text built by setProgressWithNoAnim.
     */
    private int mProgressScale;
    /**
     * Selects the scan layer in onDraw: 0 is a rotating gradient disk, 1 and 3 are rotating
     * bitmaps, 2 is a rotating outer arc, and other values draw nothing.
     */
    private int mScanningType;
    private int mCircleStrokeWidth;

    /**
     * Progress as a fraction of a full turn; onDraw turns it into degrees with getCurrentRotation.
     */
    private float mProgress;
    /**
     * Target of the current sweep, used as the denominator when setProgress scales mCenterTextNum.
     */
    private float mStopProgress;
    private float mMarkerProgress;
    private Bitmap mThumbDrawable;
    private Bitmap mInnerDrawable;
    private Bitmap mScanningBitmap;
    /**
     * Set when the last value passed to setProgress was 1 or more; onDraw then draws the progress
     * arc as a full 360 degree ring, whatever mProgress holds.
     */
    private boolean mOverrdraw;
    private boolean mInnerCircleEnabled;
    private boolean mCenterTextVisible;
    private boolean mProgressBackgroundEnabled;
    private boolean mUnProgressEnabled;
    /**
     * True only while the constructor runs, so setProgress skips invalidate while fields are still
     * being filled.
     */
    private boolean mIsInitializing;
    private boolean mIsMarkerEnabled;
    /**
     * Loop condition of ScanRunnable; that runnable sets it when its sleep is interrupted.
     */
    private boolean stopScan;
    private boolean mCircleProgressVisible;
    private boolean mBottomTextClickable;
    private boolean mBottomTextPressed;
    private boolean mScanning;
    private boolean mScoreVisible;
    private int mScanningProcess;
    private int mThumbType;
    /**
     * Current angle in degrees of the scan layer, advanced by the Handler loop and applied as a
     * canvas rotation in onDraw.
     */
    private int incrDegree;
    private Thread scanThread;
    private int mThumbRadius;
    private RectF mBottomTextBounds2;
    private Rect mBottomTextBounds;
    private OnClickListener mBottomTextClickListener;
    /**
     * Chooses how setProgress builds the center number: scaled by progress when true, the fixed
     * mCenterTextNum when false.
     */
    private boolean mShowFirst;
    /**
     * Self-rescheduling message loop on the thread that created the view; each message redraws and
     * advances the scan angle, and it stops once mScanning is false.
     */
    private final Handler mAnimationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mScanning) {
                invalidate();
                // The angle grows by 5 per message and wraps to 0 once it passes 360: after 72
                // steps it is 360, the next step gives 365 and resets it, so one turn takes 73
                // messages.
                incrDegree += 5;
                if (incrDegree > 360) {
                    incrDegree = 0;
                }
                // Posts the next step about 10 ms later; stopAnimating removes pending messages of
                // type 0 so the chain ends.
                mAnimationHandler.sendEmptyMessageDelayed(0, 10);
            }

        }
    };

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.circularProgressViewStyle);
    }

    /**
     * Fills defaults first, then overrides them from styled attributes, then builds every Paint
     * from the final field values.
     */
    public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBackgroundColorPaint = new Paint();
        mViewBackgroundColorPaint = new Paint();
        mCircleStrokeWidth = 10;
        mGravity = Gravity.CENTER;
        mHorizontalInset = 0;
        mIsInitializing = true;
        mIsMarkerEnabled = false;

        mThumbType = 0;
        mMarkerProgress = 0.0F;
        mOverrdraw = false;
        mProgress = 1.0f;
        mStopProgress = 1.0f;
        mInnerCircleEnabled = true;

        mThumbColorPaint = new Paint();
        mThumbRadius = 20;
        mVerticalInset = 0;
        incrDegree = 0;
        stopScan = false;
        mCircleProgressVisible = true;
        mProgressScale = 1;
        mBottomTextClickable = false;
        mBottomTextPressed = false;

        mScanning = false;
        mScanningProcess = 0;

        mScoreVisible = false;
        mCenterTextNum = 0;
        mShowFirst = true;

        // Values come from the XML attributes first, then from the default style attribute
        // defStyle.
        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView,
                defStyle, 0);
        if (attributes != null) {
            try {
                setFullProgress(attributes.getFloat(R.styleable.CircularProgressView_full_progress, 100f));
                setCircleProgressVisible(attributes.getBoolean(R.styleable.CircularProgressView_circle_progress_visible, true));

                // 小数点精度 - 默认保留整数位
                int scale = attributes.getInt(R.styleable.CircularProgressView_progress_scale, 0);
                setProgressScale(scale);

                //设置完成部分颜色
                setProgressColor(attributes.getColor(R.styleable.CircularProgressView_progress_color, Color.CYAN));
                // 设置单位
                setProgressUnit(attributes.getString(R.styleable.CircularProgressView_progress_unit));
                // 设置单位字体大小
                setProgressUnitSize(attributes.getDimension(R.styleable.CircularProgressView_progress_unit_size, -1.0f));
                //设置圆环
                setUnProgressEnabled(attributes.getBoolean(R.styleable.CircularProgressView_unprogress_visible, true));
                setUnProgressColor(attributes.getColor(R.styleable.CircularProgressView_unprogress_color, Color.CYAN));
                setUnProgressIntvl(attributes.getDimensionPixelSize(R.styleable.CircularProgressView_unprogress_intvl, 30));
                // 外层圆环
                setProgressBackgroundEnabled(attributes.getBoolean(R.styleable.CircularProgressView_progress_background_visible, true));
                setProgressBackgroundColor(attributes.getColor(R.styleable.CircularProgressView_progress_background_color, Color.GREEN));
                setViewBackgroundColor(attributes.getColor(R.styleable.CircularProgressView_view_background_color, Color.GREEN));

                // At this point mStopProgress is 1 and mCenterTextNum is 0, so the center text
                // becomes "0", and mIsInitializing suppresses the redraw.
                setProgress(attributes.getFloat(R.styleable.CircularProgressView_cur_progress, 0.0f));
                //中间图片
                final Drawable innerDrawable = attributes.getDrawable(R.styleable.CircularProgressView_inner_drawable);
                // The attribute must resolve to a BitmapDrawable; any other Drawable type fails at
                // this cast.
                setInnerDrawable(innerDrawable == null ? null : ((BitmapDrawable) innerDrawable).getBitmap());
                //中间颜色
                setInnerCircleColor(attributes.getColor(R.styleable.CircularProgressView_inner_circle_color, Color.LTGRAY));
                setInnerCircleEnabled(attributes.getBoolean(R.styleable.CircularProgressView_inner_circle_visible, false));

                // Placed before setMarkerEnabled because setMarkerProgress clears the marker flag;
                // reversed, the XML marker_visible value would be lost.
                setMarkerProgress(attributes.getFloat(R.styleable.CircularProgressView_marker_progress, 0.0f));
                // 外层大小
                setWheelSize((int) attributes.getDimension(R.styleable.CircularProgressView_stroke_width, 10));

                setThumbType(attributes.getInt(R.styleable.CircularProgressView_thumb_type, 0));
                final Drawable thumbDrawable = attributes.getDrawable(R.styleable.CircularProgressView_thumb_drawable);
                setThumbDrawable(thumbDrawable == null ? null : ((BitmapDrawable) thumbDrawable).getBitmap());

                setMarkerEnabled(attributes.getBoolean(R.styleable.CircularProgressView_marker_visible, false));
                //扫描样式类型
                setScanningType(attributes.getInt(R.styleable.CircularProgressView_scanning_type, 0));
                //扫描样式颜色
                setScanningColor(attributes.getInt(R.styleable.CircularProgressView_scanning_color, 0xffffffff));
                //扫描图片
                final Drawable scanningDrawable = attributes.getDrawable(R.styleable.CircularProgressView_scanning_drawable);
                setScanningDrawable(scanningDrawable == null ? null : ((BitmapDrawable) scanningDrawable).getBitmap());
                //上圆环中的文字顶部文字
                setTopText(attributes.getString(R.styleable.CircularProgressView_top_text));
                setTopTextSizeColor(attributes.getDimension(R.styleable.CircularProgressView_top_textsize, 15f),
                                attributes.getColor(R.styleable.CircularProgressView_top_textcolor, 0xffffffff)
                );
                setTopTextIntvl(attributes.getDimensionPixelSize(R.styleable.CircularProgressView_top_text_intvl,
                        40));

                setCenterTextVisible(attributes.getBoolean(R.styleable.CircularProgressView_center_text_visible, true));
                setCenterTextSizeColor(attributes.getDimension(R.styleable.CircularProgressView_center_textsize, 50f),
                                attributes.getColor(R.styleable.CircularProgressView_center_textcolor, 0xffffffff)
                );
                setBottomText(attributes.getString(R.styleable.CircularProgressView_bottom_text));
                setBottomTextClickable(attributes.getBoolean(R.styleable
                        .CircularProgressView_bottom_text_clickable, false));
                setBottomTextSizeColor(attributes.getDimension(R.styleable.CircularProgressView_bottom_textsize, 15f),
                                attributes.getColor(R.styleable.CircularProgressView_bottom_textcolor, 0xffffffff)
                );
                setBottomTextIntvl(attributes.getDimensionPixelSize(R.styleable.CircularProgressView_bottom_text_intvl, 40));

                setScoreEnabled(attributes.getBoolean(R.styleable.CircularProgressView_score_visible, false));
                setScoreIntvlX(attributes.getDimensionPixelSize(R.styleable.CircularProgressView_score_intvl_x, 40));
                setScoreIntvlY(attributes.getDimensionPixelSize(R.styleable.CircularProgressView_score_intvl_y, 30));

                // Gravity is only read here; computeInsets applies it during measuring.
                mGravity = attributes.getInt(R.styleable.CircularProgressView_android_gravity, Gravity.CENTER);
            } finally {
                // Recycling in finally returns the TypedArray even if a setter above throws.
                attributes.recycle();
            }
        }

        // The thumb size follows the stroke width read from XML: a 10 px stroke gives a 20 px
        // thumb radius. Later setWheelSize calls do not recompute it.
        mThumbRadius = mCircleStrokeWidth * 2;
        // Rebuilds every Paint from the final field values, so each Paint exists even when
        // attributes is null and no setter ran.
        updateViewBackgroundColor();
        updateBackgroundColor();
        updateMarkerColor();
        updateProgressColor();
        updateProgressUnitSize();
        updateUnProgressColor();
        updateScanningColor();
        updateInnerCircleColor();
        updateTopTextSizeColor();
        updateCenterTextSizeColor();
        updateBottomTextSizeColor();
        updateScorePaint();

        // From here on, setProgress invalidates the view on each call.
        mIsInitializing = false;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Moves the origin to the ring center, so every bound below is symmetric around (0, 0).
        canvas.translate(mTranslationOffsetX, mTranslationOffsetY);
        final float unProgressRotation = 360.0f;
        final float progressRotation = getCurrentRotation();
        final float currentMarkerRotation = getMarkerRotation();

        // Recomputes the inner disk bounds from the current inset; with mRadius 174.5 and inset
        // 30, the square spans -144.5 to 144.5.
        mUnProgressBounds.set(-mRadius + mUnProgressIntvl, -mRadius + mUnProgressIntvl, mRadius - mUnProgressIntvl, mRadius - mUnProgressIntvl);
        RectF rectF = new RectF();
        rectF.set(-mRadius, -mRadius + 20, mRadius, mRadius + 20);
        if (mProgressBackgroundEnabled) {
            // 底环
            mBackgroundColorPaint.setShadowLayer(20, 5, 3, Color.WHITE);
            canvas.drawCircle(mCircleBounds.centerX(), mCircleBounds.centerY(), mRadius, mBackgroundColorPaint);
        }
        // 灰色提示环
        if (mInnerCircleEnabled) {
            // A 360 degree arc without the center is a filled disk here, because the inner circle
            // paint uses the FILL style.
            canvas.drawArc(mUnProgressBounds, 270, 360, false, mInnerCircleColorPaint);
        }
        // 用来覆盖内灰色提示环可以显示logo
        if (mInnerDrawable != null) {
            // The bitmap is scaled to fill the inner disk bounds and covers the disk drawn just
            // above.
            canvas.drawBitmap(mInnerDrawable, null, mUnProgressBounds, null);
        }

        // 扫描样式
        if (mScanning) {
            // Type 0 rotates the whole canvas by the scan angle and draws a disk of radius mRadius
            // - 40 whose sweep gradient shows only a trailing colored wedge.
            if (mScanningType == 0) {
                canvas.save();
                Matrix matrix = new Matrix();
                matrix.setRotate(incrDegree, mUnProgressBounds.centerX(), mUnProgressBounds.centerY());
                canvas.concat(matrix);
                canvas.drawCircle(mUnProgressBounds.centerX(), mUnProgressBounds.centerY(), mRadius - 40, mScanningColorPaint);
                canvas.restore();
            } else if (mScanningType == 1) {
                // Type 1 needs mScanningBitmap set, since its size is read here. The bitmap sits
                // to the left of the center, below the horizontal axis, and turns around the
                // center.
                Rect rMoon = new Rect((int) mUnProgressBounds.left - mScanningBitmap.getWidth(), (int)
                        mUnProgressBounds.centerY(), (int) mUnProgressBounds.centerX(), (int) mUnProgressBounds.centerY() + mScanningBitmap.getHeight());
                canvas.save();
                canvas.rotate(incrDegree, mUnProgressBounds.centerX(), mUnProgressBounds.centerY());
                canvas.drawBitmap(mScanningBitmap, null, rMoon, null);
                canvas.restore();
            } else if (mScanningType == 2) {
                // Type 2 draws a quarter arc of the ring, from the top clockwise to 3 o'clock,
                // then turns it with the scan angle.
                canvas.save();
                canvas.rotate(incrDegree, mCircleBounds.centerX(), mCircleBounds.centerY());
                canvas.drawArc(mCircleBounds, -90, 90, false, mOutArcScanningPaint);
                canvas.restore();
            } else if (mScanningType == 3) {
                // Type 3 needs mScanningBitmap set; it is stretched over the ring's square and
                // spun around the center.
                canvas.save();
                canvas.rotate(incrDegree, mCircleBounds.centerX(), mCircleBounds.centerY());
                canvas.drawBitmap(mScanningBitmap, null, mCircleBounds, null);
                canvas.restore();
            }
        }
        // 进度条
        if (mCircleProgressVisible) {
            // The sweep starts at 270 degrees, the top of the circle, and runs clockwise by 360
            // times progress degrees, or by a full turn when mOverrdraw is set.
            canvas.drawArc(mCircleBounds, 270, mOverrdraw ? unProgressRotation : progressRotation, false, mProgressColorPaint);
            // 小滑块(菱形)
            if (mThumbType == 1) {
                canvas.save();
                // Turns the canvas so that the 3 o'clock anchor lands on the arc's end: progress
                // 0.5 gives a 180 degree sweep and a 90 degree turn, which moves the anchor to 6
                // o'clock, where the arc ends.
                canvas.rotate(progressRotation - 90);
                // A second 45 degree turn about the anchor makes the square below a diamond.
                canvas.rotate(45, mThumbPosX, mThumbPosY);
                // mThumbRadius / 3 is integer division: a radius of 20 gives 6, so the diamond is
                // a 12 px square.
                mSquareRect.left = mThumbPosX - mThumbRadius / 3;
                mSquareRect.right = mThumbPosX + mThumbRadius / 3;
                mSquareRect.top = mThumbPosY - mThumbRadius / 3;
                mSquareRect.bottom = mThumbPosY + mThumbRadius / 3;
                canvas.drawRect(mSquareRect, mThumbColorPaint);
                canvas.restore();
            } else if (mThumbType == 2) {
                // 图片滑块
                canvas.save();
                canvas.rotate(progressRotation - 90);
                canvas.rotate(45, mThumbPosX, mThumbPosY);
                mSquareRect.left = mThumbPosX - mThumbRadius / 3;
                mSquareRect.right = mThumbPosX + mThumbRadius / 3;
                mSquareRect.top = mThumbPosY - mThumbRadius / 3;
                mSquareRect.bottom = mThumbPosY + mThumbRadius / 3;
                // Type 2 draws the thumb bitmap unscaled, with its top-left corner at the
                // rectangle's corner, so the bitmap's own size sets how far it reaches.
                canvas.drawBitmap(mThumbDrawable, mSquareRect.left, mSquareRect.top, mThumbColorPaint);
                canvas.restore();
            } else if (mThumbType == 3) {
                //带图片的滑块，进度为0或1时不画
                if (mProgress != 0.0f && mProgress != 1.0f) {
                    canvas.save();
                    canvas.rotate(progressRotation - 90);
                    canvas.rotate(90, mThumbPosX, mThumbPosY);
                    // Subtracting half the bitmap's width and height centers the bitmap on the
                    // anchor; only left and top are used for drawing.
                    mSquareRect.left = mThumbPosX - mThumbDrawable.getWidth() / 2;
                    mSquareRect.right = mThumbPosX + mThumbRadius / 3;
                    mSquareRect.top = mThumbPosY - mThumbDrawable.getHeight() / 2;
                    mSquareRect.bottom = mThumbPosY + mThumbRadius / 3;
                    canvas.drawBitmap(mThumbDrawable, mSquareRect.left, mSquareRect.top, mThumbColorPaint);
                    canvas.restore();
                }
            }

        }
        if (mUnProgressEnabled) {
            // With useCenter true and a full sweep, this fills the inner disk bounds. It comes
            // after the progress arc, so it paints over anything drawn there before it, including
            // the inner circle, the image and scan layers of types 0 and 1.
            canvas.drawArc(mUnProgressBounds, 270, unProgressRotation, true, mUnProgressColorPaint);
        }
        if (mIsMarkerEnabled) {
            canvas.save();
            // Rotates by the marker angle minus 90, the same mapping the thumb uses, so the marker
            // sits at mMarkerProgress of a turn from the top.
            canvas.rotate(currentMarkerRotation - 90);
            // The line is radial and crosses the ring at the anchor. mThumbRadius / 2 is integer
            // division, so a radius of 20 gives 10 * 1.4 = 14 px on each side.
            canvas.drawLine((float) (mThumbPosX + mThumbRadius / 2 * 1.4), mThumbPosY, (float) (mThumbPosX - mThumbRadius / 2 * 1.4), mThumbPosY, mMarkerColorPaint);
            canvas.restore();
        }

        // 文本
        if (!TextUtils.isEmpty(mTopText)) {
            Rect bounds = new Rect();
            mTopTextPaint.getTextBounds(mTopText, 0, mTopText.length(), bounds);
            // Text is center-aligned at the circle center; adding half the text height roughly
            // centers the glyphs vertically, and subtracting mTopTextIntvl raises them.
            canvas.drawText(mTopText, mCircleBounds.centerX(), mCircleBounds.centerY() + bounds.height() / 2 -
                    mTopTextIntvl, mTopTextPaint);
        }
        if (mCenterTextVisible && !TextUtils.isEmpty(mCenterText)) {
            Rect bounds = new Rect();
            Rect bounds2 = new Rect();
            // Without a unit, only the number is drawn, centered on the circle.
            if (TextUtils.isEmpty(mProgressUnit)) {
                mCenterTextPaint.getTextBounds(mCenterText, 0, mCenterText.length(), bounds);
                canvas.drawText(mCenterText, mCircleBounds.centerX(), mCircleBounds.centerY() + bounds.height() / 2, mCenterTextPaint);
            } else {
                // A positive unit size means the unit has its own Paint (updateProgressUnitSize
                // builds it only then). The unit starts 5 px right of the number's right edge, on
                // the same baseline.
                if (mProgressUnitSize > 0) {
                    mCenterTextPaint.getTextBounds(mCenterText, 0, mCenterText.length(), bounds);
                    mProgressUnitPaint.getTextBounds(mProgressUnit, 0, mProgressUnit.length(), bounds2);
                    canvas.drawText(mCenterText, mCircleBounds.centerX(), mCircleBounds.centerY() + bounds.height() / 2,
                            mCenterTextPaint);
                    canvas.drawText(mProgressUnit, mCircleBounds.centerX() + bounds.width() / 2 + 5, mCircleBounds.centerY()
                            + bounds.height() / 2, mProgressUnitPaint);
                } else {
                    // With no separate unit size, the unit is joined to the number and drawn with
                    // the center text paint as one centered string.
                    String mCenterTextStr = mCenterText + mProgressUnit;
                    mCenterTextPaint.getTextBounds(mCenterTextStr, 0, mCenterTextStr.length(), bounds);
                    canvas.drawText(mCenterTextStr, mCircleBounds.centerX(), mCircleBounds.centerY() + bounds.height() / 2, mCenterTextPaint);
                }
            }

            // The score badge is drawn only while the center text is drawn: a 20 px circle outline
            // at mScoreIntvlX to the right and mScoreIntvlY above the center, with its text
            // inside.
            if (mScoreVisible) {
                // The same Paint serves the outline and the text, so the style and stroke width
                // are switched between the two draws.
                mScorePaint.setStrokeWidth(3);
                mScorePaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(mCircleBounds.centerX() + mScoreIntvlX, mCircleBounds.centerY() - mScoreIntvlY, 20,
                        mScorePaint);
                mScorePaint.setStrokeWidth(1);
                mScorePaint.setStyle(Paint.Style.FILL);
                Rect scoreRect = new Rect();
                String score = "\ufffd\ufffd";
                mScorePaint.getTextBounds(score, 0, score.length(), scoreRect);
                canvas.drawText(score, mCircleBounds.centerX() + mScoreIntvlX, mCircleBounds.centerY() -
                        mScoreIntvlY + scoreRect.height() / 2, mScorePaint);
            }
        }
        // 底部文本
        if (!TextUtils.isEmpty(mBottomText)) {
            // The measured bounds are kept in a field instead of a local, so the rectangle below
            // can be built from them.
            mBottomTextBounds = new Rect();
            mBottomTextPaint.getTextBounds(mBottomText, 0, mBottomText.length(), mBottomTextBounds);

            // While pressed, the bottom text gets a 25 px glow in its own color; otherwise any
            // earlier glow is cleared from the shared Paint.
            if (mBottomTextPressed) {
                // 阴影
                mBottomTextPaint.setShadowLayer(25.0f, 0, 0, mBottomTextColor);
            } else {
                mBottomTextPaint.clearShadowLayer();
            }
            canvas.drawText(mBottomText, mCircleBounds.centerX(), mCircleBounds.centerY() + mBottomTextBounds.height() /
                    2 + mBottomTextIntvl, mBottomTextPaint);
            // Stores the bottom text's box shifted by the translation offsets, so it is in the
            // view's own coordinates rather than the translated canvas's. It starts
            // mBottomTextIntvl below the center and is one text height tall.
            mBottomTextBounds2 = new RectF(mCircleBounds.centerX() - mBottomTextBounds.width() / 2 + mTranslationOffsetX,
                    mCircleBounds.centerY() + mBottomTextIntvl + mTranslationOffsetY,
                    mCircleBounds.centerX() + mBottomTextBounds.width() / 2 + mTranslationOffsetX,
                    mCircleBounds.centerY() + mBottomTextBounds.height() + mBottomTextIntvl + mTranslationOffsetY);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // getDefaultSize returns the spec's size for EXACTLY and AT_MOST, and the suggested
        // minimum plus padding for UNSPECIFIED.
        int height = getDefaultSize(getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);

        int min;
        // A spec of 0 is UNSPECIFIED with size 0, so the other dimension alone sets the square's
        // side, with no insets.
        if (heightMeasureSpec == 0) {
            min = width;
            computeInsets(0, 0);
        } else if (widthMeasureSpec == 0) {
            min = height;
            computeInsets(0, 0);
        } else {
            // The smaller side sets the square; the leftover on the longer side goes to
            // computeInsets for gravity placement.
            min = Math.min(width, height);
            computeInsets(width - min, height - min);
        }

        setMeasuredDimension(min, min);

        float halfWidth = min * 0.5f;
        float drawedWith;

        // Reserves room outside the ring for whatever sticks out: the thumb (mThumbRadius * 5/6),
        // the marker (1.4 strokes) or half the stroke.
        if (getThumbType() != 0) {
            drawedWith = mThumbRadius * 0.8333333f;
        } else if (isMarkerEnabled()) {
            drawedWith = mCircleStrokeWidth * 1.4f;
        } else {
            drawedWith = mCircleStrokeWidth / 2.0f;
        }

        // With a 400 px square, a 10 px stroke and no thumb or marker: 200 - 5 - 0.5 - 20 = 174.5.
        // With a 20 px thumb it is about 200 - 16.67 - 20.5 = 162.83.
        mRadius = halfWidth - drawedWith - 0.5f - 20;
        mViewBackgroundBounds.set(-mRadius, -mRadius, mRadius, mRadius);
        mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);
        // The 80 px inset here is replaced in onDraw by mUnProgressIntvl.
        mUnProgressBounds.set(-mRadius + 80, -mRadius + 80, mRadius - 80, mRadius - 80);
        // posX and posY are used to calculate the current position of the thumb.
        mThumbPosX = (float) (mRadius * Math.cos(0));
        mThumbPosY = (float) (mRadius * Math.sin(0));

        // Inset plus half the side gives the ring center in view coordinates; with equal sides and
        // no insets, a 400 px view puts it at (200, 200).
        mTranslationOffsetX = mHorizontalInset + halfWidth;
        mTranslationOffsetY = mVerticalInset + halfWidth;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only Bundles written by onSaveInstanceState are unpacked here; any other state goes
        // straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            setProgress(bundle.getFloat(INSTANCE_STATE_PROGRESS));
            // setMarkerProgress clears the marker flag, so the saved marker visibility is read
            // after it, at the line that restores mIsMarkerEnabled.
            setMarkerProgress(bundle.getFloat(INSTANCE_STATE_MARKER_PROGRESS));
            int color = bundle.getInt(INSTANCE_STATE_VIEW_BACKGROUND_COLOR);
            // 初始背景颜色等
            if (color != mViewBackgroundColor) {
                mViewBackgroundColor = color;
                updateViewBackgroundColor();
            }
            color = bundle.getInt(INSTANCE_STATE_PROGRESS_COLOR);
            // 完成进度颜色等
            if (color != mProgressColor) {
                mProgressColor = color;
                updateProgressColor();
            }
            color = bundle.getInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR);
            if (color != mProgressBackgroundColor) {
                mProgressBackgroundColor = color;
                updateBackgroundColor();
            }
            mThumbType = bundle.getInt(INSTANCE_STATE_THUMB_TYPE);
            mIsMarkerEnabled = bundle.getBoolean(INSTANCE_STATE_MARKER_VISIBLE);
            // A new stroke width rebuilds the background, marker and progress paints, which are
            // the ones here whose stroke width comes from it.
            int width = bundle.getInt(INSTANCE_STATE_CIRCLE_STROKE_WIDTH);
            if (width != mCircleStrokeWidth) {
                mCircleStrokeWidth = width;
                updateBackgroundColor();
                updateMarkerColor();
                updateProgressColor();
            }

            setFullProgress(bundle.getFloat(INSTANCE_STATE_FULL_PROGRESS));
            setProgressScale(bundle.getInt(INSTANCE_STATE_PROGRESS_SCALE));
            setProgressUnit(bundle.getString(INSTANCE_STATE_PROGRESS_UNIT));
            float unitSize = bundle.getFloat(INSTANCE_STATE_PROGRESS_UNIT_SIZE);
            if (unitSize != mProgressUnitSize) {
                mProgressUnitSize = unitSize;
                updateProgressUnitSize();
            }
            setUnProgressEnabled(bundle.getBoolean(INSTANCE_STATE_UNPROGRESS_ENABLED));
            color = bundle.getInt(INSTANCE_STATE_UNPROGRESS_COLOR);
            if (color != mUnProgressColor) {
                mUnProgressColor = color;
                updateUnProgressColor();
            }
            // A bitmap stored as a Parcelable comes back as a Bitmap instance, so the reference
            // check will usually differ and assign it.
            Bitmap drawable = bundle.getParcelable(INSTANCE_STATE_INNER_DRAWABLE);
            if (drawable != mInnerDrawable) {
                mInnerDrawable = drawable;
            }
            setInnerCircleEnabled(bundle.getBoolean(INSTANCE_STATE_INNER_CIRCLE_ENABLED));
            color = bundle.getInt(INSTANCE_STATE_INNER_CIRCLE_COLOR);
            if (color != mInnerCircleColor) {
                mInnerCircleColor = color;
                updateInnerCircleColor();
            }
            setScoreEnabled(bundle.getBoolean(INSTANCE_STATE_SCORE_VISIBLE));
            setScoreIntvlX(bundle.getInt(INSTANCE_STATE_SCORE_INTVL_X));
            setScoreIntvlY(bundle.getInt(INSTANCE_STATE_SCORE_INTVL_Y));

            // Restored after setProgress, so the saved center text replaces the one that
            // setProgress derived from the restored progress.
            String centerText = bundle.getString(INSTANCE_STATE_CENTER_TEXT);
            if(centerText != mCenterText){
                mCenterText = centerText;
            }
            float textSize = bundle.getFloat(INSTANCE_STATE_CENTER_TEXT_SIZE);
            if (textSize != mCenterTextSize) {
                mCenterTextSize = textSize;
                updateCenterTextSizeColor();
            }
            setCenterTextVisible(bundle.getBoolean(INSTANCE_STATE_CENTER_TEXT_VISIBLE));
            color = bundle.getInt(INSTANCE_STATE_CENTER_TEXT_COLOR);
            if (color != mCenterTextColor) {
                mCenterTextColor = color;
                updateCenterTextSizeColor();
            }

            setTopText(bundle.getString(INSTANCE_STATE_TOP_TEXT));
            textSize = bundle.getFloat(INSTANCE_STATE_TOP_TEXT_SIZE);
            if (textSize != mTopTextSize) {
                mTopTextSize = textSize;
                updateTopTextSizeColor();
            }
            color = bundle.getInt(INSTANCE_STATE_TOP_TEXT_COLOR);
            if (color != mTopTextColor) {
                mTopTextColor = color;
                updateTopTextSizeColor();
            }
            setTopTextIntvl(bundle.getFloat(INSTANCE_STATE_TOP_TEXT_INTVL));

            setBottomText(bundle.getString(INSTANCE_STATE_BOTTOM_TEXT));
            textSize = bundle.getFloat(INSTANCE_STATE_BOTTOM_TEXT_SIZE);
            if (textSize != mBottomTextSize) {
                mBottomTextSize = textSize;
                updateBottomTextSizeColor();
            }
            color = bundle.getInt(INSTANCE_STATE_BOTTOM_TEXT_COLOR);
            if (color != mBottomTextColor) {
                mBottomTextColor = color;
                updateBottomTextSizeColor();
            }
            setBottomTextIntvl(bundle.getFloat(INSTANCE_STATE_BOTTOM_TEXT_INTVL));
            setBottomTextClickable(bundle.getBoolean(INSTANCE_STATE_BOTTOM_TEXT_CLICKABLE));

            setScanningType(bundle.getInt(INSTANCE_STATE_SCANNING_TYPE));
            setScanningColor(bundle.getInt(INSTANCE_STATE_SCANNING_COLOR));
            setScanningDrawable((Bitmap) bundle.getParcelable(INSTANCE_STATE_SCANNING_BITMAP));
            setThumbDrawable((Bitmap) bundle.getParcelable(INSTANCE_STATE_THUMB_DRAWABLE));
            // The Handler loop restarts or stops only when the saved flag differs from the current
            // one.
            boolean scanning = bundle.getBoolean(INSTANCE_STATE_SCANNING);
            if(scanning != mScanning){
                if (scanning) {
                    startScanning();
                } else {
                    stopScanning();
                }
            }
            // The superclass state was nested under its own key in onSaveInstanceState, so it is
            // unwrapped here.
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE_SAVEDSTATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the superclass state and this view's settings in one Bundle; keys pair with those
        // read in onRestoreInstanceState.
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATE_SAVEDSTATE, super.onSaveInstanceState());
        bundle.putFloat(INSTANCE_STATE_PROGRESS, mProgress);
        bundle.putFloat(INSTANCE_STATE_MARKER_PROGRESS, mMarkerProgress);
        bundle.putInt(INSTANCE_STATE_PROGRESS_COLOR, mProgressColor);
        bundle.putInt(INSTANCE_STATE_PROGRESS_BACKGROUND_COLOR, mProgressBackgroundColor);
        bundle.putInt(INSTANCE_STATE_CIRCLE_STROKE_WIDTH, mCircleStrokeWidth);
        bundle.putFloat(INSTANCE_STATE_FULL_PROGRESS, mFullProgress);
        bundle.putInt(INSTANCE_STATE_PROGRESS_SCALE, mProgressScale);
        bundle.putString(INSTANCE_STATE_PROGRESS_UNIT, mProgressUnit);
        bundle.putFloat(INSTANCE_STATE_PROGRESS_UNIT_SIZE, mProgressUnitSize);
        bundle.putBoolean(INSTANCE_STATE_UNPROGRESS_ENABLED, mUnProgressEnabled);
        bundle.putInt(INSTANCE_STATE_UNPROGRESS_COLOR, mUnProgressColor);
        bundle.putParcelable(INSTANCE_STATE_INNER_DRAWABLE, mInnerDrawable);
        bundle.putBoolean(INSTANCE_STATE_INNER_CIRCLE_ENABLED, mInnerCircleEnabled);
        bundle.putInt(INSTANCE_STATE_INNER_CIRCLE_COLOR, mInnerCircleColor);
        bundle.putBoolean(INSTANCE_STATE_SCORE_VISIBLE, mScoreVisible);
        bundle.putInt(INSTANCE_STATE_SCORE_INTVL_X, mScoreIntvlX);
        bundle.putInt(INSTANCE_STATE_SCORE_INTVL_Y, mScoreIntvlY);
        bundle.putString(INSTANCE_STATE_CENTER_TEXT, mCenterText);
        bundle.putBoolean(INSTANCE_STATE_CENTER_TEXT_VISIBLE, mCenterTextVisible);
        bundle.putFloat(INSTANCE_STATE_CENTER_TEXT_SIZE, mCenterTextSize);
        bundle.putInt(INSTANCE_STATE_CENTER_TEXT_COLOR, mCenterTextColor);
        bundle.putString(INSTANCE_STATE_TOP_TEXT, mTopText);
        bundle.putFloat(INSTANCE_STATE_TOP_TEXT_SIZE, mTopTextSize);
        bundle.putInt(INSTANCE_STATE_TOP_TEXT_COLOR, mTopTextColor);
        bundle.putFloat(INSTANCE_STATE_TOP_TEXT_INTVL, mTopTextIntvl);
        bundle.putString(INSTANCE_STATE_BOTTOM_TEXT, mBottomText);
        bundle.putFloat(INSTANCE_STATE_BOTTOM_TEXT_SIZE, mBottomTextSize);
        bundle.putInt(INSTANCE_STATE_BOTTOM_TEXT_COLOR, mBottomTextColor);
        bundle.putFloat(INSTANCE_STATE_BOTTOM_TEXT_INTVL, mBottomTextIntvl);
        bundle.putBoolean(INSTANCE_STATE_BOTTOM_TEXT_CLICKABLE, mBottomTextClickable);
        bundle.putInt(INSTANCE_STATE_SCANNING_TYPE, mScanningType);
        bundle.putInt(INSTANCE_STATE_SCANNING_COLOR, mScanningColor);
        bundle.putParcelable(INSTANCE_STATE_SCANNING_BITMAP, mScanningBitmap);
        bundle.putParcelable(INSTANCE_STATE_THUMB_DRAWABLE, mThumbDrawable);
        bundle.putInt(INSTANCE_STATE_THUMB_TYPE, mThumbType);
        bundle.putBoolean(INSTANCE_STATE_MARKER_VISIBLE, mIsMarkerEnabled);
        bundle.putBoolean(INSTANCE_STATE_SCANNING, mScanning);
        return bundle;
    }

    public int getCircleStrokeWidth() {
        return mCircleStrokeWidth;
    }

    public float getMarkerProgress() {
        return mMarkerProgress;
    }

    public float getProgress() {
        return mProgress;
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    public boolean isMarkerEnabled() {
        return mIsMarkerEnabled;
    }

    public int getThumbType() {
        return mThumbType;
    }

    public void setMarkerEnabled(boolean enabled) {
        mIsMarkerEnabled = enabled;
    }

    public void setMarkerProgress(float progress) {
        // Also switches the marker off, so a caller must call setMarkerEnabled(true) afterwards to
        // show it.
        mIsMarkerEnabled = false;
        mMarkerProgress = progress;
    }

    /**
     * 設置扫描样式
     */
    public void setScanningType(int scanningType) {
        // Takes effect only while scanning is running; types 1 and 3 also need setScanningDrawable
        // to have been called.
        mScanningType = scanningType;
        invalidate();
    }

    public void setScanningColor(int scanningColor) {
        mScanningColor = scanningColor;
        updateScanningColor();
    }

    public void setScanningDrawable(Bitmap drawable) {
        this.mScanningBitmap = drawable;
    }

    public void setThumbDrawable(Bitmap drawable) {
        mThumbDrawable = drawable;
    }

    /**
     * Sets the current progress.
     *
     * @param progress the new progress, between 0 and 1
     */
    public void setProgress(final float progress) {
        // this must be called from UI thread
        if (progress >= 1.0f) {
            mOverrdraw = true;
        } else {
            mOverrdraw = false;
        }
        // Exactly 1 is kept as 1 so the thumb-type 3 check and the arc see a full turn; any other
        // value keeps only its fraction, and in Java the remainder of a negative value stays
        // negative.
        if (progress != 1.0f) {
            this.mProgress = progress % 1.0f;
        } else {
            this.mProgress = progress;
        }
        int bd;
        // With mProgress 0.3, mStopProgress 0.6 and mCenterTextNum 80, the text is round(0.5 * 80)
        // = 40. If mStopProgress is 0, the quotient is infinite or NaN, and Math.round gives
        // Integer.MAX_VALUE or 0.
        if (mShowFirst) {
            bd = Math.round(mProgress / mStopProgress * mCenterTextNum);
        } else {
            bd = mCenterTextNum;
        }
        mCenterText = bd + "";
        if (!mIsInitializing) {
            invalidate();
        }
    }

    public void setProgressWithNoAnim(float progress) {
        // Keeps only the fraction even for exactly 1, so 1.0 becomes 0. The full-ring flag is left
        // as it was.
        mProgress = progress % 1.0f;
        // The float product becomes an exact BigDecimal and is rounded half-down to mProgressScale
        // places: full 100, progress 0.4567, scale 1 gives about 45.67 and the text "45.7".
        BigDecimal bd = new BigDecimal(mFullProgress * mProgress);
        mCenterText = String.format("%." + mProgressScale + "f", bd.setScale(mProgressScale, BigDecimal.ROUND_HALF_DOWN)
                .doubleValue());

        if (!mIsInitializing) {
            invalidate();
        }
    }

    public void setProgressBackgroundEnabled(final boolean progressBackgroundEnabled) {
        mProgressBackgroundEnabled = progressBackgroundEnabled;
        invalidate();
    }

    public void setProgressBackgroundColor(final int color) {
        mProgressBackgroundColor = color;
        // The marker paint also takes its color from the progress background color, so both paints
        // are rebuilt.
        updateMarkerColor();
        updateBackgroundColor();
    }

    public void setViewBackgroundColor(final int color) {
        mViewBackgroundColor = color;
        updateViewBackgroundColor();
    }

    public void setFullProgress(float fullProgress) {
        this.mFullProgress = fullProgress;
    }

    public void setCircleProgressVisible(boolean circleProgressVisible) {
        mCircleProgressVisible = circleProgressVisible;
        invalidate();
    }

    /**
     * Affects only the text built by setProgressWithNoAnim; the text already shown is not rebuilt
     * until the next call.
     */
    public void setProgressScale(int progressScale) {
        mProgressScale = progressScale;
        invalidate();
    }

    public void setProgressColor(final int color) {
        mProgressColor = color;
        updateProgressColor();
    }

    //设置进度单位
    public void setProgressUnit(String progressUnit) {
        this.mProgressUnit = progressUnit;
        invalidate();
    }

    //设置进度值单位的字体大小
    public void setProgressUnitSize(float progressUnitSize) {
        // A size of 0 or less leaves the existing unit Paint untouched, and onDraw then joins the
        // unit to the number.
        this.mProgressUnitSize = progressUnitSize;
        updateProgressUnitSize();
    }

    public void setUnProgressEnabled(final boolean unProgressEnabled) {
        mUnProgressEnabled = unProgressEnabled;
        invalidate();
    }

    public void setUnProgressIntvl(final int unProgressIntvl) {
        mUnProgressIntvl = unProgressIntvl;
        invalidate();
    }

    public void setUnProgressColor(final int color) {
        mUnProgressColor = color;
        updateUnProgressColor();
    }

    public void setInnerCircleColor(final int innerCircleColor) {
        mInnerCircleColor = innerCircleColor;
        updateInnerCircleColor();
    }

    public void setInnerCircleEnabled(boolean innerCircleEnabled) {
        mInnerCircleEnabled = innerCircleEnabled;
        invalidate();
    }

    public void setInnerDrawable(Bitmap innerDrawable) {
        mInnerDrawable = innerDrawable;
        invalidate();
    }

    public void setThumbType(int thumbType) {
        mThumbType = thumbType;
    }

    public void setTopTextSizeColor(float mTopTextSize, int mTopTextColor) {
        this.mTopTextSize = mTopTextSize;
        this.mTopTextColor = mTopTextColor;
        updateTopTextSizeColor();
    }

    //设置上圆环中的文字
    public void setTopText(String mTopText) {
        this.mTopText = mTopText;
        invalidate();
    }
    // 设置上圆环距离
    public void setTopTextIntvl(float topTextIntvl) {
        mTopTextIntvl = topTextIntvl;
        invalidate();
    }

    public void setCenterTextVisible(final boolean centerTextVisible) {
        mCenterTextVisible = centerTextVisible;
        invalidate();
    }

    //设置中间的字的大小和颜色
    public void setCenterTextSizeColor(float mCenterTextSize, int mCenterTextColor) {
        this.mCenterTextSize = mCenterTextSize;
        this.mCenterTextColor = mCenterTextColor;
        updateCenterTextSizeColor();
    }

    // 设置下面的点击开始文字
    public void setBottomText(String mBottomText) {
        this.mBottomText = mBottomText;
        invalidate();
    }

    //设置下面文字的大小和颜色
    public void setBottomTextSizeColor(float mBottomTextSize, int mBottomTextColor) {
        this.mBottomTextSize = mBottomTextSize;
        this.mBottomTextColor = mBottomTextColor;
        updateBottomTextSizeColor();
    }

    //下面的点击开始文字和圆心的距离
    public void setBottomTextIntvl(float bottomTextIntvl) {
        mBottomTextIntvl = bottomTextIntvl;
        invalidate();
    }

    public void setBottomTextClickable(boolean mBottomTextClickable) {
        this.mBottomTextClickable = mBottomTextClickable;
        invalidate();
    }

    public void setScoreEnabled(boolean mScoreVisible) {
        this.mScoreVisible = mScoreVisible;
        updateScorePaint();
    }

    public void setScoreIntvlX(int mScoreIntvlX) {
        this.mScoreIntvlX = mScoreIntvlX;
        invalidate();
    }

    public void setScoreIntvlY(int mScoreIntvlY) {
        this.mScoreIntvlY = mScoreIntvlY;
        invalidate();
    }

    public void setCenterTextNum(int mCenterTextNum) {
        this.mCenterTextNum = mCenterTextNum;
    }

    public int getCenterTextNum() {
        return mCenterTextNum;
    }

    public void setShowFirst(boolean mShowFirst) {
        this.mShowFirst = mShowFirst;
    }

    //设置外圈宽度
    public void setWheelSize(final int dimension) {
        // Rebuilds the paints after a stroke width change. The scan arc paint and mThumbRadius
        // keep the width they were built with.
        mCircleStrokeWidth = dimension;
        updateViewBackgroundColor();
        updateBackgroundColor();
        updateMarkerColor();
        updateProgressColor();
        updateUnProgressColor();
    }

    @SuppressLint("NewApi")
    private void computeInsets(final int dx, final int dy) {
        int absoluteGravity = mGravity;

        // getLayoutDirection and getAbsoluteGravity need API 17
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Resolves START and END into LEFT and RIGHT using the layout direction; before API
            // 17, mGravity is used as given.
            absoluteGravity = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection());
        }

        // The leftover width dx is split by gravity: with dx 100, LEFT gives 0, RIGHT gives 100,
        // and center or any other value gives 50.
        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                mHorizontalInset = 0;
                break;
            case Gravity.RIGHT:
                mHorizontalInset = dx;
                break;
            case Gravity.CENTER_HORIZONTAL:
            default:
                mHorizontalInset = dx / 2;
                break;
        }

        // The same split applies to the leftover height dy, using the vertical gravity bits.
        switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                mVerticalInset = 0;
                break;
            case Gravity.BOTTOM:
                mVerticalInset = dy;
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                mVerticalInset = dy / 2;
                break;
        }
    }

    /**
     * Return the current rotation in degrees.
     *
     * @return the current rotation in degrees.
     */
    private float getCurrentRotation() {
        // Converts the progress fraction to degrees: 0.25 gives a 90 degree sweep.
        return 360.0f * mProgress;
    }

    /**
     * Returns the marker rotation in degrees.
     *
     * @return the marker rotation in degrees.
     */
    private float getMarkerRotation() {
        return 360.0f * mMarkerProgress;
    }

    private void updateBackgroundColor() {
        // Each update method creates a new anti-aliased Paint instead of changing the old one,
        // then invalidates so the next onDraw uses it.
        mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundColorPaint.setColor(mProgressBackgroundColor);
        mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);
        invalidate();
    }

    private void updateViewBackgroundColor() {
        mViewBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mViewBackgroundColorPaint.setColor(mViewBackgroundColor);
        mViewBackgroundColorPaint.setStyle(Paint.Style.FILL);

        invalidate();
    }

    private void updateMarkerColor() {
        mMarkerColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarkerColorPaint.setColor(mProgressBackgroundColor);
        mMarkerColorPaint.setStyle(Paint.Style.STROKE);
        // Integer division halves the stroke for the marker: 10 gives 5 and 7 gives 3.
        mMarkerColorPaint.setStrokeWidth(mCircleStrokeWidth / 2);
        invalidate();
    }

    private void updateProgressColor() {
        mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressColorPaint.setColor(mProgressColor);
        mProgressColorPaint.setStyle(Paint.Style.STROKE);
        mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);
        // A round cap makes both ends of the progress arc rounded, extending each end by half the
        // stroke width.
        mProgressColorPaint.setStrokeCap(Paint.Cap.ROUND);

        // The thumb Paint shares the progress color and stroke width, so the diamond thumb matches
        // the arc.
        mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbColorPaint.setColor(mProgressColor);
        mThumbColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mThumbColorPaint.setStrokeWidth(mCircleStrokeWidth);
        invalidate();
    }

    private void updateProgressUnitSize() {
        // The unit Paint is built only for a positive size and takes the center text color as it
        // is at this moment.
        if (mProgressUnitSize > 0) {
            mProgressUnitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mProgressUnitPaint.setStyle(Paint.Style.FILL);
            mProgressUnitPaint.setColor(mCenterTextColor);
            mProgressUnitPaint.setTextSize(mProgressUnitSize);
            mProgressUnitPaint.setTextAlign(Paint.Align.LEFT);
            mProgressUnitPaint.setStrokeWidth(3);
            invalidate();
        }
    }

    private void updateUnProgressColor() {
        mUnProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnProgressColorPaint.setColor(mUnProgressColor);
        mUnProgressColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // A stroke width of 0 draws a hairline edge around the filled disk.
        mUnProgressColorPaint.setStrokeWidth(0);
        invalidate();
    }

    private void updateInnerCircleColor() {
        mInnerCircleColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerCircleColorPaint.setColor(mInnerCircleColor);
        mInnerCircleColorPaint.setStyle(Paint.Style.FILL);
        invalidate();
    }

    private void updateScanningColor() {
        mScanningColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float x = mUnProgressBounds.centerX();
        float y = mUnProgressBounds.centerY();
        // The gradient is transparent for the first 85% of a turn from 3 o'clock clockwise and
        // ramps to the scan color over the last 15%, about 54 degrees. Its center is the inner
        // bounds' center, which is (0, 0) on the translated canvas.
        SweepGradient sweepGradient = new SweepGradient(x, y, new int[]{Color.TRANSPARENT, mScanningColor},
                new float[]{.85f, 1f});
        mScanningColorPaint.setShader(sweepGradient);
        mScanningColorPaint.setStyle(Paint.Style.FILL);


        // Paint for scan type 2's rotating arc; its width is copied from mCircleStrokeWidth at the
        // time this runs.
        mOutArcScanningPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOutArcScanningPaint.setColor(mScanningColor);
        mOutArcScanningPaint.setStyle(Paint.Style.STROKE);
        mOutArcScanningPaint.setStrokeWidth(mCircleStrokeWidth);
        mOutArcScanningPaint.setStrokeCap(Paint.Cap.ROUND);
        invalidate();
    }

    //上圆環文字
    private void updateTopTextSizeColor() {
        mTopTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTopTextPaint.setColor(mTopTextColor);
        mTopTextPaint.setTextSize(mTopTextSize);
        mTopTextPaint.setTextAlign(Paint.Align.CENTER);
        mTopTextPaint.setStyle(Paint.Style.FILL);
        mTopTextPaint.setStrokeWidth(3);
        invalidate();
    }

    //下圆環文字
    private void updateBottomTextSizeColor() {
        mBottomTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBottomTextPaint.setColor(mBottomTextColor);
        mBottomTextPaint.setTextSize(mBottomTextSize);
        mBottomTextPaint.setTextAlign(Paint.Align.CENTER);
        mBottomTextPaint.setStyle(Paint.Style.FILL);
        mBottomTextPaint.setStrokeWidth(3);
        invalidate();
    }

    private void updateCenterTextSizeColor() {
        mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterTextPaint.setColor(mCenterTextColor);
        mCenterTextPaint.setTextSize(mCenterTextSize);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setStyle(Paint.Style.FILL);
        mCenterTextPaint.setStrokeWidth(5);
        invalidate();
    }

    private void updateScorePaint() {
        // The score Paint is built only when the badge is enabled, and it uses the center text
        // color at that time.
        if (mScoreVisible) {
            mScorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mScorePaint.setColor(mCenterTextColor);
            mScorePaint.setTextSize(25);
            mScorePaint.setTextAlign(Paint.Align.CENTER);
            mScorePaint.setStyle(Paint.Style.STROKE);
            mScorePaint.setStrokeWidth(1);
        }
    }

    public void setBottomTextClickListener(OnClickListener clickListener) {
        this.mBottomTextClickListener = clickListener;
    }


    /**
     * Background loop that requests a redraw from its own thread roughly every 10 ms until the
     * thread is interrupted or stopScan is set.
     */
    class ScanRunnable implements Runnable {

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted() && !stopScan) {
                try {
                    postInvalidate();
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep clears the thread's interrupted status, so
                    // setting stopScan is what ends the loop.
                    stopScan = true;
                }
            }
        }
    }


    /**
     * Starts the Handler loop only if it is not already running, so repeated calls do not create
     * parallel message chains.
     */
    private void startAnimating() {
        if (!mScanning) {
            mScanning = true;
            mAnimationHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Clears the flag first, so any message already being handled does not reschedule, then
     * removes pending messages and redraws without the scan layer.
     */
    private void stopAnimating() {
        mScanning = false;
        mAnimationHandler.removeMessages(0);
        invalidate();
    }

    @Override
    public void startScanning() {
        startAnimating();
    }

    @Override
    public void stopScanning() {
        stopAnimating();
    }

    @Override
    public void sweepProgress(float progress, long duration, Animator.AnimatorListener mListener) {
        // this must be called from UI thread
        if (mProgressBarAnimator != null) {
            mProgressBarAnimator.cancel();
        }
        // Stores the target before animating, so setProgress scales the center number against it:
        // with a target of 0.8 and mCenterTextNum 100, progress 0.4 shows 50.
        mStopProgress = progress;
        // Animates a float from the current progress to the target on this view.
        mProgressBarAnimator = ObjectAnimator.ofFloat(this, "scanning", mProgress, progress);
        mProgressBarAnimator.setDuration(duration);
        mProgressBarAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The caller's listener, if any, receives the animator's start, end, cancel and repeat
        // callbacks.
        if (mListener != null) {
            mProgressBarAnimator.addListener(mListener);
        }
        mProgressBarAnimator.reverse();
        mProgressBarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each animated value is passed to setProgress, which updates the arc fraction and
                // the center number and then redraws.
                CircularProgressView.this.setProgress((((Float) valueAnimator.getAnimatedValue()).floatValue()));
            }
        });
        mProgressBarAnimator.start();
    }

    /**
     * Click callback without arguments, stored by setBottomTextClickListener for the bottom text.
     */
    public interface OnClickListener {
        void onClick();
    }
}
