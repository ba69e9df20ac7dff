/*
 * Lists the user's traces of one type from the local store and keeps that store in step with the
 * server. On create it fetches entries from today's date; on a successful response it clears the
 * stored entries of that type (first page only), writes the returned ones on a background task,
 * then reloads the list from the store. Pull-to-refresh uploads stored entries not yet uploaded
 * and marks each one on success. Load-more fetches further entries from the date of the last
 * listed one without clearing. A fast-scroll handle follows the list's scroll fraction and labels
 * itself with the start time of the row under its middle; dragging it scrolls the list
 * proportionally.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovel.phiaccount.ExternalInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.model.BaseResult;
import com.quarinor.mobilecbb.sport.net.DataFetcher;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.tools.FileUtils;
import com.quarinor.mobilecbb.sport.tools.GsonUtil;
import com.quarinor.mobilecbb.sport.tools.ListViewUtil;
import com.quarinor.mobilecbb.sport.tools.TimeFormatHelper;
import com.quarinor.mobilecbb.sport.ui.adapter.TraceEntityAdapter;
import com.quarinor.mobilecbb.sport.view.FastScrollView;
import com.quarinor.mobilecbb.sport.view.XListView;
import com.umeng.analytics.MobclickAgent;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ContentView;
import com.viewinject.annotation.ViewInject;
import com.viewinject.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跑步历史界面
 */
@ContentView(R.layout.activity_trace_history)
public class TraceHistoryActivity extends FragmentActivity {

    /**
     * onCreate reads this through getExtras(), so the screen should be started with startActivity
     * below, which always supplies it.
     */
    public static final String KEY_TRACE_TYPE = "trace_type";

    @ViewInject(R.id.text_title)
    private TextView mTitleText;

    @ViewInject(R.id.list_container)
    private FrameLayout mListContainer;
    @ViewInject(R.id.listview)
    private XListView mListView;
    @ViewInject(R.id.container_empty_view)
    private LinearLayout mViewEmpty;
    @ViewInject(R.id.btn_fast)
    private FastScrollView mFastScrollView;


    private TraceEntityAdapter mAdapter;
    /**
     * Shared with the adapter and always refilled in place rather than replaced, so
     * notifyDataSetChanged sees each reload.
     */
    private List<TraceEntity> mTraceEntities = new ArrayList<TraceEntity>();
    private TraceDataManager mDataManager;
    private DataFetcher mFetcher;
    private Context mContext;
    /**
     * 1 selects the run title; any other value selects the walk title. The value is also sent with
     * fetches and used for store queries.
     */
    private int mTraceType = 0;
    /**
     * The date fetchTrace asks from: today at first, then the start date of the last listed entry
     * after each updateList.
     */
    private String lastDate;
    private String userId = "";
    /**
     * Load-more is enabled only while at least this many entries are listed.
     */
    private int mLoadMoreSize = 20;
    private Handler handler = new Handler();
    /**
     * Full content height from ListViewUtil, recomputed on each reload. Together with mListHeight
     * it gives the scrollable range used for the handle ratio.
     */
    private int mListContentHeight = 0;
    private int mListHeight = 0;
    /**
     * Holds only the most recently started store task, which onDestroy cancels.
     */
    private UpdateTraceEntityTask mUpdateTask;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window background, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(null);
        // Requested before injection adds the content view, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mContext = this;
        ViewUtils.inject(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
        mDataManager = TraceDataManager.getInstance(mContext);
        mFetcher = DataFetcher.getInstance();
        ExternalInterface externalInterface = new ExternalInterface(mContext);
        userId = externalInterface.getQuarinorId();
        lastDate = TimeFormatHelper.getYMD();
        // Must be set before getHistory, whose request and first-page cleanup depend on the type.
        mTraceType = this.getIntent().getExtras().getInt(KEY_TRACE_TYPE);
        mAdapter = new TraceEntityAdapter(mContext, mTraceEntities);
        mListView.setAdapter(mAdapter);
        // Stays off until updateList finds enough entries.
        mListView.setPullLoadEnable(false);
        mListView.setEmptyView(mViewEmpty);
        // Initial fetch as a first page, so a successful response replaces the stored entries of
        // this type.
        getHistory(false);

        if (mTraceType == 1) {
            mTitleText.setText(getString(R.string.str_trace_history_title, "跑步"));
        } else {
            mTitleText.setText(getString(R.string.str_trace_history_title, "走路"));
        }

        mListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                final List<TraceEntity> list = mDataManager.getNUploadEntity(mTraceType);

                // With nothing pending, no upload's onFinish would ever stop the refresh
                // indicator, so it is stopped here after 500 ms.
                if (list.isEmpty()) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mListView.stopRefresh();
                        }
                    }, 500);
                }

                // counts[0] counts the finished uploads, so the last upload to finish ends the
                // refresh indicator.
                final int[] counts = new int[]{0, list.size()};
                // Each pending entity is tagged with the current user id and uploaded together
                // with the cached trace file at its trace number's path.
                for (final TraceEntity bean : list) {
                    final TraceEntity[] temp = new TraceEntity[]{bean};
                    bean.userId = userId;
                    final String filePath = FileUtils.getCacheFilePath(temp[0].traceNo);
                    mFetcher.uploadTrace(bean, filePath, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject response) {
                            BaseResult baseResult = GsonUtil.toObject(response.toString(),
                                    BaseResult.class);
                            // Marking the entity uploaded in the store means a later delete from
                            // the detail screen goes through the server.
                            if (baseResult.status == Constant.HTTP_RESULT_OK) {
                                temp[0].isUpload = 1;
                                mDataManager.updateTraceUpload(temp[0]);
                                updateList();
                            }
                        }

                        @Override
                        public void onFinish() {

                            // onFinish fires after success and failure alike. With 3 pending
                            // uploads, the count goes 1, 2, 3, and only the third stops the
                            // indicator.
                            if (++counts[0] == counts[1]) {
                                mListView.stopRefresh();
                            }
                        }
                    });

                }
            }

            @Override
            public void onLoadMore() {
                // Fetches from lastDate without clearing, so new entries are added to those
                // already stored.
                getHistory(true);
            }
        });

        // Labels the handle with the entry under its middle, then scrolls to the same fraction of
        // the list. With 40 entries and ratio 0.5, it scrolls to position 20.
        mFastScrollView.setFastScrollListener(new FastScrollView.FastScrollListener() {
            @Override
            public void onScroll(float ratio) {

                int y = mFastScrollView.getMiddleY();
                // List positions here run one ahead of mTraceEntities indexes, hence the minus
                // one. A miss (INVALID_POSITION, -1) becomes -2 and is clamped to 0 below.
                int position = mListView.pointToPosition(0, y) - 1;
                if (position < 0) {
                    position = 0;
                }
                if (position > mTraceEntities.size() - 1) {
                    position = mTraceEntities.size() - 1;
                }
                TraceEntity bean = mTraceEntities.get(position);
                mFastScrollView.setText(bean.startTime);

                int targetposition = (int) (mTraceEntities.size() * ratio);
                mListView.smoothScrollToPosition(targetposition);

            }
        });

        // The height is known only after layout, so it is read in a runnable posted to the list.
        mListView.post(new Runnable() {

            @Override
            public void run() {

                mListHeight = mListView.getHeight();

            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Once scrolling stops, the handle is told to hide with 3000 passed to hide().
                if (scrollState == SCROLL_STATE_IDLE) {

                    mFastScrollView.hide(3000);
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (mFastScrollView.isScrolling()) {
                    // 正常快速滑动时滚动到底的时候会再次回调onScroll方法，并且此时mListView.getHeight()的高度仍然等于listview完整的高度，
                    // 故会使移动比例不正确。

                } else {
                    // Fallback for an onScroll that arrives before the posted height read has run.
                    if (mListHeight <= 0) {
                        mListHeight = mListView.getHeight();
                    }
                    // Scroll fraction from the offset over the scrollable range. With 3000 px of
                    // content, a 1000 px list and scrollY 500, the ratio is 500 / 2000 = 0.25.
                    float ratio = (1.0f * getScrollY())
                            / (mListContentHeight - mListHeight);

                    int y = mFastScrollView.getMiddleY();
                    int position = mListView.pointToPosition(0, y) - 1;

                    if (position > mTraceEntities.size() - 1) {
                        position = mTraceEntities.size() - 1;
                    }
                    if (position < 0) {
                        position = 0;
                    }
                    if (!mTraceEntities.isEmpty()) {
                        TraceEntity bean = mTraceEntities.get(position);
                        mFastScrollView.setText(bean.startTime);
                        // The handle shows only while the list is scrolled off the top and its end
                        // is not yet visible; otherwise it is hidden at once.
                        if (firstVisibleItem + visibleItemCount < totalItemCount
                                && firstVisibleItem != 0) {

                            mFastScrollView.show();
                        } else {

                            mFastScrollView.hide(0);
                        }
                        mFastScrollView.setPosition(ratio);
                    }
                }
            }

        });
    }


    /**
     * Estimates the pixel offset of the list. For the first two positions it is the negated top of
     * the first child. Past them, it adds the adapter's height value for index
     * firstVisiblePosition - 2. For example, at position 5 with top -30 and getHeight(3) returning
     * 400, the result is 430.
     */
    public int getScrollY() {
        int scrollY = 0;
        View c = mListView.getChildAt(0);
        if (c != null) {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            int top = c.getTop();
            if (firstVisiblePosition <= 1) {
                scrollY = -top;
            } else {
                scrollY = -top
                        + mAdapter.getHeight(firstVisiblePosition - 2);

            }
        }
        return scrollY;
    }

    /**
     * Requests entries of this type from lastDate. The load-more indicator is stopped in onFinish
     * whatever the outcome.
     */
    private void getHistory(final boolean isLoadMore) {
        mFetcher.fetchTrace(userId, lastDate, mTraceType, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                BaseResult baseResult = GsonUtil.toObject(response.toString(), BaseResult.class);
                if (baseResult.status == Constant.HTTP_RESULT_OK) {
                    try {
                        JSONArray dataArray = response.getJSONArray("data");
                        String dataStr = dataArray.toString();
                        if (!isLoadMore) {
                            // The clear runs on the UI thread before the task starts, so a first
                            // page leaves the store holding only what the server returned.
                            mDataManager.cleanTraceEntity(mTraceType);
                        }
                        // Each call replaces mUpdateTask, so onDestroy cancels only the latest
                        // task.
                        mUpdateTask = new UpdateTraceEntityTask(dataStr);
                        mUpdateTask.execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mListView.stopLoadMore();
            }

        });
    }

    /**
     * Converts the JSON array to entities and writes them to the store off the UI thread, then
     * reloads the list on the UI thread in onPostExecute.
     */
    private class UpdateTraceEntityTask extends AsyncTask<Void, Integer, Void> {
        private String entitiesStr;

        public UpdateTraceEntityTask(String entitiesStr) {
            this.entitiesStr = entitiesStr;
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<TraceEntity> entites = new ArrayList<TraceEntity>();
            entites.addAll(GsonUtil.convertToEntity(entitiesStr));
            mDataManager.addOrUpdateTraces(entites);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            updateList();
            super.onPostExecute(result);
        }
    }

    /**
     * Rebuilds the list from the store. With 25 entries load-more is enabled; with 12 it is not.
     * An empty result leaves lastDate unchanged.
     */
    private void updateList() {
        mTraceEntities.clear();
        mTraceEntities.addAll(mDataManager.getTraceHistory(mTraceType));
        mAdapter.notifyDataSetChanged();
        if (!mTraceEntities.isEmpty()) {
            lastDate = TimeFormatHelper.getYMD(mTraceEntities.get(
                    mTraceEntities.size() - 1).startTime);
        }
        mListView.setPullLoadEnable(mTraceEntities.size() >= mLoadMoreSize);
        // Measured after the adapter is notified, so the scroll ratio uses the new content.
        mListContentHeight = ListViewUtil.getListHeight(mListView);
    }

    /**
     * Reloads from the store on every return, so changes made while away, such as a deletion on
     * the detail screen, show up. lastDate is not moved here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mTraceEntities.clear();
        mTraceEntities.addAll(mDataManager.getTraceHistory(mTraceType));
        mListView.setPullLoadEnable(mTraceEntities.size() >= mLoadMoreSize);
        mAdapter.notifyDataSetChanged();
        mListContentHeight = ListViewUtil.getListHeight(mListView);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public static void startActivity(Context context, int traceType) {
        Intent i = new Intent(context, TraceHistoryActivity.class);
        Bundle params = new Bundle();
        params.putInt(KEY_TRACE_TYPE, traceType);
        i.putExtras(params);
        context.startActivity(i);

    }

    @OnClick(R.id.btn_back)
    private void back(View view) {
        finish();
    }

    /**
     * cancel(true) interrupts doInBackground if it is running, and a cancelled AsyncTask skips
     * onPostExecute, so updateList does not run after the screen is destroyed.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (mUpdateTask != null) {

            if (!(mUpdateTask.isCancelled())) {
                try {
                    mUpdateTask.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
