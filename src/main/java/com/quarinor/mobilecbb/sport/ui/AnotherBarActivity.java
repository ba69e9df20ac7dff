/*
 * Shows one week, month or year of step records as a bar chart, with totals for steps, distance
 * and calories above it. onCreate reads the period kind ("type") and the records ("list") from the
 * intent extras. It computes the totals and header label, then either shows the empty view or has
 * showBarChart and setSteps build the bars. Swipes, or a REFRESH_CHART_MOVE_ACTION broadcast, call
 * setLeftMove or setRightMove. These derive a new target date in mSetTime and either broadcast it
 * under the Status action or fetch that period from the server first. A REFRESH_CHART_DOWN_ACTION
 * broadcast with an index shows that record's values for two seconds, then runnable restores the
 * period label.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbMathUtil;
import com.dranovel.phiaccount.ExternalInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.net.ChartStatisticsData;
import com.quarinor.mobilecbb.sport.net.GetHistoryData;
import com.quarinor.mobilecbb.sport.net.HttpUtil;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoServerDownYearValue;
import com.quarinor.mobilecbb.sport.share.TraceInfoShareTask;
import com.quarinor.mobilecbb.sport.tools.BitmapUtils;
import com.quarinor.mobilecbb.sport.view.DemoBase;
import com.quarinor.mobilecbb.sport.view.charting.charts.BarChart;
import com.quarinor.mobilecbb.sport.view.charting.components.XAxis;
import com.quarinor.mobilecbb.sport.view.charting.components.YAxis;
import com.quarinor.mobilecbb.sport.view.charting.data.BarData;
import com.quarinor.mobilecbb.sport.view.charting.data.BarDataSet;
import com.quarinor.mobilecbb.sport.view.charting.data.BarEntry;
import com.quarinor.mobilecbb.sport.view.charting.utils.ColorTemplate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AnotherBarActivity extends DemoBase {

    public static final String TAG = "Sport:AnotherBarActivity";
    private PersonManager mManager;
    private BarChart mChart;
    /**
     * Today as yyyy-MM-dd; it is the right-hand limit for navigation and marks the "today" bar in
     * week mode.
     */
    private String mTime;
    private TextView mStatusStepsText, mStatusStepsNum, mStatusMileageText,
            mStatusMileageNum, mStatusConsumeText, mStatusConsumeNum,
            mChartTime;
    private LinearLayout mChartText, mShareBtn;
    private TextView mChartStep;
    private TextView mChartCalorie;
    private TextView mChartDistance;
    /**
     * Stays true unless at least one record has a nonzero step count, so a period of all-zero days
     * shows the empty view.
     */
    private boolean is_empty = true;
    private LinearLayout mIsempty;
    private RelativeLayout mAnother;

    /**
     * Number of records; the loops and index bounds use this rather than the list size, so the two
     * must agree.
     */
    private int mListSize = 0;
    /**
     * Starts as the first record's create_at and is replaced by the target date computed in the
     * move methods; getMonthData sends and broadcasts this value.
     */
    String mSetTime = null;
    private AccessData mData;
    /**
     * 0 is a week, 1 is a month and 2 is a year, going by the labels chosen for each value in
     * onCreate.
     */
    int type = 0;
    /**
     * Records in display order; bar i and label i both come from element i.
     */
    List<ChartStatisticsData> chartstatisticsInfo = new ArrayList<ChartStatisticsData>();
    private GestureDetector mDetector;
    /**
     * Zero means any fling with nonzero horizontal speed passes the velocity test; distance is the
     * real filter.
     */
    public static final int FLING_MIN_VELOCITY = 0;
    /**
     * Overwritten in onCreate with an eighth of the screen width; for example, 1080 px gives 135
     * px.
     */
    private int mFlingMinDistance = 200;
    /**
     * Starts at creation time, so a share tap within three seconds of opening is ignored as well.
     */
    private long mLastShareClick = System.currentTimeMillis();
    Handler handler = new Handler();
    /**
     * Monday first; week label j uses weekStringId[j], so a week list is read as starting on
     * Monday with no more than seven records.
     */
    private int[] weekStringId = {R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday,
            R.string.saturday, R.string.sunday};

    public static final String REFRESH_CHART_DOWN_ACTION = "com.quarinor.mobilecbb.sport.Refresh_chart_down";
    public static final String REFRESH_CHART_MOVE_ACTION = "com.quarinor.mobilecbb.sport.Refresh_chart_move";

    /**
     * 获取用户id
     */
    String UserId;

    /**
     * Its first-record time is the left-hand limit for navigation.
     */
    PersonInfo personInfo;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only acts while this screen
     * exists.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (REFRESH_CHART_DOWN_ACTION.equals(action)) {
                int index = intent.getIntExtra("index", 0);
                // Out-of-range indexes are dropped silently instead of throwing.
                if (index < 0 || index >= chartstatisticsInfo.size()) {
                    return;
                }
                mChartStep.setText(getString(R.string.notification_step,
                        AccessData.formatNumber(chartstatisticsInfo.get(index).getSteps() + "")));
                // The cast truncates, so 123.9 calories shows as 123.
                mChartCalorie.setText(getString(R.string.notification_calorie,
                        AccessData.formatNumber(((int)chartstatisticsInfo.get(index).getCalorie()) + "")));
                // Distance is rounded to two decimal places before formatting.
                mChartDistance.setText(getString(R.string.notification_distance,
                        AbMathUtil.round(chartstatisticsInfo.get(index).getDistance(), 2).doubleValue()));
                mChartTime.setVisibility(View.GONE);
                mChartText.setVisibility(View.VISIBLE);
                // Removing before posting restarts the two-second timer, so rapid taps keep the
                // details up until two seconds after the last one.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 2000);
            } else if (REFRESH_CHART_MOVE_ACTION.equals(action)) {
                int direction = intent.getIntExtra("direction", 0);
                // The flag names the finger's direction: a leftward move goes to the later period,
                // as the fling handler does.
                if (direction == MOVE_LEFT_FLAG) {
                    setRightMove();
                } else if (direction == MOVE_RIGHT_FLAG) {
                    setLeftMove();
                }
            }

        }
    };

	public static final int MOVE_LEFT_FLAG = 0;
	public static final int MOVE_RIGHT_FLAG = 1;

    /**
     * Hides the tapped record's details and shows the period label again.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            handler.removeCallbacks(runnable);
            mChartTime.setVisibility(View.VISIBLE);
            mChartText.setVisibility(View.GONE);
        }
    };

    @SuppressLint("NewApi") @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the layout draws under a white status bar; older versions go plain
        // fullscreen instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_barchart);

        // The launching intent must carry extras with an int "type"; without them getInt is called
        // on null.
        Bundle bunde = getIntent().getExtras();
        mTime = AccessData.getdata("yyyy-MM-dd");

        type = bunde.getInt("type");
        ArrayList sumInfo = bunde
                .getParcelableArrayList("list");

        mListSize = 0;
        if (sumInfo != null) {
            // The first element of the parcelable list is itself the record list, cast without a
            // check.
            chartstatisticsInfo = (List<ChartStatisticsData>) sumInfo.get(0);
            mListSize = chartstatisticsInfo.size();
        }

        mManager = PersonManager.getInstance(this);
        personInfo = PersonManager.getPersonInfo();

        mShareBtn = (LinearLayout) findViewById(R.id.share_btn);
        mChart = (BarChart) findViewById(R.id.chart1);
        mStatusStepsText = (TextView) findViewById(R.id.status_steps_text);
        mStatusStepsNum = (TextView) findViewById(R.id.status_steps_num);
        mStatusMileageText = (TextView) findViewById(R.id.status_mileage_text);
        mStatusMileageNum = (TextView) findViewById(R.id.status_mileage_num);
        mStatusConsumeText = (TextView) findViewById(R.id.status_consume_text);
        mStatusConsumeNum = (TextView) findViewById(R.id.status_consume_num);
        mStatusStepsText.setText(getString(R.string.week_steps));
        mStatusMileageText.setText(getString(R.string.week_mileage));
        mStatusConsumeText.setText(getString(R.string.week_consume));

        mChartTime = (TextView) findViewById(R.id.chart1_time);
        mChartText = (LinearLayout) findViewById(R.id.chart1_text);
        mChartStep = (TextView) findViewById(R.id.chart1_step);
        mChartCalorie = (TextView) findViewById(R.id.chart1_calorie);
        mChartDistance = (TextView) findViewById(R.id.chart1_distance);
        mChartTime.setVisibility(View.VISIBLE);
        mChartText.setVisibility(View.GONE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_CHART_DOWN_ACTION);
        filter.addAction(REFRESH_CHART_MOVE_ACTION);
        // Both actions share one filter and one receiver.
        registerReceiver(mReceiver, filter);
        mIsempty = (LinearLayout) findViewById(R.id.isempty);
        mAnother = (RelativeLayout) findViewById(R.id.another);

        //最初一进来设置为空
        mIsempty.setVisibility(View.VISIBLE);
        is_empty = true;
        // Stops at the first nonzero step count; the empty view is only hidden by this loop.
        for (int i = 0; i < mListSize; i++) {
            if (chartstatisticsInfo.get(i).getSteps() != 0) {
                //判断数据是否为空
                is_empty = false;
                mIsempty.setVisibility(View.GONE);
                mAnother.setVisibility(View.VISIBLE);
                mIsempty.setEnabled(false);
                break;
            }
        }

        // The labels below read create_at by position: characters 0-3 are the year, 5-6 the month
        // and 8-9 the day, so each create_at must start in yyyy-MM-dd form.
        if (type == 1) {
            mStatusStepsText.setText(getString(R.string.month_steps));
            mStatusMileageText.setText(getString(R.string.month_mileage));
            mStatusConsumeText.setText(getString(R.string.month_consume));
            if(mListSize != 0) {
                mChartTime.setText(chartstatisticsInfo.get(0).getCreate_at()
                        .substring(5, 7)
                        + getString(R.string.month));
            }
        } else if (type == 0) {
            mStatusStepsText.setText(getString(R.string.week_steps));
            mStatusMileageText.setText(getString(R.string.week_mileage));
            mStatusConsumeText.setText(getString(R.string.week_consume));
            if(mListSize != 0) {
                // Builds "MM month DD day - MM month DD day" from the first and last records,
                // giving the week's span.
                mChartTime.setText(chartstatisticsInfo.get(0).getCreate_at()
                        .substring(5, 7)
                        + getString(R.string.month)
                        + chartstatisticsInfo.get(0).getCreate_at()
                        .substring(8, 10)
                        + getString(R.string.day)
                        + "-"
                        + chartstatisticsInfo.get(mListSize - 1)
                        .getCreate_at().substring(5, 7)
                        + getString(R.string.month)
                        + chartstatisticsInfo.get(mListSize - 1)
                        .getCreate_at().substring(8, 10)
                        + getString(R.string.day));
            }
        } else if (type == 2) {
            mStatusStepsText.setText(getString(R.string.year_steps));
            mStatusMileageText.setText(getString(R.string.year_mileage));
            mStatusConsumeText.setText(getString(R.string.year_consume));
            if(mListSize != 0) {
                mChartTime.setText(chartstatisticsInfo.get(0).getCreate_at()
                        .substring(0, 4)
                        + getString(R.string.year));
            }
        }

        if(mListSize != 0) {
            // The move methods start from this date, and their first checks need it to be set.
            mSetTime = chartstatisticsInfo.get(0).getCreate_at();
        }
        if(mListSize != 0) {
            int num = 0;
            double distance = 0;
            double consume = 0;

            // Sums every record; negative sums are clamped to zero below before display.
            for (int i = 0; i < mListSize; i++) {
                num += chartstatisticsInfo.get(i).getSteps();
                distance += chartstatisticsInfo.get(i).getDistance();
                consume += chartstatisticsInfo.get(i).getCalorie();
            }

            if (consume < 0) {
                consume = 0;
            }
            if (distance < 0) {
                distance = 0;
            }

            mStatusStepsNum.setText(getString(R.string.notification_step, AccessData.formatNumber(num
                    + "")));
            mStatusConsumeNum.setText(getString(R.string.notification_calorie,
                    AccessData.formatNumber((int)consume
                            + "")));
            mStatusMileageNum.setText(getString(R.string.notification_distance,
                    AbMathUtil.round(distance, 2).doubleValue() + ""));
        } else {
            // Without records the three totals show zero.
            mStatusStepsNum.setText(getString(R.string.notification_step, 0));
            mStatusConsumeNum.setText(getString(R.string.notification_calorie, 0));
            mStatusMileageNum.setText(getString(R.string.notification_distance, 0));
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mFlingMinDistance = dm.widthPixels / 8;
        mDetector = new GestureDetector(AnotherBarActivity.this,
                new MyGestureListener());
        // The chart is configured only when data exists; otherwise its container stays hidden.
        if (is_empty) {
            mAnother.setVisibility(View.GONE);
            mIsempty.setVisibility(View.VISIBLE);
        } else {
            showBarChart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }



    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * Sets up chart look and touch (no pinch zoom, no double-tap zoom, no grid, no legend), then
     * setSteps loads the bars and redraws.
     */
    public void showBarChart() {
        mChart.setDescription("");

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        mChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);

        mChart.setTouchEnabled(true);
        mChart.setDoubleTapToZoomEnabled(false);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setSpaceBetweenLabels(0);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        YAxis YAxis1 = mChart.getAxis(YAxis.AxisDependency.LEFT);

        YAxis1.setDrawAxisLine(false);

        mChart.getAxisLeft().setDrawGridLines(false);
        // Loads the bar data and triggers the redraw with the axes already configured.
        setSteps();

        mChart.getLegend().setEnabled(false);
    }

    /**
     * Goes to the previous period, unless mSetTime already shares the user's first-record month
     * (yyyy-MM), week or year, in which case it does nothing.
     */
    public void setLeftMove() {
    	if (type == 1) {
			if (personInfo.getFirstTime().substring(0, 7)
			        .equals(mSetTime.substring(0, 7))) {
				return;
			}
		} else if (type == 0) {
			if (AccessData.isSameWeekDates(personInfo.getFirstTime(), mSetTime)) {
				return;
			}
		} else if (type == 2) {
			if (personInfo.getFirstTime().substring(0, 4)
			        .equals(mSetTime.substring(0, 4))) {
				return;
			}
		}
        Intent intent = new Intent();
        mData = new AccessData(this);
        // Month mode uses the day before the first record, which lands in the previous month when
        // the list starts on the 1st. Week mode goes back seven days, and year mode builds
        // "(Y-1)-01" from the first record's year Y.
        if (type == 1) {
            mSetTime = AccessData.getNextDay(
                    chartstatisticsInfo.get(0).getCreate_at(), -1);
        } else if (type == 0) {
            mSetTime = AccessData.getNextDay(
                    chartstatisticsInfo.get(0).getCreate_at(), -7);
        } else if (type == 2) {
            mSetTime = (Integer.parseInt(chartstatisticsInfo.get(0)
                    .getCreate_at().substring(0, 4)) - 1)
                    + "-01";
        }
        // Looks up the locally stored per-year values for the target year (first four characters).
        List<CalorieInfoServerDownYearValue> data = mData
                .getCalorieInfoServerDownYearValue(mSetTime
                        .substring(0, 4));

        // Broadcasts the target at once if local data exists, or if getToLocalDatabase reports no
        // account. Otherwise that same call has stored the account id in UserId, and getMonthData
        // fetches from the server.
        if ((data != null && !data.isEmpty() && data.size() != 0) || getToLocalDatabase()) {
            intent.setAction("com.quarinor.mobilecbb.sport.Status");
            intent.putExtra("time", mSetTime);
            sendBroadcast(intent);
        } else {
            getMonthData();
        }
    }

    /**
     * Mirror of setLeftMove for the next period; it stops when mSetTime is in the same month, week
     * or year as today.
     */
    public void setRightMove() {
    	if (type == 1) {
			if (mTime.substring(0, 7).equals(mSetTime.substring(0, 7))) {
				return;
			}
		} else if (type == 0) {
			if (AccessData.isSameWeekDates(mTime, mSetTime)) {
				return;
			}
		} else if (type == 2) {
			if (mTime.substring(0, 4).equals(mSetTime.substring(0, 4))) {
				return;
			}
		}
        Intent intent = new Intent();
        mData = new AccessData(this);
        // Month mode uses the day after the last record, week mode adds seven days to the first
        // record, and year mode builds "(Y+1)-01".
        if (type == 1) {
            mSetTime = AccessData.getNextDay(
                    chartstatisticsInfo.get(mListSize - 1).getCreate_at(), 1);
        } else if (type == 0) {
            mSetTime = AccessData.getNextDay(
                    chartstatisticsInfo.get(0).getCreate_at(), 7);
        } else if (type == 2) {
            mSetTime = (Integer.parseInt(chartstatisticsInfo.get(0)
                    .getCreate_at().substring(0, 4)) + 1)
                    + "-01";
        }
        List<CalorieInfoServerDownYearValue> data = mData
                .getCalorieInfoServerDownYearValue(mSetTime
                        .substring(0, 4));

        if ((data != null && !data.isEmpty() && data.size() != 0) || getToLocalDatabase()) {
            intent.setAction("com.quarinor.mobilecbb.sport.Status");
            intent.putExtra("time", mSetTime);
            sendBroadcast(intent);
        } else {
            getMonthData();
        }
    }

    public void setSteps() {

        // One bar per record: the x index is the position and the value is the day's step count.
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();

        for (int i = 0; i < mListSize; i++) {

            int val1 = (chartstatisticsInfo.get(i).getSteps());
            yVals1.add(new BarEntry(val1, i));
        }

        ArrayList<String> xVals = new ArrayList<String>();

        for (int j = 0; j < mListSize; j++) {
            // In month mode only position 0 and every fifth position (4, 9, 14, ...) show the day
            // of month; the rest show ".". A 30-record month labels 0, 4, 9, 14, 19, 24 and 29.
            if (type == 1) {
                if (j == 0) {
                    xVals.add(chartstatisticsInfo.get(j).getCreate_at()
                            .substring(8, 10));
                } else if ((j % 5) == 4) {
                    xVals.add(chartstatisticsInfo.get(j).getCreate_at()
                            .substring(8, 10));
                } else {
                    xVals.add(".");
                }
            } else if (type == 0) {
            	// In week mode the record whose date matches today gets the "today" label; others
            	// get their weekday by position.
            	if (mTime.substring(0, 10).equals(chartstatisticsInfo.get(j).getCreate_at()
			            .substring(0, 10))) {
            		xVals.add(getString(R.string.today));
            	} else {
            		xVals.add(getString(weekStringId[j]));
            	}
            } else if (type == 2) {
                // Year records are labelled with their two-digit month.
                xVals.add(chartstatisticsInfo.get(j).getCreate_at()
                        .substring(5, 7));
            }
        }

        BarDataSet set1;

        set1 = new BarDataSet(yVals1, "Data Set");
        // Bar colours come from the template's palette.
        set1.setColors(ColorTemplate.VORDIPLOM_COLORS);
        set1.setDrawValues(true);
        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * Posts the user id and mSetTime to the history endpoint, always with type 1 whatever the
     * chart's type. UserId must already be set, which the move methods ensure before calling this.
     */
    public void getMonthData() {
        String HISTORY_URL = "https://sport-api.example/Pedometer/step/list";
        RequestParams params = new RequestParams();
        params.put("type", 1);
        params.put("userId", UserId);
        params.put("date", mSetTime.toString());
        HttpUtil.doPost(HISTORY_URL, params, new JsonHttpResponseHandler(
                "utf-8") {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                Log.i(TAG, "getMonthData response  " + response);
                // The response is handed over with the target year. The Status broadcast only goes
                // out when this call returns true, so an unchanged result does not refresh the
                // screen.
                boolean updated = GetHistoryData.getMonthData(response,
                        AnotherBarActivity.this, true, mSetTime
                                .substring(0, 4));
                if (updated) {
                    Intent intent = new Intent();
                    intent.setAction("com.quarinor.mobilecbb.sport.Status");
                    intent.putExtra("time", mSetTime);
                    sendBroadcast(intent);
                }
            }

            // A plain-string failure is ignored; the two JSON failure variants below are only
            // logged.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {

            }


            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                Log.i(TAG, "getMonthData JSONArray Throwable " + throwable);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG, "getMonthData JSONArray Throwable " + throwable);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }

    /**
     * Returns false and stores the account id in UserId when an account exists and its id is
     * non-empty. Otherwise it returns true, and the move methods then broadcast without a network
     * fetch.
     */
    public boolean getToLocalDatabase() {
        ExternalInterface exter_interface = new ExternalInterface(this);
        if (exter_interface.hasUser()) {
            String quarinorId = exter_interface.getQuarinorId();
            if (!TextUtils.isEmpty(quarinorId)) {
                UserId = quarinorId;
                return false;
            }
        }
        return true;
    }

    /**
     * Turns horizontal flings longer than mFlingMinDistance into period changes, and always
     * returns false.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (e1 == null || e2 == null)
                return false;

            // Fling left
            if (e1.getX() - e2.getX() > mFlingMinDistance
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                Log.i(TAG, "onFling go right");
                setRightMove();
            } else if (e2.getX() - e1.getX() > mFlingMinDistance
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                Log.i(TAG, "onFling go left");
                setLeftMove();
            }

            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch reaching the activity goes to the detector; returning true keeps the rest of
        // the gesture coming here.
        this.mDetector.onTouchEvent(event);
        return true;
    }


	/**
	 * Handles a share click by taking a screenshot and sharing it through TraceInfoShareTask.
	 */
	public void share(View view) {

		// 防止连续点击
		long now = System.currentTimeMillis();
		// Taps less than three seconds apart are ignored, and only an accepted tap resets the
		// timer.
		if (now - mLastShareClick > 3000) {
			mLastShareClick = now;
			System.out.println("share enter ");
			// The detail panel and share button heights are passed to the screenshot helper with
			// the activity.
			int yLabel = mChartText.getHeight();
			int yButton = mShareBtn.getHeight();
			Bitmap orgBmp = BitmapUtils.takeScreenShot(AnotherBarActivity.this, yLabel, yButton);
			new TraceInfoShareTask(AnotherBarActivity.this, orgBmp,
					false).execute();
		}
	}
}
