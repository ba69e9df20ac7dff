/*
 * Builds one equal-width TextView tab per adapter page when setViewPager is called, and keeps
 * mCurrent in step with the pager through its own PageListener, which restyles the tabs and then
 * forwards every page event to the listener given by setOnPageChangeListener. updateTabs applies
 * padding, size and color to all tabs and marks only the current one selected and larger; onDraw
 * underlines the current tab. The styling setters work before or after setViewPager, since each
 * one reapplies the styles to whatever tabs exist.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签，选中页的标签加大并有下划线。ViewPager 的翻页事件转交给
 * setOnPageChangeListener 设置的监听者
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Holds the tabs in page order, so a child's index equals its page position.
     */
    private final LinearLayout mTabs;
    private final Paint mIndicator = new Paint();
    private final PageListener mPageListener = new PageListener();
    private ViewPager.OnPageChangeListener mDelegate;
    private ViewPager mPager;
    private int mCurrent;
    private int mTextColorRes;
    private int mTextSize = 32;
    private int mSelectedTextSize = 40;
    private int mTabPadding = 24;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the tab row to the full width when the tabs are narrower than
        // the strip.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; clearing this flag lets the underline be drawn.
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator.setColor(Color.WHITE);
    }

    public void setTextColorStateListResource(int resId) {
        mTextColorRes = resId;
        updateTabs();
    }

    public void setTextSize(int px) {
        mTextSize = px;
        updateTabs();
    }

    public void setSelectedTextSize(int px) {
        mSelectedTextSize = px;
        updateTabs();
    }

    public void setTabPaddingPx(int px) {
        mTabPadding = px;
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegate = listener;
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // The pager's single page listener is replaced by the strip's, so other code must register
        // through setOnPageChangeListener to keep getting page events.
        pager.setOnPageChangeListener(mPageListener);
        mTabs.removeAllViews();
        // Requires the pager to have its adapter set already.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives every tab the same share of the row.
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        mCurrent = pager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            TextView tab = (TextView) mTabs.getChildAt(i);
            tab.setPadding(mTabPadding, 0, mTabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, i == mCurrent ? mSelectedTextSize : mTextSize);
            // Zero means no color resource was set, so the tabs keep their default text color.
            if (mTextColorRes != 0) {
                tab.setTextColor(getResources().getColorStateList(mTextColorRes));
            }
            tab.setSelected(i == mCurrent);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before setViewPager there are no tabs and getChildAt returns null, so nothing is drawn.
        View tab = mTabs.getChildAt(mCurrent);
        if (tab != null) {
            // The 6 px bar sits on the bottom edge, spanning the current tab from its left to its
            // right.
            canvas.drawRect(tab.getLeft(), getHeight() - 6, tab.getRight(), getHeight(), mIndicator);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mDelegate != null) {
                mDelegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // mCurrent is updated before restyling so updateTabs enlarges the newly selected tab.
            mCurrent = position;
            updateTabs();
            if (mDelegate != null) {
                mDelegate.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegate != null) {
                mDelegate.onPageScrollStateChanged(state);
            }
        }
    }
}
