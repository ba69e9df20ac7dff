/*
 * Adds pull-to-refresh and load-more to a ListView. Dragging down while the first row shows grows
 * the header's top padding by a fraction of the finger movement; releasing past REFRESH_DISTANCE
 * sets mRefreshing and calls onRefresh, and otherwise the header collapses. Load-more starts when
 * the footer is clicked or scrolling stops on the last row, and only while the footer is enabled
 * and no load is running. The caller must end each phase with stopRefresh or stopLoadMore, which
 * clear the flags and reset the hints.
 */
package com.quarinor.mobilecbb.sport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;

/**
 * 下拉刷新、上拉加载更多的列表：一行头部 (下拉提示) 与一行尾部 (加载更多)
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger movement is divided by this, so dragging 90 px grows the header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;
    /**
     * Header padding in px that must be exceeded on release to start a refresh.
     */
    private static final int REFRESH_DISTANCE = 60;

    private final View mHeader;
    private final TextView mHeaderHint;
    private final View mFooter;
    private final TextView mFooterHint;
    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private float mLastY = -1;
    private int mPulled;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mPullLoadEnable;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeader = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderHint = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
        mFooter = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterHint = (TextView) mFooter.findViewById(R.id.xlistview_footer_hint_textview);
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Added as a non-selectable header; a height of zero starts it hidden.
        addHeaderView(mHeader, null, false);
        setHeaderHeight(0);
        // The list registers itself as its scroll listener; outside listeners are stored in
        // mScrollListener by the override below and receive forwarded events.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        // Skipping an unchanged value keeps the footer from being added twice.
        if (enable == mPullLoadEnable) {
            return;
        }
        mPullLoadEnable = enable;
        if (enable) {
            addFooterView(mFooter);
            mFooterHint.setText(R.string.xlistview_footer_hint_normal);
        } else {
            removeFooterView(mFooter);
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
        mHeaderHint.setText(R.string.xlistview_header_hint_normal);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterHint.setText(R.string.xlistview_footer_hint_normal);
    }

    private void setHeaderHeight(int height) {
        mPulled = Math.max(0, height);
        mHeader.setPadding(0, mPulled, 0, 0);
        // The header stays visible during a refresh even at zero padding, so its loading hint can
        // show.
        mHeader.setVisibility(mPulled > 0 || mRefreshing ? VISIBLE : GONE);
    }

    private void startLoadMore() {
        // Further triggers are ignored while a load runs or the footer is disabled, so onLoadMore
        // is called once until stopLoadMore.
        if (mLoading || !mPullLoadEnable) {
            return;
        }
        mLoading = true;
        mFooterHint.setText(R.string.xlistview_footer_hint_loading);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Consumes the move only while the list is at its top and the finger is pulling
                // down or the header is already open, so dragging back up shrinks the header
                // before the list scrolls.
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (mPulled > 0 || delta > 0)) {
                    // Example: with the header at 40 and the finger moving 45 down, the header
                    // becomes 40 + 25 = 65, which is past REFRESH_DISTANCE, so the ready hint
                    // shows.
                    setHeaderHeight((int) (mPulled + delta / PULL_RATIO));
                    mHeaderHint.setText(mPulled > REFRESH_DISTANCE
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    return true;
                }
                break;
            default:
                // Every other action, including up and cancel, ends the pull, and the padding
                // reached decides between refreshing and collapsing.
                mLastY = -1;
                // When a refresh starts, the header keeps its pulled height until stopRefresh
                // resets it.
                if (mPulled > REFRESH_DISTANCE && !mRefreshing) {
                    mRefreshing = true;
                    mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (!mRefreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and any footer, so with the footer added, stopping on the
        // footer row triggers load-more.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
