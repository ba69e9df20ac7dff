/*
 * Splits its area between a top child and a bottom panel, and lets a handle child slide the panel
 * down until only a fixed strip of it shows, then back up. The first layout pass reads the three
 * children and their heights. After that, close() and open() share one ObjectAnimator on the
 * panel's translationY, while a separate animator moves the handle each time. During the slide the
 * top child is made taller so it fills the space the panel frees. A DrawerListener is told of
 * open, close and progress from 0 to 1.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.quarinor.mobilecbb.sport.R;

/**
 * 可移动底边的View
 * <p>点击handle可折叠/展开下方的内容区域，handle跟随移动</p>
 */
public class BottomDrawerLayout extends FrameLayout {

    /**
     * Guards the one-time setup in onLayout; later layout passes keep the heights captured on the
     * first one.
     */
    private boolean isFirst = true;//第一次时数据初始化
    private View mTopContent;//上方View
    private View mBottomContent;//下方View
    private View mImgHandle;//下方View的handle
    /**
     * Height in pixels of the panel strip that stays visible when closed, read from a dimension
     * resource in init.
     */
    private int mRemainHeight;//下方可移动View的剩余高度
    private int mTopHeight;//上方View
    private int mBottomHeight;//下方View
    private int mTotalHeight;//总高度

    /**
     * Null until the first close(); after that the same animator serves both directions.
     */
    private ObjectAnimator animater;//移动动画
    private int mDuration = 200;//动画时长
    private DrawerListener mListener;//动画监听
    /**
     * Starts true because the panel is first laid out expanded; close() and open() flip it before
     * any animation starts.
     */
    private boolean isOpen = true;//当前状态是否为展开
    /**
     * 打开关闭关闭监听与状态改变监听事件
     */
    public interface DrawerListener {
        /**
         * 打开
         */
        public void onOpen();

        /**
         * 关闭
         */
        public void onClose();

        /**
         * 过程更新监听
         *
         * @param value [0f-1]
         */
        public void onUpdate(float value);
    }

    public BottomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化数据
     *
     * @param context
     */
    private void init(Context context) {
        //缩进后底边可见高度
        mRemainHeight = context.getResources().getDimensionPixelSize(R.dimen.d_trace_control_remain_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Needs at least three children, in the order top content, bottom panel, handle. The top
        // child gets what the panel leaves, e.g. a 1000 px layout with a 300 px panel gives it 700
        // px.
        if (isFirst) {
            //数据初始化
            mTotalHeight = this.getMeasuredHeight();
            mTopContent = getChildAt(0);
            mBottomContent = getChildAt(1);
            mImgHandle = getChildAt(2);
            mBottomHeight = mBottomContent.getMeasuredHeight();
            mTopHeight = mTotalHeight - mBottomHeight;
            isFirst = false;
            //第一次调整上班区域高度
            mTopContent.getLayoutParams().height = mTopHeight;
            mTopContent.requestLayout();
            //将handle讯定位至正确位置
            mImgHandle.setX(this.getWidth() - mImgHandle.getWidth());
            mImgHandle.setY(mBottomContent.getY() - mImgHandle.getHeight());
            //handle监听点击事件
            mImgHandle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses by the current state, so a tap during a slide sends the drawer the
                    // other way.
                    if (isOpen) {
                        close();
                    } else {
                        open();
                    }
                }
            });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 折叠至handle
     */
    public void close() {
        isOpen = false;
        mImgHandle.setSelected(true);
        if (mListener != null) {
            mListener.onClose();
        }
        //第一次时做动画参数初始化
        if (animater == null) {
            //监听到动画开始，实时调整上边区域的高度
            animater = ObjectAnimator.ofFloat(mBottomContent, "translationY", 0f, (mBottomHeight - mRemainHeight)).setDuration(mDuration);
            // The panel animator is built on the first close() and reused. open() reverses it, and
            // does nothing before the first close().
            animater.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // When the animator starts, the top child grows by the same travel (700 + 260
                    // = 960 in the example) so it covers the area the panel leaves.
                    mTopContent.getLayoutParams().height = mTopHeight + mBottomHeight - mRemainHeight;
                    mTopContent.requestLayout();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                //监听到动画完成，状态改变
                @Override
                public void onAnimationEnd(Animator animation) {
                    // A slide that ended open sets the top child back to its first-layout height;
                    // after a close it stays enlarged.
                    if (isOpen) {
                        mTopContent.getLayoutParams().height = mTopHeight;
                        mTopContent.requestLayout();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            //动画过程中调用更新监听接口
            animater.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (mListener != null) {
                        // Progress is the current translation over the full travel, e.g. 130 / 260
                        // = 0.5; it rises toward 1 while closing and falls toward 0 while opening.
                        float progress = Float.parseFloat(animation.getAnimatedValue().toString()) / (mBottomHeight - mRemainHeight);
                        mListener.onUpdate(progress);
                    }
                }
            });
        }

        // While the panel is still sliding open it turns back from where it is.
        if (animater.isRunning()) {
            animater.reverse();
        } else {
            animater.start();
        }
        //handle从当前y处移动到面板折叠后的位置（面板顶边之上），中途再点也落在该处
        ObjectAnimator handleAnim = ObjectAnimator.ofFloat(mImgHandle, "translationY", mImgHandle.getY(), (mBottomContent.getTop() - mImgHandle.getHeight() + mBottomHeight - mRemainHeight)).setDuration(mDuration);
        handleAnim.start();
    }

    /**
     * 展开动画
     */
    public void open() {
        isOpen = true;
        mImgHandle.setSelected(false);
        if (mListener != null) {
            mListener.onOpen();
        }
        // Before any close() the drawer is already open, and there is nothing to move.
        if (animater == null) {
            return;
        }
        // reverse() plays the panel back toward translation 0, starting from its current point if
        // a close is still running.
        animater.reverse();
        // Sends the handle back to the spot just above the panel's laid-out top edge.
        ObjectAnimator handleAnim = ObjectAnimator.ofFloat(mImgHandle, "translationY", mImgHandle.getY(), (mBottomContent.getTop() - mImgHandle.getHeight())).setDuration(mDuration);
        handleAnim.start();
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * 设定打开与关闭监听
     *
     * @param listener
     */
    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }
}
