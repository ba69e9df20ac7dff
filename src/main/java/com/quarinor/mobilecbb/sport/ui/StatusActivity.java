/*
 * Shows step, distance and calorie statistics for a week, month or year by embedding a chart
 * activity inside this screen's container through LocalActivityManager. A tab change, or a
 * broadcast carrying an optional "time" extra, calls switchActivity. That method rebuilds the list
 * of per-day or per-month totals read through AccessData, packs it into a Bundle and starts the
 * embedded activity with it. The broadcast path reuses switchActivityId, so a refresh keeps the
 * period last shown. The static mInstance points at the live instance until that instance is
 * destroyed.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.net.ChartStatisticsData;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class StatusActivity extends ActivityGroup implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    public static final String TAG = "Sport:StatusActivity";

    public static final int WEEK_FLAG = 0;
    /**
     * Values run 0, 1, 2; they are passed as the "type" extra and pick the aggregation branch in
     * ChangeToChartStatistics.
     */
    public static final int MONTH_FLAG = WEEK_FLAG + 1;
    public static final int YEAR_FLAG = MONTH_FLAG + 1;
    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to this instance, so
     * tearing down an older instance does not null out a newer one.
     */
    public static StatusActivity mInstance = null;
    private ImageView mBackBtn;
    private LocalActivityManager mLocalActivityManager;
    private LinearLayout mContainer;
    /**
     * Records the period last built, so a broadcast rebuilds that same period for the date it
     * carries.
     */
    public int switchActivityId;
    private int mCurrentPage = WEEK_FLAG;
    private RadioGroup tabGroup;
    private AccessData mData;
    // 全屏进度圈
    private Dialog mDialog;
    private TextView dialogText;
    /**
     * While false, back presses only show a toast; fullScreenProcessDialogDismiss sets it back to
     * true.
     */
    private boolean mCanGoBack = true; // 初始为true，表示可以返回
    private String UserId;
    public final static String UPDATE_STATUS_ACTION = "com.quarinor.mobilecbb.sport.Status";

    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Other actions are ignored; a missing "time" extra arrives as null, which
            // ChangeToChartStatistics replaces with today's date.
            if (UPDATE_STATUS_ACTION.equals(action)) {
                String time = intent.getStringExtra("time");
                switchActivity(switchActivityId, time);
            }
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.status);
        mInstance = this;
        mData = new AccessData(this);

        // 5.0及以上手机设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The layout flags let content extend under the status bar;
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets setStatusBarColor take effect.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Update the app bar color
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }

        // Must be assigned before initViews, because initViews calls switchActivity, which starts
        // the embedded activity through this manager.
        mLocalActivityManager = getLocalActivityManager();
        initViews();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_STATUS_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mReceiver, filter);
    }

    public void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(this);
        mContainer = (LinearLayout) findViewById(R.id.container);
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        // The week chart is built directly here rather than through a radio check event, so the
        // first page appears even if no tab fires onCheckedChanged.
        switchActivity(WEEK_FLAG, null);
        mCurrentPage = WEEK_FLAG;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause called in pairs.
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
        unregisterReceiver(mReceiver);
        if (mInstance == this) {
            mInstance = null;
        }
    }

    private void switchActivity(int id, String time) {
        List<ChartStatisticsData> chartstatisticsInfo = new ArrayList<ChartStatisticsData>();
        // Clears the previous chart's view first, so the container holds only the newly started
        // one.
        mContainer.removeAllViews();
        switchActivityId = id;
        String id2 = null;
        Intent intent = null;
        // Every period uses the same embedded activity id and class; only the "type" extra and the
        // data bundle differ.
        id2 = AnotherBarActivity.class.getName();
        intent = new Intent(this, AnotherBarActivity.class);
        intent.putExtra("type", id);

        chartstatisticsInfo = ChangeToChartStatistics(id, time);
        intent.putExtras(ListToBundle(chartstatisticsInfo));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window subWindow = mLocalActivityManager.startActivity(id2, intent);
        mContainer.addView(subWindow.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mContainer.invalidate();
        mContainer.requestLayout();

    }

    /**
     * Builds one entry per chart slot. Week gives 7 daily entries starting from getWeek(time, 1).
     * Month gives getDateNumOfMonth(time) daily entries from day 01. Year gives 12 monthly
     * entries. Dates are expected in "yyyy-MM-dd" form.
     */
    private List<ChartStatisticsData> ChangeToChartStatistics(int id, String mTime) {
        List<ChartStatisticsData> chartstatisticsInfo = new ArrayList<ChartStatisticsData>();

        ChartStatisticsData listdata = new ChartStatisticsData();
        List<CalorieInfoValue> list;
        int mun = 0;
        String time;

        if (mTime == null) {
            time = mData.getdata("yyyy-MM-dd");
        } else {
            time = mTime;
        }

        String beforday;

        if (id == MONTH_FLAG) {
            mun = mData.getDateNumOfMonth(time);
            // The first 8 characters keep "yyyy-MM-", so appending "01" moves to the first day of
            // that month.
            beforday = time.substring(0, 8);
            time = beforday + "01";
        } else if (id == YEAR_FLAG) {
            // The first 5 characters keep "yyyy-", so time becomes "yyyy-01", a year-month key for
            // January that is stepped with getNextMonth.
            beforday = time.substring(0, 5);
            time = beforday + "01";
        } else {
            mun = 7;
            time = mData.getWeek(time, 1);
        }

        if (id == YEAR_FLAG) {
            for (int i = 0; i < 12; i++) {
                // 得到一个月的数据
                listdata = new ChartStatisticsData();
                list = mData.getCalorieInfoValue(time);
                int steps = 0;
                double distance = 0;
                double calorie = 0;
                // Sums every record returned for the month; create_at is overwritten on each pass,
                // so it ends as the last record's time.
                if (list != null && !list.isEmpty() && list.size() != 0) {
                    for (int j = 0; j < list.size(); j++) {
                        listdata.setCreate_at(list.get(j).getCreateTime());
                        steps += list.get(j).getFrequency();
                        // Records flagged with getToServerBackup() == 1 contribute
                        // getDistance/getCalorie; all others contribute their daily
                        // getDayDistance/getDayCalorie values.
                        if (list.get(j).getToServerBackup() == 1) {
                            distance += list.get(j).getDistance();
                            calorie += list.get(j).getCalorie();
                        } else {
                            distance += list.get(j).getDayDistance();
                            calorie += list.get(j).getDayCalorie();
                        }
                    }
                } else {
                    listdata.setCreate_at(time);
                }
                // Negative monthly sums are clamped to zero before being stored; the daily branch
                // applies no such clamp.
                if (calorie < 0) {
                    calorie = 0;
                }
                if (distance < 0) {
                    distance = 0;
                }
                listdata.setSteps(steps);
                listdata.setDistance(distance);
                listdata.setCalorie(calorie);
                chartstatisticsInfo.add(listdata);
                time = mData.getNextMonth(time, 1);
            }
        } else {
            for (int i = 0; i < mun; i++) {
                list = mData.getCalorieInfoValue(time);
                listdata = new ChartStatisticsData();
                int steps = 0;
                double distance = 0;
                double calorie = 0;
                // A day with no records still adds an entry, with zero values and the queried
                // date, so the chart keeps one slot per day.
                if (list == null || list.isEmpty() || list.size() == 0) {
                    listdata.setCreate_at(time);
                } else {
                    // Only the first record of the day is used; any further records for that date
                    // are ignored.
                    listdata.setCreate_at(list.get(0).getCreateTime());
                    steps = list.get(0).getFrequency();
                    distance = list.get(0).getDayDistance();
                    calorie = list.get(0).getDayCalorie();
                }
                listdata.setSteps(steps);
                listdata.setDistance(distance);
                listdata.setCalorie(calorie);
                chartstatisticsInfo.add(listdata);
                // Advances one day per iteration, so the loop covers mun consecutive days starting
                // from the computed start.
                time = mData.getNextDay(time, 1);
            }
        }
        return chartstatisticsInfo;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.week_btn:
                switchActivity(WEEK_FLAG, null);
                mCurrentPage = WEEK_FLAG;
                break;
            case R.id.month_btn:
                switchActivity(MONTH_FLAG, null);
                mCurrentPage = MONTH_FLAG;
                break;
            case R.id.year_btn:
                switchActivity(YEAR_FLAG, null);
                mCurrentPage = YEAR_FLAG;
                break;
        }
    }

    /**
     * Wraps the whole entry list as the single element of a parcelable ArrayList under key "list",
     * so the receiving activity reads the entries from element 0.
     */
    private Bundle ListToBundle(List<?> list) {
        Bundle bundle = new Bundle();
        @SuppressWarnings({
                "unchecked", "rawtypes"
        })
        ArrayList bundlelist = new ArrayList();
        bundlelist.add(list);
        bundle.putParcelableArrayList("list", bundlelist);
        return bundle;
    }

    @Override
    public void onBackPressed() {
        // 判断是否能返回，可以则默认处理，否则提示，不可以
        if (mCanGoBack) {
            super.onBackPressed();
        } else {
            // Shown instead of leaving the screen while mCanGoBack is false.
            Toast.makeText(this,
                    getString(R.string.backup_cancel_hint),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // 全屏进度圈
    public void fullScreenProcessDialog() {

        // Builds and configures the dialog without showing it; this must run before
        // fullScreenProcessDialogDismiss, or mDialog is still null there.
        View view = getLayoutInflater().inflate(R.layout.app_del_dialog, null);
        dialogText = (TextView) view.findViewById(R.id.del_dialog_textview);
        dialogText.setText(R.string.cleaning_cache_message);
        dialogText.setTextColor(getResources().getColor(
                R.color.white));

        mDialog = new Dialog(this,
                R.style.FullScreenProcessDialog);
        // Non-cancelable, so the back key and outside touches cannot close it; only
        // fullScreenProcessDialogDismiss does.
        mDialog.setCancelable(false);
        mDialog.setContentView(view);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

    }

    // 取消圈圈dialog
    public void fullScreenProcessDialogDismiss() {
        // Dismissing also restores normal back navigation.
        mDialog.dismiss();
        mCanGoBack = true;
    }

}
