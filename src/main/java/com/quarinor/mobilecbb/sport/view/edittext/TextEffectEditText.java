/*
 * Animates a character typed at the end of the text: a TextWatcher posts mEffectRunnable, which
 * invalidates the view up to eight times 33 ms apart, and onDraw paints a background-coloured box
 * over the just-drawn last glyph and draws that glyph again, enlarged and partly transparent. The
 * runnable and onDraw share cur_frame_index, mScale, mFontAlpha and isChanging; the runnable hides
 * the cursor while frames play when it was visible at setup. setUp, run by every constructor after
 * PhiEditText's setup, stores the base text size and background colour and uses reflection on
 * TextView, the hidden Editor and Layout to get the cursor drawable's offsets and the methods that
 * give the cursor's x position.
 */
package com.quarinor.mobilecbb.sport.view.edittext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TextEffectEditText extends PhiEditText {
    private Context mContext;

    /**
     * Eight frames at 33 ms each give an effect of about 264 ms.
     */
    private static final int TEXT_EFFECT_TOTAL_FRAME = 8;
    private static final int PER_FRAME_TIME = 33;
    private Handler mHandler = new Handler();
    private int cur_frame_index = 0;
    /**
     * Scale of the redrawn glyph: draws after runs 1 to 4 see 1.3, after runs 5 to 7 see 1.1, and
     * it is set back to 1.3 when the effect ends.
     */
    private float mScale = 1.3f;
    /**
     * Alpha byte of the redrawn glyph; it grows by 10 per run, so drawn frames see 10 up to 70,
     * and it returns to 0 at the end.
     */
    private int mFontAlpha = 0;
    private CharSequence mOldText = "";
    private CharSequence mNewText = "";
    /**
     * Set by each run of the runnable and cleared by onDraw, so the overlay is painted on the next
     * draw only.
     */
    private boolean isChanging = false;
    private boolean isInterruptAnim = false;
    private boolean isEditHaveCursor = false;

    private float mFontSize;
    private Paint mPaint;
    private int mTextViewBg = -1;
    private Rect mOverlayBounds = new Rect();

    private Object mEditor;
    private Method mGetPrimaryHorizontal;
    private Method mShouldClampCursor;
    private int mCursorCorrect;
    private int mCursorWidth;
    private int mBaseLine;
    private int mCustomCursorCorrect;
    private Layout mHintLayout;

    private Runnable mEffectRunnable = new Runnable() {
        @Override
        public void run() {
            isChanging = true;
            if (isEditHaveCursor) {
                setCursorVisible(false);
            }
            invalidate();
            cur_frame_index++;
            mFontAlpha += 10;
            if (cur_frame_index > TEXT_EFFECT_TOTAL_FRAME / 2) {
                mScale = 1.1f;
            }
            // The last frame and an interrupted run both end here; isChanging is cleared in the
            // same run, so the draw that follows shows plain text, and every value returns to its
            // start for the next character.
            if ((cur_frame_index == TEXT_EFFECT_TOTAL_FRAME) || isInterruptAnim) {
                cur_frame_index = 0;
                mScale = 1f;
                mFontAlpha = 100;
                if (isInterruptAnim) {
                    invalidate();
                }
                if (isEditHaveCursor) {
                    setCursorVisible(true);
                }
                isInterruptAnim = false;
                isChanging = false;
                mScale = 1.3f;
                mFontAlpha = 0;
            } else {
                // View.postDelayed schedules the next frame PER_FRAME_TIME ms later; nothing more
                // is queued once the branch above ends the effect.
                postDelayed(mEffectRunnable, PER_FRAME_TIME);
            }
        }
    };

    public TextEffectEditText(Context context) {
        super(context);
        mContext = context;
        setUp();
    }

    public TextEffectEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setUp();
    }

    public TextEffectEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setUp();
    }

    private void setUp() {
        mFontSize = getTextSize();

        mPaint = new Paint();

        //获取背景颜色
        Drawable bg = getBackground();
        // A plain ColorDrawable gives the exact colour; any other background falls back to the
        // theme's colorBackground, or opaque white when the theme lacks it.
        if (bg instanceof ColorDrawable) {
            //普通情况下可直接转换成ColorDrawable获得背景颜色
            ColorDrawable bgColor = (ColorDrawable) bg;
            mTextViewBg = bgColor.getColor();
        } else {
            //否则取主题的背景色
            TypedArray array = mContext.getTheme().obtainStyledAttributes(new int[]{
                    android.R.attr.colorBackground,
            });
            mTextViewBg = array.getColor(0, 0xFFFFFFFF);
            array.recycle();
        }

        // Sampled once; the runnable hides and restores the cursor only when it was visible here.
        isEditHaveCursor = isCursorVisible();
        // Any of the caught exceptions leaves the later lookups unset; onDraw needs both methods
        // non-null and otherwise draws no overlay.
        try {
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            mEditor = editorField.get(this);

            Class<?> editorClazz = getClass().getClassLoader().loadClass("android.widget.Editor");

            Field cursorDrawableField = editorClazz.getDeclaredField("mCursorDrawable");
            cursorDrawableField.setAccessible(true);
            Object cursorDrawables = cursorDrawableField.get(mEditor);
            Drawable cursorDrawable = ((Drawable[]) cursorDrawables)[0];

            // With no drawable in the Editor yet, it is loaded from TextView's cursor resource id.
            if (cursorDrawable == null) {
                Field cursorDrawableResField = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorDrawableResField.setAccessible(true);
                int cursorDrawableRes = cursorDrawableResField.getInt(this);
                // A theme may give no cursor drawable (id 0); the offsets then stay 0.
                if (cursorDrawableRes != 0) {
                    cursorDrawable = mContext.getResources().getDrawable(cursorDrawableRes);
                }
            }

            if (cursorDrawable != null) {
                Rect padding = new Rect();
                cursorDrawable.getPadding(padding);
                // The drawable's left padding and width are later subtracted so the overlay lines
                // up with the glyph rather than the cursor image.
                mCursorCorrect = padding.left;
                mCursorWidth = cursorDrawable.getIntrinsicWidth();
            }

            mGetPrimaryHorizontal = editorClazz.getDeclaredMethod("getPrimaryHorizontal", Layout.class, Layout.class, int.class, boolean.class);
            mGetPrimaryHorizontal.setAccessible(true);

            Method getHintLayoutMethod = TextView.class.getDeclaredMethod("getHintLayout");
            getHintLayoutMethod.setAccessible(true);
            mHintLayout = (Layout) getHintLayoutMethod.invoke(this);

            mShouldClampCursor = Layout.class.getDeclaredMethod("shouldClampCursor", int.class);
            mShouldClampCursor.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                mOldText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                mNewText = s.toString();

                // Only one character added with the selection ending at the text end counts:
                // typing c after ab with the cursor at 3 animates, while inserting mid-text,
                // pasting two characters or deleting does not.
                if (mNewText.length() - mOldText.length() == 1 && getSelectionEnd() == mNewText.length()) {
                    // A non-zero frame index means an effect is running; the flag makes its next
                    // run end it.
                    if (cur_frame_index != 0) {
                        isInterruptAnim = true;
                    }
                    mHandler.post(mEffectRunnable);
                }
            }
        });
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        mTextViewBg = color;
    }

    protected void setCustomCursorCorrect(int correct) {
        mCustomCursorCorrect = correct;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isChanging) {
            isChanging = false;
            Layout  layout = getLayout();
            TextPaint tp = layout.getPaint();
            Paint.FontMetrics fm = tp.getFontMetrics();
            // The ascent is negative, so its absolute value is the distance from line top to
            // baseline.
            mBaseLine = Math.abs((int) fm.ascent);

            // The cursor offset; the watcher starts the effect only when the selection ends at the
            // text end.
            int offset = getSelectionStart();
            int line = layout.getLineForOffset(offset);
            int top = layout.getLineTop(line);
            int bottom = layout.getLineTop(line + 1);

            // -1 stays when the reflected methods are missing or fail, which skips the drawing
            // below.
            float selection_hori_pos = -1;

            int padding_top = getTotalPaddingTop();
            try {
                if (mShouldClampCursor != null && mGetPrimaryHorizontal != null) {
                    boolean clamped = (Boolean) mShouldClampCursor.invoke(layout, line);
                    selection_hori_pos = (Float) mGetPrimaryHorizontal.invoke(mEditor, layout, mHintLayout, offset, clamped);
                    // Moved half a pixel left but kept at least 0.5, so a cursor at x 0 still
                    // passes the check below; 120.0 becomes 119.5 and 0 becomes 0.5.
                    selection_hori_pos = Math.max(0.5f, selection_hori_pos - 0.5f);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            if (selection_hori_pos > 0) {
                int font_color;

                // Example: x 119.5 truncates to 119; with mCursorCorrect 2, total left padding 16
                // and no custom shift, positionX is 133, right of the last glyph.
                int positionX = (int) selection_hori_pos - mCursorCorrect + getTotalPaddingLeft() + mCustomCursorCorrect;
                int positionY = mBaseLine + top + padding_top;

                int cursor_new_position = positionX;

                int len = mNewText.length();

                if (len != 0) {
                    // The cast holds because mNewText was stored with toString(), and
                    // String.subSequence returns a String.
                    String str = (String) mNewText.subSequence(len - 1, len);
                    int x = (int) tp.measureText(str);
                    // The last glyph is measured at normal size before the paint is scaled: with
                    // width 10 and cursor width 2, 133 becomes 121.
                    positionX = positionX - (x + mCursorWidth);

                    tp.setTextSize(mFontSize * mScale);
                    font_color = tp.getColor();
                    // Replaces the alpha byte and keeps the RGB bits: with alpha 30, 0xFF336699
                    // becomes 0x1E336699.
                    font_color = (mFontAlpha << 24) | (font_color & 0x00ffffff);
                    tp.setColor(font_color);

                    mPaint.setColor(mTextViewBg);
                    mOverlayBounds.top = top + padding_top;
                    mOverlayBounds.bottom = bottom + padding_top;
                    mOverlayBounds.left = positionX;
                    // The box runs from the glyph's left to the cursor plus twice the truncated
                    // scaleX, 2 px at scale 1, and hides the normally drawn glyph under the
                    // background colour.
                    mOverlayBounds.right = (int) this.getScaleX() * 2 + cursor_new_position;
                    canvas.drawRect(mOverlayBounds, mPaint);
                    canvas.drawText(str, positionX, positionY, tp);

                    // tp is the layout's own paint, used for the regular text, so its size goes
                    // back to the base value.
                    tp.setTextSize(mFontSize);
                }
            }
        }
    }
}
