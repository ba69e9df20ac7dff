/*
 * Shows a live exercise track on a map and drives its start, pause, continue and stop through the
 * TraceControlView buttons. Each control call sends a broadcast limited to this app's package and
 * stores the running status in shared preferences. The receiver, onCreate and onResume all read
 * that stored status back. Update, GPS and location broadcasts arrive in TraceUpdateReceiver,
 * which extends the point list and redraws the line and the time, distance, pace and calorie
 * figures. A stop with enough distance runs SaveDataTask, which adds the trace to the daily
 * calorie records, saves and uploads it, then opens the history and detail screens.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dranovel.phiaccount.ExternalInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.config.AppData;
import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.config.TraceType;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.BaseResult;
import com.quarinor.mobilecbb.sport.net.DataFetcher;
import com.quarinor.mobilecbb.sport.orm.DatabaseHelper;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.orm.model.TraceStatistics;
import com.quarinor.mobilecbb.sport.orm.model.TraceTemp;
import com.quarinor.mobilecbb.sport.service.FxService;
import com.quarinor.mobilecbb.sport.tools.FileUtils;
import com.quarinor.mobilecbb.sport.tools.GsonUtil;
import com.quarinor.mobilecbb.sport.tools.SPUtils;
import com.quarinor.mobilecbb.sport.tools.TimeFormatHelper;
import com.quarinor.mobilecbb.sport.tools.TraceUtils;
import com.quarinor.mobilecbb.sport.view.BottomDrawerLayout;
import com.quarinor.mobilecbb.sport.view.GpsView;
import com.quarinor.mobilecbb.sport.view.TraceControlView;
import com.quarinor.mobilecbb.sport.view.dialog.IDialogHandle;
import com.quarinor.mobilecbb.sport.view.dialog.LoadingDialog;
import com.quarinor.mobilecbb.sport.view.dialog.MessageDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ContentView;
import com.viewinject.annotation.ViewInject;
import com.viewinject.annotation.event.OnClick;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运动记录
 */

@ContentView(R.layout.trace_activity)
public class TraceActivity extends FragmentActivity implements TraceControlView.ITraceHandle {
    @ViewInject(R.id.map_container)
    private RelativeLayout mMapContainer;

    @ViewInject(R.id.drawer_container)
    private BottomDrawerLayout mDrawerLayout;

    @ViewInject(R.id.view_gps)
    private GpsView mSignalStatus;

    @ViewInject(R.id.trace_control)
    private TraceControlView mControlView;

    @ViewInject(R.id.btn_reset)
    private ImageView mResetBtn;

    @ViewInject(R.id.map_trace)
    private MapView mMapView;

    private Handler mHandler;
    private BaiduMap mBaiduMap;
    private TraceUpdateReceiver mUpdateReceiver;


    /**
     * Points drawn as the orange line. onResume replaces this list with points converted from the
     * stored temps, and the receiver appends to it only when a point differs from the previous
     * one.
     */
    private List<LatLng> mPointList = new ArrayList<LatLng>();
    /**
     * Elapsed time as received in update broadcasts, or taken from the last stored temp on resume;
     * it is passed to TimeFormatHelper.formatTime and used as the divisor side of the pace.
     */
    private long mTotalConsuming;
    /**
     * Latest temp, the source of the total distance used for the distance, pace and calorie
     * figures and by SaveDataTask.
     */
    private TraceTemp mCurrentTemp;

    private AppData mAppData;
    private TraceDataManager mTraceDataManager;
    private MessageDialog mFinishDialog;
    /**
     * Disabled in onCreate and re-enabled in onDestroy, so the lock screen stays off only while
     * this screen exists.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private String mEndTime;
    // 0 运动中, 1 暂停, 2 结束
    private int mRunningStatus = Constant.TRACE_STOP;
    private LatLng mLocation;
    /**
     * Set back to false after the first location broadcast, so only that first fix moves the map.
     */
    private boolean isFirstLocation = true;
    private MessageDialog mDistanceDialog;

    private Context mContext;

    private LoadingDialog mUploadDialog;
    private String mStartTime;
    /**
     * Whole-trace calorie value from the latest refreshUiInfo; SaveDataTask saves it with the
     * trace.
     */
    private double mCalorieData;
    private int mTraceType;
    private boolean isStop;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = getApplicationContext();
        ViewUtils.inject(this);
        mHandler = new Handler();
        isFirstLocation = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // The status survives the screen being closed, so reopening during a running or paused
        // trace keeps that state; the prepare broadcast is sent only when nothing is in progress.
        mRunningStatus = (int) SPUtils.get(mContext, Constant.KEY_TRACE_STATUS, Constant.TRACE_STOP);
        if (mRunningStatus == Constant.TRACE_STOP) {
            sendBroadcast(Constant.ACTION_TRACE_PREPARE);
        }
        mUpdateReceiver = new TraceUpdateReceiver();
        mAppData = new AppData(mContext);
        mTraceDataManager = TraceDataManager.getInstance(getApplicationContext());
        // startActivity stores the type before launching; TYPE_TRACE_RUNNING is used when none was
        // ever stored.
        mTraceType = (int) SPUtils.get(mContext, Constant.KEY_TRACE_TYPE, TraceType.TYPE_TRACE_RUNNING);
        // Button presses on the control view come back to the ITraceHandle methods below.
        mControlView.setTraceHandle(this);
        initMap();

        mDrawerLayout.setDrawerListener(new BottomDrawerLayout.DrawerListener() {

            @Override
            public void onUpdate(float value) {
                // The drawer's slide value is forwarded so the control view can follow the drawer
                // position.
                mControlView.update(value);
            }

            @Override
            public void onOpen() {
            }

            @Override
            public void onClose() {
            }
        });

        // Started on every creation; starting a service that is already running only hands it
        // another start command.
        Intent intent = new Intent(mContext, FxService.class);
        startService(intent);

        KeyguardManager km = (KeyguardManager) this
                .getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = km.newKeyguardLock("KeyguardLock");
        mKeyguardLock.disableKeyguard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mMapView.onResume();
        // The receiver is registered only between onResume and onPause, so updates sent while
        // paused are missed. The map is cleared and the track and figures rebuilt here from the
        // stored temporary points.
        mBaiduMap.clear();
        // Listens for track updates, GPS signal changes and location changes; the actions are
        // handled in TraceUpdateReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_TRACE_UPDATE);
        filter.addAction(Constant.ACTION_GPS_CHANGE);
        filter.addAction(Constant.ACTION_LOCATION_CHANGE);
        registerReceiver(mUpdateReceiver, filter);

        List<TraceTemp> temps = mTraceDataManager.getTemps();
        mCurrentTemp = mTraceDataManager.getLastTraceTemp();
        // Rebuilding from the stored temps lets the line include points recorded while this screen
        // was paused or recreated.
        mPointList = TraceUtils.tempConvertToLat(temps);
        TraceUtils.zoomToSpan(mBaiduMap, mPointList);
        int status =  (int) SPUtils.get(mContext, Constant.KEY_TRACE_STATUS, Constant.TRACE_STOP);
        // The control view is told whether the trace is stopped, so its reciprocal state matches
        // the stored status.
        isStop = status == Constant.TRACE_STOP;
        mControlView.setReciprocal(isStop);
        // With no stored points the figures are left untouched; otherwise mCurrentTemp is the last
        // stored temp and supplies the elapsed time.
        if (!mPointList.isEmpty()) {
            int size = mPointList.size();
            mTotalConsuming = mCurrentTemp.totalConsuming;
            refreshUiInfo();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mMapView.onPause();
        // Paired with the registration in onResume, so each pause removes the receiver added by
        // the preceding resume.
        unregisterReceiver(mUpdateReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The lock screen disabled in onCreate comes back with the screen gone.
        mKeyguardLock.reenableKeyguard();
    }

    private void initMap() {
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.showZoomControls(false);
        // Posted so the zoom to level 17 runs after the map view has been laid out.
        mMapView.post(new Runnable() {

            @Override
            public void run() {
                MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17);
                mBaiduMap.animateMapStatus(u);
            }
        });
        UiSettings uiSettings = mBaiduMap.getUiSettings();
        // Tilting the map by gesture is turned off.
        uiSettings.setOverlookingGesturesEnabled(false);
    }

    private void drawRealtimePoint() {
        // All overlays are cleared and the whole line redrawn on every call, so the work grows
        // with the number of points.
        mBaiduMap.clear();
        int color = getResources().getColor(R.color.orange);
        TraceUtils.drawLines(mBaiduMap, mPointList, color);
        BDLocation bdLocation = new BDLocation();
        // The newest track point becomes the marker position; with an empty list the marker falls
        // back to mLocation from the first location broadcast, if any.
        if (!mPointList.isEmpty()) {
            mLocation = mPointList.get(mPointList.size() - 1);
        }
        if (mLocation != null) {
            bdLocation.setLatitude(mLocation.latitude);
            bdLocation.setLongitude(mLocation.longitude);
            TraceUtils.setCurrentLocation(mBaiduMap, bdLocation);
            TraceUtils.moveTo(mBaiduMap, mLocation);
        }
    }

    private void refreshUiInfo() {
        drawRealtimePoint();
        mControlView.setConsuming(TimeFormatHelper.formatTime(mTotalConsuming));
        // 当前有运动数据
        if (mCurrentTemp != null) {
            // Total distance is divided by 1000 before formatting, so 2350 is shown from 2.35.
            mControlView.setDistance(TraceUtils.formatFloatNoRound(mCurrentTemp.totalDistance / 1000) + "");
            // A zero time or zero distance shows a fixed zero pace instead of calling
            // formatDating.
            if ((mTotalConsuming == 0) || (mCurrentTemp.totalDistance == 0)) {
                mControlView.setDating("00′00″");
            } else {
                mControlView.setDating(TraceUtils.formatDating(mCurrentTemp.totalDistance, mTotalConsuming, true));
            }
            // Step length times 0.01 converts it to the distance unit, and distance divided by
            // that is the step count passed on, e.g. a length of 70 gives 0.7, and 1400 over 0.7
            // gives 2000 steps.
            mCalorieData = TraceUtils.calcuteCalorie(TraceUtils.isRunning(mContext),
                    mCurrentTemp.totalDistance / (mAppData.getStepLength() * 0.01f));
            mControlView.setCalorie(mCalorieData + "");
        }
    }

    @OnClick({R.id.btn_back})
    private void back(View view) {
        backPress();
    }

    @Override
    public void onTraceStop() {
        // A trace needs a current temp and a distance of at least 100 to be saved; anything
        // shorter gets the deficiency dialog, which can only discard or continue.
        if ((mCurrentTemp != null) && !(mCurrentTemp.totalDistance < 100)) {
            // Both dialogs are built on first use and reused, so their handlers are created once.
            if (mFinishDialog == null) {
                String message = getString(R.string.str_dialog_ask_finish);
                String negStr = getString(R.string.str_dialog_cancel);
                String posStr = getString(R.string.str_dialog_sure);
                mFinishDialog = new MessageDialog(message, posStr, negStr, new IDialogHandle() {

                    @Override
                    public void onPositive() {
                        // The stop is broadcast and stored before SaveDataTask reads the stored
                        // start time and the temps.
                        stopTrace();
                        new SaveDataTask().execute();
                    }

                    @Override
                    public void onNegative() {
                        // 继续
                        mControlView.continueTrace();
                    }
                });
            }
            mFinishDialog.show(getFragmentManager(), "finishDialog");
        } else {
            if (mDistanceDialog == null) {
                String message = getString(R.string.str_dialog_distance_deficiency);
                String postive = getString(R.string.str_dialog_end);
                String negative = getString(R.string.str_dialog_continue);
                mDistanceDialog = new MessageDialog(message, postive, negative, new IDialogHandle() {

                    @Override
                    public void onPositive() {
                        stopTrace();
                        // The short trace is discarded by clearing its temps, then the screen
                        // closes without saving.
                        mTraceDataManager.clearTemp();
                        finish();
                    }

                    @Override
                    public void onNegative() {
                        mControlView.continueTrace();
                    }
                });
            }
            mDistanceDialog.show(getFragmentManager(), "distanceDialog");
        }
    }

    private void stopTrace() {
        // End time as "now"; SaveDataTask sets it again when it runs.
        mEndTime = TimeFormatHelper.getDate();
        mRunningStatus = Constant.TRACE_STOP;
        sendBroadcast(Constant.ACTION_TRACE_STOP);
        SPUtils.put(mContext, Constant.KEY_TRACE_STATUS, Constant.TRACE_STOP);
    }

    @Override
    public void onTracestart() {
        // Old temps are cleared before the start broadcast, so a new trace never mixes with
        // leftover points.
        mTraceDataManager.clearTemp();
        sendBroadcast(Constant.ACTION_TRACE_START);
        SPUtils.put(mContext, Constant.KEY_TRACE_STATUS, Constant.TRACE_RUNNING);
        mStartTime = TimeFormatHelper.getDate();
        // The start time is kept in preferences because SaveDataTask reads it from there, even if
        // this screen was recreated in between.
        SPUtils.put(mContext, Constant.KEY_TRACE_START_TIME, mStartTime);
        mControlView.resetUI();
        mRunningStatus = Constant.TRACE_RUNNING;
        // Only the drawn overlays are cleared here; resetUI returns the control view to its start
        // state.
        mBaiduMap.clear();
    }

    @Override
    public void onTraceContinue() {
        sendBroadcast(Constant.ACTION_TRACE_CONTINUE);
        SPUtils.put(mContext, Constant.KEY_TRACE_STATUS, Constant.TRACE_RUNNING);
        mRunningStatus = Constant.TRACE_RUNNING;
    }

    @Override
    public void onTracePause() {
        // 暂停
        sendBroadcast(Constant.ACTION_TRACE_PAUSE);
        mRunningStatus = Constant.TRACE_PAUSE;
        SPUtils.put(mContext, Constant.KEY_TRACE_STATUS, Constant.TRACE_PAUSE);
    }

    public static void startActivity(Context context, int traceType) {
        Intent intent = new Intent(context, TraceActivity.class);
        // Passing -1 keeps whatever type was stored before.
        if (traceType != -1) {
            SPUtils.put(context, Constant.KEY_TRACE_TYPE, traceType);
        }
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    private void backPress() {
        // Both running and paused count as in progress, so back is refused with a hint until the
        // trace is stopped.
        if (mRunningStatus != Constant.TRACE_STOP) {
            Toast.makeText(mContext, getResources().getString(R.string.str_trace_end_first), Toast.LENGTH_SHORT)
                    .show();
        } else {
            finish();
        }
    }

    private class TraceUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The status is re-read on every broadcast, so a change stored elsewhere is picked up
            // here.
            mRunningStatus = (int) SPUtils.get(mContext, Constant.KEY_TRACE_STATUS, Constant.TRACE_STOP);
            // 更新运动数据
            if (TextUtils.equals(Constant.ACTION_TRACE_UPDATE, action)) {
                if (intent.getExtras() != null) {
                    mTotalConsuming = (long) intent.getExtras().get(Constant.KEY_TOTAL_CONSUMING);
                    String temp = intent.getExtras().getString(Constant.KEY_CURRENT_POINT);
                    if (!TextUtils.isEmpty(temp)) {
                        // The temp becomes current even when its coordinates are rejected below,
                        // so distance and time still update.
                        TraceTemp newTemp = GsonUtil.toObject(temp, TraceTemp.class);
                        // 设置当前点
                        mCurrentTemp = newTemp;
                        // 更新地图点
                        if ((newTemp.latitude > 0) && (newTemp.longitude > 0)) {
                            LatLng latLng = new LatLng(newTemp.latitude, newTemp.longitude);
                            if (mPointList.isEmpty()) {
                                mPointList.add(latLng);
                            } else {
                                LatLng last = mPointList.get(mPointList.size() - 1);
                                // A point equal to the previous one is skipped, so a standing user
                                // does not pile up duplicate vertices.
                                if ((last.latitude != latLng.latitude) || (last.longitude != latLng.longitude)) {
                                    mPointList.add(latLng);
                                }
                            }
                        }
                    }
                    // Runs for every update that has extras, even when no point was added, so the
                    // time keeps ticking on screen.
                    refreshUiInfo();
                }
            } else if (TextUtils.equals(Constant.ACTION_GPS_CHANGE, action)) {
                int type = intent.getExtras().getInt(Constant.KEY_GPS_STATUS);
                // The integer signal status is handed straight to the GPS view.
                mSignalStatus.setGpsSignal(type);
            } else if (TextUtils.equals(Constant.ACTION_LOCATION_CHANGE, action)) {
                // Only the first location broadcast is used; later ones are ignored, and the
                // track's last point sets the marker.
                if (isFirstLocation) {
                    isFirstLocation = false;
                    String locationStr = intent.getExtras().getString(Constant.KEY_CURRENT_LOCATION);
                    final LatLng latLng = GsonUtil.toObject(locationStr, LatLng.class);
                    mLocation = latLng;
                    // The marker and camera move 800 ms after the broadcast, not immediately.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            TraceUtils.setCurrentLocation(mBaiduMap, latLng);
                            TraceUtils.moveTo(mBaiduMap, latLng);
                        }
                    }, 800);
                }
            }
        }
    }

    private void sendBroadcast(String msg) {
        Intent intent = new Intent(msg);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private class SaveDataTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work and shows the uploading dialog.
            mUploadDialog = new LoadingDialog(getResources().getString(R.string.str_trace_uploading));
            mUploadDialog.show(getSupportFragmentManager(), "uploadDialog");
        }

        @Override
        protected String doInBackground(Void... params) {
            mEndTime = TimeFormatHelper.getDate();
            // Start time from preferences, falling back to now if none was stored.
            mStartTime = (String) SPUtils.get(mContext, Constant.KEY_TRACE_START_TIME, TimeFormatHelper.getDate());
            // Step counts stored in two parts; the second part is used only when it is above zero.
            int step1 = (int) SPUtils.get(mContext, Constant.KEY_TOTAL_STEP_1, 0);
            int step2 = (int) SPUtils.get(mContext, Constant.KEY_TOTAL_STEP_2, 0);
            DatabaseHelper mHelper = DatabaseHelper.getHelper(mContext);
            try {
                mHelper.getCalorieInfoDao();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            AccessData mData = new AccessData(mContext);
            // Part 1's distance is the one stored at midnight when the trace crossed it; a trace
            // within one day puts its whole distance there.
            float distance1 = (boolean) SPUtils.get(mContext, Constant.KEY_IS_ACCRESS_DAY, false)
                    ? (float) SPUtils.get(mContext, Constant.KEY_TOTAL_DISTANCE_1, 0f) : mCurrentTemp.totalDistance;
            // The calorie records are kept per day ("yyyy-MM-dd"), while the times carry the hour.
            List<CalorieInfoValue> infos = mData.getCalorieInfoValue(TimeFormatHelper.getYMD(mStartTime));
            if ((infos == null) || infos.isEmpty()) {
            } else {
                // Only the first record of the start day is updated; if that day has no record,
                // nothing from part 1 is added to it.
                CalorieInfoValue current = infos.get(0);
                current.setFrequencyTrace(current.getFrequencyTrace() + step1);
                double mCalorieData1 = TraceUtils.calcuteCalorie(TraceUtils.isRunning(getApplicationContext()),
                        distance1 / (mAppData.getStepLength() * 0.01f));
                current.setCalorieTrace(current.getCalorieTrace() + mCalorieData1);
                current.setDistanceTrace(current.getDistanceTrace() + distance1);
                try {
                    mData.getCalorieInfoValueDao().update(current);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // A second record, for the end day, is touched only when part 2 has steps.
            if (step2 > 0) {
                List<CalorieInfoValue> infos1 = mData.getCalorieInfoValue(TimeFormatHelper.getYMD(mEndTime));
                if ((infos1 == null) || infos1.isEmpty()) {
                } else {
                    CalorieInfoValue current = infos1.get(0);
                    current.setFrequencyTrace(current.getFrequencyTrace() + step2);
                    // Part 2 gets the rest of the distance, e.g. a total of 5000 with 3000 before
                    // midnight adds 2000 to the end day.
                    float distance2 = mCurrentTemp.totalDistance - distance1;
                    current.setDistanceTrace(current.getDistanceTrace() + distance2);
                    double mCalorieData2 = TraceUtils.calcuteCalorie(TraceUtils.isRunning(getApplicationContext()),
                            distance2 / (mAppData.getStepLength() * 0.01f));
                    current.setCalorieTrace(current.getCalorieTrace() + mCalorieData2);
                    try {
                        mData.getCalorieInfoValueDao().update(current);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Ensures the saved trace never has an empty start time.
            if (TextUtils.isEmpty(mStartTime)) {
                mStartTime = TimeFormatHelper.getDate();
            }
            // Saves the trace with the whole-trace calorie value and both step parts, then clears
            // the temps; the returned trace number is passed to the upload.
            String traceNo = mTraceDataManager.saveNewTrace(mCalorieData, mStartTime, mEndTime, mTraceType, step1, step2);
            mTraceDataManager.clearTemp();
            return traceNo;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the save, so the upload callbacks can open new screens.
            uploadTrace(result);
        }


    }

    private void uploadTrace(final String traceNo) {
        // The saved entity is loaded by its number and given the account's user id before it is
        // sent with its cached file.
        final TraceEntity entity = mTraceDataManager.getTraceEntity(traceNo);
        ExternalInterface externalInterface = new ExternalInterface(this);
        String userId = externalInterface.getQuarinorId();
        entity.userId = userId;
        DataFetcher mFetcher = DataFetcher.getInstance();
        String filePath = FileUtils.getCacheFilePath(entity.traceNo);
        mFetcher.uploadTrace(entity, filePath, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                BaseResult baseResult = GsonUtil.toObject(response.toString(), BaseResult.class);
                // 上传成功,保存返回的统计数据
                if (baseResult.status == Constant.HTTP_RESULT_OK) {
                    try {
                        JSONObject statisObj = response.getJSONObject("data");
                        TraceStatistics statistics = GsonUtil.toObject(statisObj.toString(), TraceStatistics.class);
                        mTraceDataManager.addOrUpdStatistics(statistics);
                        // 标识为已上传
                        entity.isUpload = 1;
                        mTraceDataManager.updateTraceUpload(entity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Called after both success and failure, so the user always reaches the history
                // and detail screens.
                toHistory(traceNo);
            }
        });
    }

    private void toHistory(String Id) {
        Intent detailIntent = new Intent(mContext, TraceDetailActivity.class);
        Bundle detailParams = new Bundle();
        detailParams.putString("trace_no", Id);
        detailParams.putInt(TraceDetailActivity.KEY_TRACE_TYPE, mTraceType);
        detailIntent.putExtras(detailParams);
        Intent historyIntent = new Intent(mContext, TraceHistoryActivity.class);
        Bundle historyParams = new Bundle();
        historyParams.putInt(TraceHistoryActivity.KEY_TRACE_TYPE, mTraceType);
        historyIntent.putExtras(historyParams);
        // History is placed below detail, so going back from the detail screen lands on the
        // history list; this screen then closes.
        Intent[] intents = new Intent[] {historyIntent, detailIntent};
        startActivities(intents);
        finish();
    }

}
