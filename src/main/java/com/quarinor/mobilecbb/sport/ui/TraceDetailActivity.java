/*
 * Shows one recorded trace on a three-page pager (map, info, stage) and lets the user delete or
 * share it. onCreate reads the trace number and type from the launching intent and records them
 * under the app-wide current-trace keys. It then builds the pager and fetches the user id that the
 * delete request sends. Deletion asks for confirmation first. A trace that was never uploaded is
 * removed only locally; an uploaded one is removed on the server first, and the local removal and
 * statistics update follow only when the server reports success. Share presses are throttled and
 * passed to the pager adapter for the page currently shown.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovel.phiaccount.ExternalInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.model.BaseResult;
import com.quarinor.mobilecbb.sport.net.DataFetcher;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.orm.model.TraceStatistics;
import com.quarinor.mobilecbb.sport.tools.FileUtils;
import com.quarinor.mobilecbb.sport.tools.GsonUtil;
import com.quarinor.mobilecbb.sport.tools.SPUtils;
import com.quarinor.mobilecbb.sport.ui.adapter.TraceDetailPagerAdapter;
import com.quarinor.mobilecbb.sport.view.HackyViewPager;
import com.quarinor.mobilecbb.sport.view.dialog.IDialogHandle;
import com.quarinor.mobilecbb.sport.view.dialog.LoadingDialog;
import com.quarinor.mobilecbb.sport.view.dialog.MessageDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ContentView;
import com.viewinject.annotation.ViewInject;
import com.viewinject.annotation.event.OnClick;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跑步详细界面
 */
@ContentView(R.layout.activity_trace_detail)
public class TraceDetailActivity extends FragmentActivity {
    public static final String KEY_TRACE_NO = "trace_no";
    /**
     * Extra key for the int that onCreate reads into mTraceType and that startActivity fills from
     * its traceId argument. Its string value differs from the constant's name, so senders must use
     * the constant, not a literal.
     */
    public static final String KEY_TRACE_TYPE = "trace_id";
    @ViewInject(R.id.pager_trace_detail)
    private HackyViewPager mTraceDetailPager;
    @ViewInject(R.id.text_tab_map)
    private TextView mMapTab;
    @ViewInject(R.id.text_tab_info)
    private TextView mInfoTab;
    @ViewInject(R.id.text_tab_stage)
    private TextView mStageTab;
    /**
     * Null when the activity starts without extras; it feeds the pager adapter, the entity lookup,
     * the server delete and the cache file path.
     */
    private String mTraceNo;
    /**
     * Only chooses the success toast text: 1 gives the run wording, any other value the walk
     * wording.
     */
    private int mTraceType;
    /**
     * Shared by the tab handler, the page listener and share; it indexes both mTabs and the pager
     * page, so it stays in 0..2.
     */
    private int mCurrentIndex;
    private TextView[] mTabs;
    private TraceDetailPagerAdapter mPagerAdapter;
    private LoadingDialog mProgressDialog;
    private TraceDataManager mDataManager;
    private Context mContext;
    private MessageDialog mDeleteDialog;
    /**
     * Set at the end of onCreate and sent with the server delete request.
     */
    private String userId;
    /**
     * Starts at creation time, so share presses within the first 4 seconds after the screen opens
     * are ignored.
     */
    private long mLastShareClick = System.currentTimeMillis();

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is added, so this runs ahead of the
        // injection step that applies the @ContentView layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before initView, which uses the injected pager and tab views.
        ViewUtils.inject(this);
        mContext = this;
        mDataManager = TraceDataManager.getInstance(mContext);

        // setStatusBarColor exists only from API 21. The translucent flags are cleared, and
        // DRAWS_SYSTEM_BAR_BACKGROUNDS is added, so that the white color actually shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            mTraceNo = bundle.getString(KEY_TRACE_NO);
            // getInt returns 0 when the key is absent, which gives the walk wording after a
            // delete.
            mTraceType = bundle.getInt(KEY_TRACE_TYPE);
            SPUtils.put(this.getApplicationContext(), Constant.KEY_CURRENT_TRACE_NO, mTraceNo);
            SPUtils.put(this.getApplicationContext(), Constant.KEY_CURRENT_TRACE_TYPE, mTraceType);
        }

        // Must come after the extras are read, because the pager adapter is built with mTraceNo.
        initView();

        // The id is needed only once a delete is confirmed, so fetching it after the views are
        // built is enough.
        ExternalInterface externalInterface = new ExternalInterface(mContext);
        userId = externalInterface.getQuarinorId();
    }

    private void initView() {

        mPagerAdapter = new TraceDetailPagerAdapter(getSupportFragmentManager(), mTraceNo);
        mTraceDetailPager.setAdapter(mPagerAdapter);
        mTraceDetailPager.setLocked(true);
        // A limit of 3 is more than the two neighbours a three-page pager can have, so all three
        // page fragments stay alive while the user switches tabs.
        mTraceDetailPager.setOffscreenPageLimit(3);
        mTabs = new TextView[]{mMapTab, mInfoTab, mStageTab};

        // Keeps the tab colors in step when the page changes by some means other than changeTab.
        mTraceDetailPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // changeTab sets mCurrentIndex before calling setCurrentItem, so for tab clicks
                // this comparison is equal and nothing is recolored twice.
                if (mCurrentIndex != position) {
                    mTabs[mCurrentIndex].setTextColor(getResources().getColor(R.color.black_color));
                    mTabs[position].setTextColor(
                            getResources().getColor(R.color.green_color));
                    mCurrentIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Clicking tab 0 programmatically runs changeTab, which highlights the map tab and selects
        // page 0 when the screen opens.
        mTabs[mCurrentIndex].performClick();
    }

    @OnClick(R.id.btn_back)
    private void goBack(View view) {
        finish();

    }

    @OnClick(R.id.btn_delete)
    private void doDelete(View view) {
        // The confirmation dialog is built once and reused on later presses. Its positive button
        // starts deleteTrace; the negative button does nothing beyond closing.
        if (mDeleteDialog == null) {
            String message = getString(R.string.str_dialog_ask_delete);
            String positive = getString(R.string.str_dialog_sure);
            String negative = getString(R.string.str_dialog_cancel);
            mDeleteDialog = new MessageDialog(message, positive, negative, new IDialogHandle() {
                @Override
                public void onPositive() {
                    deleteTrace();
                }

                @Override
                public void onNegative() {

                }
            });
        }
        mDeleteDialog.show(getFragmentManager(), "deleteDialog");
    }

    /**
     * Shows a progress dialog, then picks the local-only or server path from the entity's upload
     * flag.
     */
    private void deleteTrace() {
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog(
                    getResources().getString(R.string.str_trace_deleteing));
        }
        mProgressDialog.show(getSupportFragmentManager(), "deleteProgressDialog");

        TraceEntity traceEntity = mDataManager.getTraceEntity(mTraceNo);
        // isUpload is 0 until an upload succeeds (the history screen sets it to 1), so a 0 entity
        // exists only on the device and needs no server call.
        if (traceEntity.isUpload == 0) {
            deleteLocal();
            mProgressDialog.dismiss();
            finish();
        } else {
            // The server delete is keyed by user id, trace number and the entity's type. Local
            // data stays untouched unless the response status is OK.
            DataFetcher mFetcher = DataFetcher.getInstance();
            mFetcher.deleteTrace(userId, mTraceNo, traceEntity.type,
                    new JsonHttpResponseHandler() {

                        // 1: deleted on the server, 2: failed
                        int resultStatus = 2;

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                JSONObject response) {

                            BaseResult baseResult = GsonUtil.toObject(
                                    response.toString(), BaseResult.class);
                            // Any other status leaves resultStatus at 2, so onFinish shows the
                            // failure toast instead.
                            if (baseResult.status == Constant.HTTP_RESULT_OK) {
                                resultStatus = 1;

                                // The trace is removed locally before the statistics are parsed,
                                // so a response without a "data" object still completes the
                                // deletion.
                                deleteLocal();

                                try {
                                    // The response's "data" object carries refreshed totals, which
                                    // are stored as TraceStatistics. A JSONException is only
                                    // logged.
                                    JSONObject statisObj = response.getJSONObject("data");
                                    TraceStatistics statis = GsonUtil
                                            .toObject(statisObj.toString(),
                                                    TraceStatistics.class);
                                    mDataManager.addOrUpdStatistics(statis);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                String msg;
                                if (mTraceType == 1) {
                                    msg = getResources().getString(R.string.str_toast_del_run_success);
                                } else {
                                    msg = getResources().getString(R.string.str_toast_del_walk_success);
                                }
                                Toast.makeText(mContext,
                                        msg,
                                        Toast.LENGTH_SHORT).show();
                                // Finishing here makes isFinishing() true, so the delayed check in
                                // onFinish skips the failure toast and the second dismiss.
                                mProgressDialog.dismiss();
                                finish();
                            }
                            super.onSuccess(statusCode, headers, response);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, JSONObject errorResponse) {
                            // A failed request adds nothing here: resultStatus stays 2 and
                            // onFinish reports the failure.
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                        }

                        // Runs after both success and failure. A worker thread waits 500 ms, then,
                        // if the screen is still open, returns to the UI thread to report failure
                        // and close the progress dialog.
                        @Override
                        public void onFinish() {
                            super.onFinish();

                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500);
                                        if (!isFinishing()) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Status 2 covers both a failed HTTP call and an OK
                                                    // call whose body status was not HTTP_RESULT_OK.
                                                    if (resultStatus == 2) {
                                                        if (mContext == null) {
                                                            return;
                                                        }
                                                        Toast.makeText(
                                                                mContext,
                                                                getResources()
                                                                        .getString(
                                                                                R.string.str_delete_fail),
                                                                Toast.LENGTH_SHORT).show();

                                                    }
                                                    // The progress dialog is dismissed on failure too,
                                                    // so the user stays on the screen and can try again.
                                                    mProgressDialog.dismiss();
                                                }
                                            });
                                        }

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    }
            );
        }
    }

    /**
     * Forwards the share to the adapter for the page shown, at most once per 4 seconds.
     */
    @OnClick(R.id.btn_share)
    private void share(View view) {
        long current = System.currentTimeMillis();
        // Only accepted presses move the timestamp. For example, with mLastShareClick at 10000, a
        // press at 12000 (2000 ms) is ignored and one at 14500 (4500 ms) goes through.
        if (current - mLastShareClick > 4000) {
            mLastShareClick = current;

            System.out.println("trace detail share " + (current - mLastShareClick));
            mPagerAdapter.share(mCurrentIndex);
        }
    }

    /**
     * Resets the old tab's color, maps the clicked view to index 0..2, highlights it and moves the
     * pager there.
     */
    @OnClick({R.id.text_tab_map, R.id.text_tab_info, R.id.text_tab_stage})
    private void changeTab(View view) {
        mTabs[mCurrentIndex].setTextColor(getResources().getColor(R.color.black_color));
        switch (view.getId()) {

            case R.id.text_tab_map:
                mCurrentIndex = 0;
                break;
            case R.id.text_tab_info:
                mCurrentIndex = 1;
                break;
            case R.id.text_tab_stage:
                mCurrentIndex = 2;
                break;
            // An unknown id keeps the current index, so the same tab is simply re-highlighted.
            default:
                break;
        }
        mTabs[mCurrentIndex].setTextColor(getResources().getColor(R.color.green));
        mTraceDetailPager.setCurrentItem(mCurrentIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent's onResume and onPause calls are paired per activity to time the
        // screen session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Puts the trace number and the traceId argument under the two extra keys; onCreate reads the
     * latter as the trace type.
     */
    public static void startActivity(Context context, String traceNo, int traceId) {
        Intent i = new Intent(context, TraceDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TRACE_NO, traceNo);
        bundle.putInt(KEY_TRACE_TYPE, traceId);
        i.putExtras(bundle);
        context.startActivity(i);

    }

    /**
     * Removes the stored entity and the cached trace file at the path derived from the trace
     * number, the same path the history screen uploads from.
     */
    private void deleteLocal() {
        mDataManager.delTrace(mTraceNo);
        String path = FileUtils.getCacheFilePath(mTraceNo);
        FileUtils.deleteFile(path);
    }
}
