/*
 * A dialog that inflates one fixed layout when built, finds its parts by resource name, and hides
 * the title, message and buttons while their text is empty. Chained with* setters fill those parts
 * and switch their panels on or off. show() hides an empty custom frame, picks backgrounds from
 * what is visible, then shows the window, and onShow starts a grow-in animation on the main
 * layout. Back presses and cancel play a shrink-out animation whose end calls dismiss, which
 * clears the shared instance and notifies the listener. The mNowAnimator flag keeps a second
 * animation from starting while one runs, and getInstance keeps one shared dialog per context.
 */
package com.quarinor.mobilecbb.update.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.quarinor.mobilecbb.update.sdk.listener.DialogAnimationListener;
import com.quarinor.mobilecbb.update.sdk.util.ResourceUtils;

public class PhiDialogBuilder extends Dialog implements android.content.DialogInterface {
    /**
     * Names accepted by getButton; any other string gives null there.
     */
    public static final String BUTTON_NEGATIVE = "NegativeButton";
    public static final String BUTTON_POSITIVE = "PositiveButton";

    /**
     * Context from the last getInstance call; getInstance compares against it, and
     * setCustomView(int, Context) and setViewBackground look resources up through it rather than
     * through the dialog's own context.
     */
    private static Context tmpContext;
    private View mDialogView;

    /**
     * Show animation length in ms; -1 would keep the effect's own duration, and any other value is
     * applied as its absolute value. No shown code changes it.
     */
    private int mDuration = 300;
    private boolean mIsCancelable = true;
    /**
     * Shared dialog handed out by getInstance; dismiss resets it to null so the next call builds a
     * new one.
     */
    private static PhiDialogBuilder instance;
    /**
     * True while a show or dismiss animation runs; onShow, onBackPressed and cancel start nothing
     * while it is set, and each animation's end callback clears it.
     */
    private boolean mNowAnimator = false;

    private DialogAnimationListener mAnimationListener;

    private LinearLayout mViewGroupView;
    private LinearLayout mViewGroupTopView;
    private LinearLayout mViewGroupMsgView;
    private LinearLayout mViewGroupButtomPanel;
    private RelativeLayout mRelativeLayoutView;
    private FrameLayout mFrameLayoutCustom;
    private FrameLayout mFrameLayoutCustomView;
    private TextView mTitle;
    private TextView mMessage;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private ImageView mIcon;
    private View mDivider;

    private static final boolean HAD_STYLE = false;

    /**
     * The whole view tree is built here, so every with* setter can be called before show().
     */
    public PhiDialogBuilder(Context context) {
        super(context);
        init(context);
    }

    public PhiDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to full width and content height, drops the title and the default
        // background so the layout's own drawables show, and dims the screen behind to 40%.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setTitle(null);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setDimAmount(0.4F);
        window.setAttributes(lp);
    }

    /**
     * Builds a new dialog when none exists or the given context is not equal to the last one;
     * otherwise the same object comes back.
     */
    public static PhiDialogBuilder getInstance(Context context) {
        // The null check comes first, so tmpContext is read only once an instance exists, by which
        // point an earlier call has set it.
        if (instance == null || !tmpContext.equals(context)) {
            synchronized (PhiDialogBuilder.class) {
                // Checked again under the class lock so two callers that both saw a stale instance
                // build only one.
                if (instance == null || !tmpContext.equals(context)) {
                    instance = new PhiDialogBuilder(context);
                }
            }
        }
        // Stored after the check so the next call compares against this context.
        tmpContext = context;
        return instance;
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDialogView = layoutInflater.inflate(ResourceUtils.getRLayout(context, "com_dranovel_update_sdk_dialog_layout"), null);
        mViewGroupView = (LinearLayout) mDialogView
                .findViewById(ResourceUtils.getRId(context, "fxlib_dialog_parentPanel"));
        mRelativeLayoutView = (RelativeLayout) mDialogView
                .findViewById(ResourceUtils.getRId(context, "fxlib_fxdialog_dialog_main"));
        mViewGroupTopView = (LinearLayout) mDialogView
                .findViewById(ResourceUtils.getRId(context, "fxlib_dialog_topPanel"));
        mViewGroupMsgView = (LinearLayout) mDialogView
                .findViewById(ResourceUtils.getRId(context, "fxlib_dialog_contentPanel"));
        mFrameLayoutCustom = (FrameLayout) mDialogView
                .findViewById(ResourceUtils.getRId(context, "fxlib_dialog_custom"));
        mFrameLayoutCustomView = (FrameLayout) mDialogView
                .findViewById(ResourceUtils.getRId(context, "fxlib_dialog_customPanel"));
        mTitle = (TextView) mDialogView.findViewById(ResourceUtils.getRId(context, "fxlib_dialog_alertTitle"));
        mMessage = (TextView) mDialogView.findViewById(ResourceUtils.getRId(context, "fxlib_dialog_message"));
        mIcon = (ImageView) mDialogView.findViewById(ResourceUtils.getRId(context, "fxlib_dialog_icon"));
        mDivider = mDialogView.findViewById(ResourceUtils.getRId(context, "fxlib_dialog_titleDivider"));
        mViewGroupButtomPanel = (LinearLayout) mDialogView
                .findViewById(ResourceUtils.getRId(context, "fxlib_dialog_buttonPanel"));
        mPositiveButton = (Button) mDialogView.findViewById(ResourceUtils.getRId(context, "fxlib_dialog_button1"));
        mNegativeButton = (Button) mDialogView.findViewById(ResourceUtils.getRId(context, "fxlib_dialog_button2"));
        // The freshly inflated texts decide the starting visibility; withTitle, withMessage and
        // the button text setters switch these parts back on later.
        if (TextUtils.isEmpty(mTitle.getText())) {
            mViewGroupTopView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mMessage.getText())) {
            mViewGroupMsgView.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mPositiveButton.getText())) {
            mPositiveButton.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(mNegativeButton.getText())) {
            mNegativeButton.setVisibility(View.GONE);
        }

        // 将View放入Dialog
        setContentView(mDialogView);
        // The show animation starts once the dialog is on screen rather than in show(); the flag
        // stops a second start while one is running.
        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                if (!mNowAnimator) {
                    mNowAnimator = true;
                    startToShow();
                }
            }
        });

    }

    /**
     * 根据名称返回相应的Button
     *
     * @param name
     * @return
     */
    public Button getButton(String name) {
        // Only the two BUTTON_ constants match; any other name gives null, and a null name throws
        // because equals is called on it.
        if (name.equals(BUTTON_POSITIVE) && !mPositiveButton.equals("")) {
            return mPositiveButton;
        } else if (name.equals(BUTTON_NEGATIVE) && !mNegativeButton.equals("")) {
            return mNegativeButton;
        } else {
            return null;
        }
    }

    /**
     * 分割线 - 顔色設定
     *
     * @return
     */
    public PhiDialogBuilder withDividerColor(String colorString) {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on a string it cannot parse.
        mDivider.setBackgroundColor(Color.parseColor(colorString));
        return this;
    }

    /**
     * 分割线 - 顔色設定
     *
     * @return
     */
    public PhiDialogBuilder withDividerColor(int color) {
        mDivider.setBackgroundColor(color);
        return this;
    }

    /**
     * 标题 - 文字設定
     *
     * @param title
     * @return
     */
    public PhiDialogBuilder withTitle(CharSequence title) {
        // A null title hides the whole top panel; an empty but non-null title still shows it,
        // since toggleView checks only for null.
        toggleView(mViewGroupTopView, title);
        mTitle.setText(title);
        return this;
    }

    /**
     * 标题 - 文字設定
     *
     * @param titleResId
     * @return
     */
    public PhiDialogBuilder withTitle(int titleResId) {
        // The int is boxed and so never null, so any id shows the top panel; setText then throws
        // if the id names no string resource.
        toggleView(mViewGroupTopView, titleResId);
        mTitle.setText(titleResId);
        return this;
    }

    /**
     * 标题 - 顔色設定
     *
     * @param colorString
     * @return
     */
    public PhiDialogBuilder withTitleColor(String colorString) {
        // Parsed as in withDividerColor, so a malformed string throws.
        mTitle.setTextColor(Color.parseColor(colorString));
        return this;
    }

    /**
     * 标题 - 顔色設定
     *
     * @param color
     * @return
     */
    public PhiDialogBuilder withTitleColor(int color) {
        mTitle.setTextColor(color);
        return this;
    }

    /**
     * 内容 - 文字設定
     *
     * @param textResId
     * @return
     */
    public PhiDialogBuilder withMessage(int textResId) {
        // As with withTitle(int), the boxed id always shows the content panel.
        toggleView(mViewGroupMsgView, textResId);
        mMessage.setText(textResId);
        return this;
    }

    /**
     * 内容 - 文字設定
     *
     * @param msg
     * @return
     */
    public PhiDialogBuilder withMessage(CharSequence msg) {
        // Null hides the content panel; setViewBackground later reads this visibility to choose
        // backgrounds.
        toggleView(mViewGroupMsgView, msg);
        mMessage.setText(msg);
        return this;
    }

    /**
     * 内容 - 顔色設定
     *
     * @param colorString
     * @return
     */
    public PhiDialogBuilder withMessageColor(String colorString) {
        mMessage.setTextColor(Color.parseColor(colorString));
        return this;
    }

    /**
     * 内容 - 顔色設定
     *
     * @param color
     * @return
     */
    public PhiDialogBuilder withMessageColor(int color) {
        mMessage.setTextColor(color);
        return this;
    }

    /**
     * icon - 图标設定
     *
     * @param drawableResId
     * @return
     */
    public PhiDialogBuilder withIcon(int drawableResId) {
        // The icon view's visibility is left as the layout sets it.
        mIcon.setImageResource(drawableResId);
        return this;
    }

    /**
     * icon - 图标設定
     *
     * @param icon
     * @return
     */
    public PhiDialogBuilder withIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        return this;
    }

    /**
     * button - 按钮设定
     *
     * @return
     */
    public PhiDialogBuilder withButtonDrawable(int resid) {
        // Both buttons get the same background; show() may replace it with the one-button drawable
        // when only one button is visible.
        mPositiveButton.setBackgroundResource(resid);
        mNegativeButton.setBackgroundResource(resid);
        return this;
    }

    /**
     * button1 - 文字設定
     *
     * @return
     */
    public PhiDialogBuilder withPositiveButtonText(CharSequence text) {
        // Shows the button even for null or empty text, unlike the title and message setters,
        // which hide their panel on null.
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(text);
        return this;
    }

    /**
     * button2 - 文字設定
     *
     * @return
     */
    public PhiDialogBuilder withNegativeButtonText(CharSequence text) {
        // Same rule as the positive button: always made visible.
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(text);
        return this;
    }

    /**
     * button1 - 行为設定
     *
     * @return
     */
    public PhiDialogBuilder setPositiveButtonClick(View.OnClickListener click) {
        // Only attaches the listener; nothing in this class closes the dialog on a click, so the
        // listener must call dismiss or cancel itself.
        mPositiveButton.setOnClickListener(click);
        return this;
    }

    /**
     * button2 - 行为設定
     *
     * @return
     */
    public PhiDialogBuilder setNegativeButtonClick(final View.OnClickListener click) {
        mNegativeButton.setOnClickListener(click); // 给取消按钮设置监听事件
        return this;
    }

    /**
     * 自定义 - View
     *
     * @return
     */
    public PhiDialogBuilder setCustomView(int resId, Context context) {
        // The panel is looked up only to give inflate its layout params; with attachToRoot false
        // the new view is added below by hand.
        FrameLayout custom = (FrameLayout) findViewById(ResourceUtils.getRId(tmpContext, "fxlib_dialog_customPanel"));
        View customView = LayoutInflater.from(context).inflate(resId, custom, false);
        // Only one custom view is kept, so a second call replaces the first.
        if (mFrameLayoutCustomView.getChildCount() > 0) {
            mFrameLayoutCustomView.removeAllViews();
        }
        mFrameLayoutCustomView.addView(customView);
        return this;
    }

    /**
     * 自定义 - View
     *
     * @return
     */
    public PhiDialogBuilder setCustomView(View view, Context context) {
        if (mFrameLayoutCustomView.getChildCount() > 0) {
            mFrameLayoutCustomView.removeAllViews();
        }
        // The view must not already have a parent, or addView throws IllegalStateException.
        mFrameLayoutCustomView.addView(view);
        return this;
    }

    public DialogAnimationListener getAnimationListener() {
        return mAnimationListener;
    }

    /**
     * Its onAnimationEnd is called from dismiss, after the window has closed.
     */
    public PhiDialogBuilder setAnimationListener(DialogAnimationListener animationListener) {
        this.mAnimationListener = animationListener;
        return this;
    }

    /**
     * 点击Dialog以外范围能否关闭
     *
     * @param isCanceledOnTouchOutside
     * @return
     */
    public PhiDialogBuilder isCancelableOnTouchOutside(boolean isCanceledOnTouchOutside) {
        mIsCancelable = isCanceledOnTouchOutside;
        // An outside touch goes through cancel(), so it also plays the dismiss animation instead
        // of closing at once.
        this.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        return this;
    }

    /**
     * 能否点击返回键
     *
     * @param isCancelable
     * @return
     */
    public PhiDialogBuilder isCancelable(boolean isCancelable) {
        mIsCancelable = isCancelable;
        this.setCancelable(isCancelable);
        return this;
    }

    /**
     * Hides the view only for null; empty text or any resource id counts as present.
     */
    private void toggleView(View view, Object obj) {
        if (obj == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // With no custom view the frame is hidden so setViewBackground treats it as absent;
        // nothing in this class shows it again, so a custom view must be added before the first
        // show().
        if (mFrameLayoutCustomView.getChildCount() == 0) {
            mFrameLayoutCustom.setVisibility(View.GONE);
        }
        // Backgrounds follow the visibility set so far, so every with* call must come before
        // show().
        setViewBackground();
        super.show();
        mViewGroupView.setVisibility(View.VISIBLE);
    }

    /**
     * Example: no title, a message, only a negative button and no custom view gives the message
     * panel the no-divider title drawable and the negative button the one-button drawable, and the
     * button panel stays.
     */
    private void setViewBackground() {
        boolean hasTitle = mViewGroupTopView.getVisibility() == View.VISIBLE;
        boolean hasMsg = mViewGroupMsgView.getVisibility() == View.VISIBLE;
        boolean hasPbtn = mPositiveButton.getVisibility() == View.VISIBLE;
        boolean hasNbtn = mNegativeButton.getVisibility() == View.VISIBLE;
        boolean hasCustom = mFrameLayoutCustom.getVisibility() == View.VISIBLE;

        /**
         * 所有的元素都有，因而做默认处理
         */
        if(hasTitle && hasMsg && hasPbtn && hasNbtn && hasCustom){
            // Every later branch needs some part missing, so with all present nothing would change
            // anyway.
            return;
        }

        /**
         * 没有主标题，只有内容或是自定义内容布局
         */
        if (!hasTitle && hasMsg) {
            mViewGroupMsgView.setBackgroundResource(ResourceUtils.getRDrawable(tmpContext, "com_dranovel_update_sdk_dialog_title_bg_no_divide_line"));
        }

        // With neither title nor message, the custom frame takes the title-style drawable instead.
        if (!hasTitle && !hasMsg && hasCustom) {
            mFrameLayoutCustom.setBackgroundResource(ResourceUtils.getRDrawable(tmpContext, "com_dranovel_update_sdk_dialog_title_bg_no_divide_line"));
        }

        /**
         * 只有一个按钮的情况下，统一处理，不管是positiveBtn，还是negativeBtn
         */

        if (!hasPbtn && hasNbtn) {
            // Whichever single button remains gets the one-button drawable, replacing any set by
            // withButtonDrawable.
            mNegativeButton.setBackgroundResource(ResourceUtils.getRDrawable(tmpContext, "com_dranovel_update_sdk_dialog_btn_onebutton_bg"));
        }

        if (!hasNbtn && hasPbtn) {
            mPositiveButton.setBackgroundResource(ResourceUtils.getRDrawable(tmpContext, "com_dranovel_update_sdk_dialog_btn_onebutton_bg"));
        }

        /**
         * 没有按钮，只有自定义Panel 或是 内容Panel的处理
         */
        if(!hasNbtn&&!hasPbtn&&hasCustom){
            // With no buttons the button panel is removed and the custom frame takes the bottom
            // drawable; a visible message panel keeps its own here.
            mViewGroupButtomPanel.setVisibility(View.GONE);
            mFrameLayoutCustom.setBackgroundResource(ResourceUtils.getRDrawable(tmpContext,"com_dranovel_update_sdk_dialog_bottom_bg"));
        }

        // With no buttons and no custom view the message panel takes the bottom drawable; if the
        // title is also missing this replaces the drawable set above.
        if(!hasNbtn&&!hasPbtn&&!hasCustom&& hasMsg){
            mViewGroupButtomPanel.setVisibility(View.GONE);
            mViewGroupMsgView.setBackgroundResource(ResourceUtils.getRDrawable(tmpContext,"com_dranovel_update_sdk_dialog_bottom_bg"));
        }
    }

    /*
     * 设立返回键
     *
     * @see android.app.Dialog#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // A visible dialog plays the shrink-out animation and closes at its end; presses during
        // any running animation, including the show animation, are ignored.
        if (isShowing() && !mNowAnimator) {
            mNowAnimator = true;
            startToDismiss();
        }
    }

    /*
     * 设立取消动画
     *
     * @see android.app.Dialog#cancel()
     */
    @Override
    public void cancel() {
        // Also reached from outside touches; like a back press it animates out instead of closing
        // at once, and does nothing while an animation runs.
        if (!mNowAnimator) {
            mNowAnimator = true;
            startToDismiss();
        }
    }

    private void startToShow() {
        BaseEffects animator = Effectstype.Fall.getAnimator();
        // -1 keeps the effect's own duration; otherwise the absolute value is used, so the default
        // 300 stays 300.
        if (mDuration != -1) {
            animator.setDuration(Math.abs(mDuration));
        }
        animator.start(mRelativeLayoutView);
        // Only the end callback acts: clearing the flag lets back presses and cancel work again.
        animator.getAnimatorSet().addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mNowAnimator = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Public, so callers may run it directly; unlike onBackPressed and cancel, it neither checks
     * nor sets mNowAnimator itself.
     */
    public void startToDismiss() {
        BaseEffects animator = Effectstype.Fallout.getAnimator();
        if (mDuration != -1) {
            // mDuration only decides whether to override; the override is always 150 ms, half the
            // default show length.
            animator.setDuration(150);
        }
        animator.start(mRelativeLayoutView);
        animator.getAnimatorSet().addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The window closes only here, at the end of the animation; the flag is cleared
                // afterwards.
                dismiss();
                mNowAnimator = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    @Override
    public void dismiss() {
        // Cleared first, so getInstance builds a new dialog next time even for the same context;
        // the listener is told after the window closes.
        instance = null;
        super.dismiss();
        if (mAnimationListener != null) {
            mAnimationListener.onAnimationEnd();
        }
    }
}
