/*
 * Shows the per-stage splits of one trace in a list, with average and fastest pace above it.
 * onCreate loads the trace record by the "trace_no" argument. The first onCreateView inflates and
 * injects the views, then loads the stages from TraceDataManager into a new TraceStageAdapter.
 * When the page becomes visible again and no stages were found, the load is repeated. onShare
 * renders the root layout to a bitmap for a share task.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceDetail;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.share.TraceInfoShareTask;
import com.quarinor.mobilecbb.sport.tools.BitmapUtils;
import com.quarinor.mobilecbb.sport.tools.TraceUtils;
import com.quarinor.mobilecbb.sport.ui.adapter.TraceStageAdapter;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ViewInject;

import java.util.List;

public class TraceStageFragment extends ShareableFragment {

    @ViewInject(R.id.list_stage)
    private ListView mListView;

    @ViewInject(R.id.text_avg_dating)
    private TextView mAvgDatingText;

    @ViewInject(R.id.text_fast_dating)
    private TextView mFastDatingText;
    private TraceStageAdapter mAdapter;

    private TraceDataManager mTraceManager;

    private List<TraceDetail> mStages;

    private TraceEntity mTraceEntity;

    private View mView;

    private String mNickName;

    @ViewInject(R.id.layout_root)
    private LinearLayout mRootContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTraceManager = TraceDataManager.getInstance(getActivity()
                .getApplicationContext());
        Bundle b = getArguments();
        // getArguments() must contain "trace_no"; the matching record supplies the paces and the
        // trace number used for the stage query.
        String traceTime = b.getString("trace_no");
        mTraceEntity = mTraceManager.getTraceEntity(traceTime);
        PersonManager.getInstance(getActivity());
        PersonInfo personInfo = PersonManager.getPersonInfo();
        mNickName = personInfo.getName();
        // Falls back to the app name when the stored name is empty or is the literal text "null".
        if (TextUtils.isEmpty(mNickName) || TextUtils.equals("null", mNickName)) {
            mNickName = getResources().getString(R.string.app_name);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mView is built once and reused, so the adapter is not rebuilt on each view creation.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_trace_stage, container,
                    false);
            ViewUtils.inject(this, mView);
            // Set before initData, so setUserVisibleHint can retry only after the views exist and
            // mStages has been assigned.
            isInit = true;
            initData();
        }
        return mView;
    }

    private boolean isInit;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isInit) {
            // Retries the load only when the last query returned no stages; each retry creates a
            // fresh adapter.
            if (mStages.isEmpty()) {
                initData();
            }
        }
    }

    /**
     * 初始化分段数据
     */
    private void initData() {
        getStages();
        mAdapter = new TraceStageAdapter(getActivity(), mStages);
        mListView.setAdapter(mAdapter);
        // Fastest pace uses the single-value overload, and average pace comes from total distance
        // and time.
        String fast = TraceUtils.formatDating(mTraceEntity.fastDating, true);
        String avg = TraceUtils.formatDating(mTraceEntity.distance,
                mTraceEntity.consuming, true);
        mAvgDatingText.setText(avg);
        mFastDatingText.setText(fast);
    }

    /**
     * 获取分段数据
     */
    private void getStages() {
        // Queries by the record's own traceNo rather than the raw argument.
        mStages = mTraceManager.getStages(mTraceEntity.traceNo);
    }

    @Override
    public void onDestroyView() {
        // Detaching the retained mView from its old parent lets onCreateView add it to a new
        // container.
        super.onDestroyView();
        ((ViewGroup) mView.getParent()).removeView(mView);
    }

    @Override
    public void onShare() {
        super.onShare();
        // Captures the whole root layout. The false flag to TraceInfoShareTask differs from the
        // info page, which passes true.
        Bitmap centerBmp = BitmapUtils.loadBitmapFromView(mRootContainer, false);
        new TraceInfoShareTask(getActivity(), centerBmp, false).execute();
    }
}
