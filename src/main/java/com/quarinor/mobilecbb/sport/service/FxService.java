/*
 * Runs as a long-lived service that counts daily steps from the step-counter sensor and records
 * GPS workout traces. Daily steps are kept in a CalorieInfoValue row for today. That row feeds an
 * ongoing notification comparing today's steps with the user's target. A trace is driven by in-app
 * broadcasts handled by TraceMsgReceiver: PREPARE, then START, then any PAUSE/CONTINUE, then STOP.
 * The Baidu location callback and a one-second timer share the trace totals (distance, stage
 * distance, seconds, last point) and persist them as TraceTemp records. Trace status is read back
 * from SPUtils on create and on each start command, so a killed and restarted service resumes the
 * trace.
 */
package com.quarinor.mobilecbb.sport.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dranovel.phiaccount.ExternalInterface;
import com.j256.ormlite.dao.Dao;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.Splash;
import com.quarinor.mobilecbb.sport.Sport;
import com.quarinor.mobilecbb.sport.config.AppData;
import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.event.ScreenStatusReceiver;
import com.quarinor.mobilecbb.sport.listener.GpsStatusListener;
import com.quarinor.mobilecbb.sport.listener.MyPhoneStateListener;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.model.SettingPersonInfo;
import com.quarinor.mobilecbb.sport.model.SettingPersonManager;
import com.quarinor.mobilecbb.sport.net.DataFetcher;
import com.quarinor.mobilecbb.sport.orm.DatabaseHelper;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceTemp;
import com.quarinor.mobilecbb.sport.tools.GsonUtil;
import com.quarinor.mobilecbb.sport.tools.SPUtils;
import com.quarinor.mobilecbb.sport.tools.TTSManager;
import com.quarinor.mobilecbb.sport.tools.TimeFormatHelper;
import com.quarinor.mobilecbb.sport.tools.TraceUtils;
import com.quarinor.mobilecbb.sport.ui.SettingActivity;
import com.quarinor.mobilecbb.sport.update.UpdateFrequency;
import com.quarinor.mobilecbb.update.sdk.UpdateAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Restarts itself from onDestroy while externalInterface reports a user, and stops itself in
 * onCreate when it does not. Notification id 100 is posted by updateNotification and cancelled by
 * the settings action and by onDestroy.
 */
public class FxService extends Service {

    /**
     * The system minute tick; Android delivers it only to receivers registered at runtime, which
     * is why onCreate registers it in code.
     */
    private final static String ACTION_TIME_TICK = "android.intent.action.TIME_TICK";
    /**
     * App broadcast that refreshes the notification, but only while the steps setting is on.
     */
    private static final String ACTION_WIDGETPROVIDER_UPDATE = "com.quarinor.mobilecbb.sport.Refresh";
    /**
     * App broadcast that shows or cancels the notification according to the steps setting.
     */
    private static final String ACTION_SETTING_NOTIFICATION = "com.quarinor.mobilecbb.sport.SettingNotification";
    /**
     * Shared by every minute tick, which refreshes it with setToNow before reading the day, hour
     * and minute.
     */
    private static final Time time = new Time();
    /**
     * Supplies the looper on which step-sensor callbacks run; started in onCreate and quit in
     * onDestroy.
     */
    private static HandlerThread handlerThread;
    /**
     * Static, and startTimer only builds a timer while this is null, so at most one one-second
     * trace timer ticks per process; cancelTimer sets it back to null.
     */
    private static Timer mTimer;
    public static final String TAG = "Sport:FxService";
    /**
     * Set by the timer after 10 s without a GPS fix and cleared by the next GPS fix or by PREPARE;
     * while set, distance grows from step counts instead of coordinates.
     */
    private boolean isGPSBad;
    /**
     * Distance per spoken stage, in the same units as mTotalDistance (DistanceUtil metres); 1000
     * gives one announcement per kilometre.
     */
    private final int STAGE_TARGET_DISTANCE = 1000; // 分段目标距离
    private TTSManager mTTSManager;
    /**
     * Holds one of the Constant.TRACE_* values. It is loaded from KEY_TRACE_STATUS and then
     * changed in memory by TraceMsgReceiver.
     */
    private int mTraceStatus;
    private float mTotalDistance;
    /**
     * Counted by timer ticks rather than wall-clock time, so a pause, which cancels the timer,
     * adds no seconds.
     */
    private long mTotalSecond;
    /**
     * The point written into each tick's TraceTemp. mLastPoint is the previous accepted GPS point
     * that the next distance is measured from.
     */
    private LatLng mCurrentPoint;
    private LatLng mLastPoint;
    /**
     * Distance since the last stage announcement; the timer announces a stage and trims this when
     * it reaches STAGE_TARGET_DISTANCE.
     */
    private float mStageDistance;
    private TraceDataManager mTraceDataManager;
    private GpsStatusListener mGpsListener;
    /**
     * Rebuilt on every tick by newTraceTemp, then stored while running and sent as JSON in the
     * update broadcast.
     */
    private TraceTemp mTraceTemp = new TraceTemp();
    private TimerTask mSecondTimerTask;
    private TraceMsgReceiver mTraceReceiver;
    private PowerManager.WakeLock mWakeLock;
    private ScreenStatusReceiver mAlarmReceiver;
    private final int umReceiveLevel = 10000;
    /**
     * Time of the last GPS-type fix. The timer compares it with now to request locations after 5 s
     * and mark GPS bad after 10 s.
     */
    private long mLastReceiveTime = 0L;
    private Handler mHandler = new Handler();
    ExternalInterface externalInterface;
    private BDLocationListener mBdLocationListener;
    private com.baidu.location.LocationClientOption mOptions;
    private LocationClient mClient;
    /**
     * startTraceStep closes an earlier step segment through endTraceStep only while this is false;
     * PREPARE sets it to true.
     */
    private boolean isFirstStartStep = false;// 记录是否是第一次进行计步
    private TelephonyManager mPhoneManager;
    private PhoneStateListener mPhoneStateListener;
    /**
     * Copy of the voice switch from settings, passed to each speak call.
     */
    private boolean isSpeek = false;
    /**
     * Minimum distance between GPS fixes that counts as movement: 5 when the trace is a run, 2
     * otherwise.
     */
    private int mLimit = 1;
    /**
     * True until the first GPS fix after PREPARE or after GPS recovers. That fix hands the current
     * distance and step count to TraceUtils.addLengthStart.
     */
    private boolean isLengthStart = true;
    public DatabaseHelper mHelper;
    public Dao<CalorieInfoValue, Integer> mCalorieInfoValueDao;
    /**
     * Today's step row. init loads it from the database or creates it, and startStep passes it to
     * the sensor listener.
     */
    public CalorieInfoValue mCalorieInfoValue;
    private SensorEventListener mCalorieListener = null;
    private AppData mAppData = null;
    private Context mContext;
    private Intent mNotificationIntent;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private AccessData mData;
    private RemoteViews mContentView;
    private Random mRequestCode;
    private Sensor mSensor;
    private SensorManager mSensorMgr;
    private NotificationCompat.Builder mBuilder;
    /**
     * Set at midnight so the next updateNotification shows zero steps without reading stored rows;
     * updateNotification clears it after use.
     */
    private boolean overnight = false;
    /**
     * Phrase list for one stage announcement, rebuilt by speekStage on each call.
     */
    private List<String> mStageText;
    /**
     * 接受系统广播
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action onReceive  " + action);
            // Settings are read again on every broadcast, so a changed steps switch takes effect
            // on the next tick or refresh.
            SettingPersonManager.getInstance(mContext);
            SettingPersonInfo mSettingPersonInfo = SettingPersonManager.getPersonInfo();
            if (ACTION_WIDGETPROVIDER_UPDATE.equals(action)) {
                if (!mSettingPersonInfo.getSettingSteps()) {
                    return;
                } else {
                    updateNotification();
                }
            }
            if (ACTION_SETTING_NOTIFICATION.equals(action)) {
                if (mSettingPersonInfo.getSettingSteps()) {
                    updateNotification();
                } else {
                    // Removes the notification that updateNotification posts under id 100.
                    mNotificationManager.cancel(100);
                }
            }
            if (ACTION_TIME_TICK.equals(action)) {
                time.setToNow();
                Log.d(TAG, "====================== wait");
                int day = time.monthDay;
                int hour = time.hour; // 0-23
                int minute = time.minute;  // 0-59
                // At 00:00 a trace that is not stopped gets the day-change flag and its distance
                // so far saved under KEY_TOTAL_DISTANCE_1. The notification drops to zero steps,
                // and init swaps in the new day's row. A refresh broadcast with show=false
                // follows.
                if (hour == 0 && minute == 0) {
                    if (mSettingPersonInfo.getSettingSteps()) {
                        if (mTraceStatus != Constant.TRACE_STOP) {
                            SPUtils.put(mContext, Constant.KEY_IS_ACCRESS_DAY, true);
                            SPUtils.put(mContext, Constant.KEY_TOTAL_DISTANCE_1, mTotalDistance);
                        }
                        overnight = true;
                        updateNotification();
                    }
                    // No row yet carries the new date, so init builds a fresh CalorieInfoValue for
                    // it.
                    init();
                    Intent intentBroadcast =
                            new Intent(ACTION_WIDGETPROVIDER_UPDATE);
                    intentBroadcast.putExtra("show", false);
                    Sport.mInstance.sendBroadcast(intentBroadcast);
                } else if (minute == 0) {
                    UpdateFrequency.getSportMarkData();//取步数得分
                    DataFetcher.getInstance().uploadTrace(mContext);
                    updateApk(day, hour);
                }
            }
        }

    };

    /**
     * 为屏幕开关广播进行初始化
     */
    private void registerAlarmReceiver() {
        // A receiver from an earlier PREPARE goes first.
        unRegisterAlarmReceiver();
        mAlarmReceiver = new ScreenStatusReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off are delivered only to receivers registered at runtime, so this one
        // lives only while a trace is active.
        registerReceiver(mAlarmReceiver, mFilter);
    }

    /**
     * 解除屏幕开关广播
     */
    private void unRegisterAlarmReceiver() {
        // The null check makes a second call harmless; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if (mAlarmReceiver != null) {
            unregisterReceiver(mAlarmReceiver);
            mAlarmReceiver = null;
        }
    }

    /**
     * 初始化百度定位
     */
    private void initBaiduLocation() {
        // A fix is requested every 2000 ms in bd09ll coordinates. The client and listener from an
        // earlier call are released so fixes are not handled twice.
        if (mClient != null) {
            releaseBaiduLocation();
        }
        mClient = new LocationClient(this);
        mOptions = new LocationClientOption();
        mOptions.setOpenGps(true);
        // High-accuracy mode lets the client combine GPS with network positioning; only GPS-type
        // fixes later change the trace.
        mOptions.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        mOptions.setCoorType("bd09ll");
        mOptions.setScanSpan(2000);
        mClient.setLocOption(mOptions);
        if (mBdLocationListener != null) {
            mClient.unRegisterLocationListener(mBdLocationListener);
        }
        mBdLocationListener = new MyLocationListenner();
        mClient.registerLocationListener(mBdLocationListener);
        // Starts delivering fixes to MyLocationListenner every 2 s.
        mClient.start();
    }

    /**
     * 电话状态监听
     */
    private void initPhoneManager() {
        mPhoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mPhoneStateListener = new MyPhoneStateListener(getApplicationContext());
        // The call-state listener stays until onDestroy replaces it with LISTEN_NONE.
        mPhoneManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 释放百度定位
     */
    private void releaseBaiduLocation() {
        // Requires mClient to be non-null. onDestroy and initBaiduLocation check it first; the
        // STOP case relies on PREPARE having created it.
        mClient.unRegisterLocationListener(mBdLocationListener);
        mClient.stop();
        mBdLocationListener = null;
        mClient = null;
    }

    /**
     * 拿到gps状态监听类
     */
    private void initGpsListener() {
        // The listeners of an earlier PREPARE go first.
        if (mGpsListener != null) {
            mGpsListener.unRegisterLocationListener();
            mGpsListener.unRegisterStatusListener();
        }
        // Built on the application context so it does not hold this service.
        mGpsListener = new GpsStatusListener(mContext);
        mGpsListener.registerStatusListener();
        mGpsListener.registerLocationListener();
    }

    /**
     * 初始化text-to-speech引擎
     */
    private void initTTS() {
        // A previous engine is released before settings are read again, so a changed voice choice
        // applies from this PREPARE on.
        if (mTTSManager != null) {
            mTTSManager.release();
        }
        SettingPersonManager.getInstance(mContext);
        SettingPersonInfo mSettingPersonInfo = SettingPersonManager.getPersonInfo();
        // Voice choice 1 selects voice type "0"; any other choice keeps "2".
        String voiceType = "2";
        if (mSettingPersonInfo.getSettingVoiceChoice() == 1) {
            voiceType = "0";
        }
        // The engine is initialised only when voice is on; isSpeek also gates each later speak
        // call.
        isSpeek = mSettingPersonInfo.getSettingVoiceSwitch();
        if (mSettingPersonInfo.getSettingVoiceSwitch()) {
            mTTSManager.init(voiceType);
        }
    }

    /**
     * OnCreate方法，service创建时执行一次
     */
    @Override
    public void onCreate() {
        mTraceReceiver = new TraceMsgReceiver();
        IntentFilter mTraceFilter = new IntentFilter();
        mTraceFilter.addAction(Constant.ACTION_TRACE_CONTINUE);
        mTraceFilter.addAction(Constant.ACTION_TRACE_PAUSE);
        mTraceFilter.addAction(Constant.ACTION_TRACE_START);
        mTraceFilter.addAction(Constant.ACTION_TRACE_STOP);
        mTraceFilter.addAction(Constant.ACTION_TRACE_PREPARE);
        // Registered for all five trace actions before anything else, so the CONTINUE broadcast
        // sent further down can be received.
        this.registerReceiver(mTraceReceiver, mTraceFilter);

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TIME_TICK);
        this.registerReceiver(mReceiver, filter);
        IntentFilter filterWidgetUpdate = new IntentFilter();
        filterWidgetUpdate.addAction(ACTION_WIDGETPROVIDER_UPDATE);
        // Each action gets its own filter but the same receiver; onReceive tells them apart by
        // action string.
        this.registerReceiver(mReceiver, filterWidgetUpdate);
        IntentFilter filterSettingNotification = new IntentFilter();
        filterSettingNotification.addAction(ACTION_SETTING_NOTIFICATION);
        this.registerReceiver(mReceiver, filterSettingNotification);

        Log.d(TAG, "onCreate");

        // 初始化全局变量
        mSensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);

        mContext = getApplicationContext();
        mHelper = DatabaseHelper.getHelper(mContext);
        // getDefaultSensor returns null on devices without a step counter; sensor() will try again
        // when startStep runs.
        mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        handlerThread = new HandlerThread("sensorThread");
        // Must be started before startStep, which builds a Handler on this thread's looper.
        handlerThread.start();
        try {
            // If this throws, the DAO stays null and init's query fails at its first call.
            mCalorieInfoValueDao = mHelper.getCalorieInfoDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        mAppData = new AppData(this);
        mData = new AccessData(this);
        // 数据库初始化
        init();
        startStep();

        // Placed after mData is built, because updateNotification reads today's rows through it.
        initNotification();
        // 获取文本朗读类实例
        mTTSManager = TTSManager.getInstance(getApplicationContext());
        // 记录运动开关状态
        mTraceStatus =
                (int) SPUtils.get(mContext, Constant.KEY_TRACE_STATUS, Constant.TRACE_STOP);
        // 初始化电话状态监听
        initPhoneManager();
        // 重启判断是否处在运动单上
        if (mTraceStatus != Constant.TRACE_STOP) {
            boolean mIsRun = TraceUtils.isRunning(getApplicationContext());
            // The same jitter limits as PREPARE sets.
            mLimit = mIsRun ? 5 : 2;
            initGpsListener();
            initBaiduLocation();
            mTraceDataManager = TraceDataManager.getInstance(getApplicationContext());
            initTTS();
            // Starts the GPS timeout from now; the old value would let the first tick mark GPS bad
            // at once.
            mLastReceiveTime = System.currentTimeMillis();
            // Routed through TraceMsgReceiver, whose CONTINUE case starts the client created just
            // above, the timer and a new step segment.
            sendBroadcast(Constant.ACTION_TRACE_CONTINUE);
            // 注册屏幕开关广播
            registerAlarmReceiver();
            // 为了连续运动，做了一个wakelock防止休眠
            acquireWakeLock();
        }
        externalInterface = new ExternalInterface(this);
        super.onCreate();

        // Without a user the service stops itself; onDestroy then sees no user and cancels the
        // notification instead of restarting.
        if (!externalInterface.hasUser()) {
            Intent intent = new Intent();
            intent.setClass(mContext, FxService.class);
            stopService(intent);
        }
    }

    /*
     * 初始化数据库
     */
    public void init() {
        // The LIKE pattern "date%" matches any createTime beginning with today's date, e.g.
        // "2000-01-01%" would match "2000-01-01 08:30".
        String time = AccessData.getdata("yyyy-MM-dd");// 系统当前时间（不带时分秒）
        // 从数据库获取当天计步数据
        try {
            List<CalorieInfoValue> list = null;

            list = mCalorieInfoValueDao.queryBuilder().where()
                    .like("createTime", (time + "%")).query();
            // 若数据库当天无计步数据，则创建新计步数据
            if (list.size() == 0) {
                mCalorieInfoValue = new CalorieInfoValue(FxService.this);
            } else {
                // 若数据库当天有计步数据，则获取第一组数据
                mCalorieInfoValue = list.get(0);
                // A row read from the database lacks the AppData that a constructed row gets, so
                // it is attached here.
                mCalorieInfoValue.setAppData(mAppData);
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        mCalorieInfoValue.setCreateTime(AccessData.getdata("yyyy-MM-dd"));
        // Both callbacks are empty, so value changes trigger nothing in this service.
        mCalorieInfoValue.setOnCalorieValueEventListener(new OnCalorieValueEventListener() {

            @Override
            public void onFrequencyChange(CalorieInfoValue value) {
            }

            @Override
            public void onCalorieChange(CalorieInfoValue value) {
            }
        });
    }

    /**
     * Acts only when manager and listener both exist. It nulls the manager and sensor too, so
     * startStep fetches them again through SensorMgr and sensor.
     */
    public void stopStep() {
        if (mSensorMgr != null && mCalorieListener != null) {
            Log.d(TAG, "stopStep");
            mSensorMgr.unregisterListener(mCalorieListener, mSensor);

            mCalorieListener = null;
            mSensorMgr = null;
            mSensor = null;
        }
    }

    /**
     * Order matters: stopStep clears any earlier registration, then the manager, listener and
     * sensor are recreated lazily before registering.
     */
    public void startStep() {
        stopStep();
        SensorMgr();
        // The listener receives mCalorieInfoValue and the DAO as they are at this call.
        CalorieListener();

        sensor();
        // The Handler only supplies handlerThread's looper, so sensor events are handled off the
        // main thread.
        Handler h = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "111111111111111111111111");
            }
        };
        mSensorMgr.registerListener(mCalorieListener, mSensor,
                SensorManager.SENSOR_DELAY_NORMAL, h);
    }

    /**
     * Each call inserts mCalorieInfoValue as a new row through DAO.create.
     */
    public void saveCacheData() {
        try {
            mCalorieInfoValueDao.create(mCalorieInfoValue);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void sensor() {
        if (mSensor == null) {
            mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        }
    }

    public void CalorieListener() {
        if (mCalorieListener == null) {
            mCalorieListener = new CalorieValueListener(FxService.this,
                    mCalorieInfoValue, mCalorieInfoValueDao);
        }
    }

    public void SensorMgr() {
        if (mSensorMgr == null) {
            mSensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        }
    }

    /**
     * onStartCommand方法，每次启动服务时都会执行
     *
     * @param intent
     * @param flags
     * @param startId
     * @return 父类返回的启动模式
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read again on every start command, since the receiver may have changed it in an earlier
        // process.
        mTraceStatus =
                (int) SPUtils.get(mContext, Constant.KEY_TRACE_STATUS, Constant.TRACE_STOP);
        if (mTraceStatus != Constant.TRACE_STOP) {
            // Restores totals from the last stored TraceTemp. E.g. distance 2350 and 600 s give
            // mTotalSecond 601 and mStageDistance 350.
            TraceTemp temp = mTraceDataManager.getLastTraceTemp();
            if (temp != null) {
                mTotalDistance = temp.totalDistance;
                // The +1 keeps the next tick from reusing the second already stored.
                mTotalSecond = temp.totalConsuming + 1;
                mStageDistance = mTotalDistance % STAGE_TARGET_DISTANCE;
                mLastPoint = new LatLng(temp.latitude, temp.longitude);
            }
        }
        // For current target SDKs the superclass returns START_STICKY, so the system recreates the
        // service after killing it.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    /**
     * onStart方法，基本废弃，被onStartCommand取代
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // The default onStartCommand calls onStart, so each start command also reaches init and
        // reloads today's row.
        super.onStart(intent, startId);
        init();
    }

    /**
     * onDestroy方法，当服务被系统杀死时会执行
     */

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        this.unregisterReceiver(mReceiver);
        stopStep();
        // Ends the sensor looper after stopStep has unregistered the listener that used it.
        handlerThread.quit();
        // 解除绑定
        this.unregisterReceiver(mTraceReceiver);
        // LISTEN_NONE detaches the call-state listener added in initPhoneManager.
        mPhoneManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // A running trace's timer, location, GPS listeners, screen receiver and wake lock go with
        // this service; the restart path in onCreate sets them up again.
        cancelTimer();
        if (mClient != null) {
            releaseBaiduLocation();
        }
        if (mGpsListener != null) {
            mGpsListener.unRegisterLocationListener();
            mGpsListener.unRegisterStatusListener();
        }
        unRegisterAlarmReceiver();
        releaseWakeLock();
        // While a user exists the service starts itself again right away; without one the
        // notification is removed.
        if (externalInterface.hasUser()) {
            Intent intent = new Intent();
            intent.setClass(mContext, FxService.class);
            startService(intent);
        } else {
            mNotificationManager.cancel(100);
        }

    }

    /**
     * 服务被绑定时会执行
     */

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    /**
     * 服务被解绑时会执行
     */

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    private void initNotification() {

        // Random request codes give each PendingIntent a distinct code, so getActivity does not
        // hand back an earlier one.
        mRequestCode = new Random();
        // 建立通知栏
        mNotificationManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationIntent = new Intent(mContext, Splash.class);
        // SINGLE_TOP reuses the splash activity if it is already on top instead of stacking a
        // copy.
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mBuilder = new NotificationCompat.Builder(mContext);
        mContentView =
                new RemoteViews(mContext.getPackageName(), R.layout.custom_notification);
        mBuilder.setContent(mContentView);

        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setPriority(0);
        mBuilder.setWhen(System.currentTimeMillis());
        // Ongoing means the user cannot swipe the notification away; only cancel(100) removes it.
        mBuilder.setOngoing(true);
        mNotification = mBuilder.build();

        SettingPersonManager.getInstance(mContext);
        SettingPersonInfo mSettingPersonInfo = SettingPersonManager.getPersonInfo();
        // Built in every case, but posted only while the steps setting is on.
        if (mSettingPersonInfo.getSettingSteps()) {
            updateNotification();
        }
    }

    // 更新顶部通知栏
    private void updateNotification() {
        List<CalorieInfoValue> list = mData.getCalorieInfoValue();
        // Needs at least one stored row, unless overnight is set, in which case no row is read.
        if ((list != null && !list.isEmpty() && list.size() != 0) || overnight) {
            PersonManager.getInstance(Sport.mInstance);
            PersonInfo personInfo = PersonManager.getPersonInfo();
            if (!overnight) {
                String temp = getResources().getString(R.string.notification_day_step,
                        String.valueOf(list.get(0).getFrequency()));
                String step1;
                // Target 8000 with 5200 steps shows 2800 steps left; at or above target it shows
                // the completed text.
                if (personInfo.getTarget() > list.get(0).getFrequency()) {
                    step1 = getResources().getString(
                            R.string.notification_day_target_step,
                            String.valueOf(personInfo.getTarget()
                                    - list.get(0).getFrequency()));
                } else {
                    step1 = getResources().getString(
                            R.string.notification_day_target_step_complete);
                }
                mNotification.contentView.setTextViewText(R.id.notify_day_step, temp);
                mNotification.contentView.setTextViewText(R.id.notify_day_target_step,
                        step1);
            } else {
                String temp1 = getResources().getString(
                        R.string.notification_day_step,
                        "0");
                String step2 = getResources().getString(
                        R.string.notification_day_target_step,
                        personInfo.getTarget());
                mNotification.contentView.setTextViewText(R.id.notify_day_step, temp1);
                mNotification.contentView.setTextViewText(R.id.notify_day_target_step,
                        step2);
                // Cleared so later refreshes read real counts again.
                overnight = false;
            }

            Intent settingIntent = new Intent(mContext, SettingActivity.class);
            PendingIntent settingPendingIntent =
                    PendingIntent.getActivity(mContext, mRequestCode.nextInt(),
                            settingIntent, 0);
            mNotification.contentView.setOnClickPendingIntent(
                    R.id.notify_setting_icon, settingPendingIntent);
            mNotification.contentIntent =
                    PendingIntent.getActivity(mContext, mRequestCode.nextInt(),
                            mNotificationIntent, 0);
            // A notify with the same id replaces the existing notification instead of adding
            // another.
            mNotificationManager.notify(
                    100,
                    mNotification);
        } else {
            Log.d(TAG, "notification_getdata_error");
        }

    }

    private void speekStage(String totalDistance, String totalConsuming,
            String stageConsuming) {
        // Nothing is built or spoken while voice is off.
        if (isSpeek) {
            mStageText = new ArrayList<>();
            if (TraceUtils.isRunning(getApplicationContext())) {
                mStageText
                        .add(getResources().getString(R.string.str_trace_speek_distance_run));
            } else {
                mStageText
                        .add(getResources()
                                .getString(R.string.str_trace_speek_distance_walk));
            }
            // Phrases are spoken in list order: mode, kilometres, unit, total time, last-stage
            // time, then two closing phrases.
            mStageText.add(totalDistance);
            mStageText.add(getResources().getString(R.string.str_trace_distance_unit));
            mStageText.add(getResources().getString(R.string.str_trace_speek_consuming));
            mStageText.add(totalConsuming);
            mStageText.add(getResources()
                    .getString(R.string.str_trace_speek_last_dating));
            mStageText.add(stageConsuming);
            mStageText.add(getResources().getString(R.string.str_trace_speek_great));
            mStageText.add(getResources().getString(R.string.str_trace_speek_fighting));
            mTTSManager.speak(mStageText);
        }
    }

    /**
     * Clears the in-memory totals after STOP; the stored TraceTemp records stay untouched.
     */
    private void resetData() {
        mTotalSecond = 0L;
        mTotalDistance = 0L;
        mStageDistance = 0L;
        mLastPoint = null;
    }

    private void newTraceTemp(LatLng latLng, boolean isNode) {
        mTraceTemp = new TraceTemp();
        if (latLng == null) {
            // -1 for both coordinates marks a tick without a usable point.
            mTraceTemp.latitude = -1;
            mTraceTemp.longitude = -1;
        } else {
            mTraceTemp.latitude = latLng.latitude;
            mTraceTemp.longitude = latLng.longitude;
        }
        mTraceTemp.totalConsuming = mTotalSecond;
        mTraceTemp.totalDistance = mTotalDistance;
        mTraceTemp.isStageNode = isNode;
    }

    private void startTimer() {
        if (mTimer == null) {
            // A daemon timer, so its thread does not keep the process alive.
            mTimer = new Timer(true);
            mSecondTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mContext == null) {
                        mTimer.cancel();
                    }
                    // Snapshots the totals before this tick's increment, so the first record
                    // carries second 0 after START.
                    newTraceTemp(mCurrentPoint, false);
                    if (isGPSBad) {
                        mTraceTemp.latitude = -1;
                        mTraceTemp.longitude = -1;
                    }
                    // Example: at 1030 total and 1030 stage, a stage is spoken, the record becomes
                    // a stage node and mStageDistance drops to 30.
                    if (mStageDistance >= STAGE_TARGET_DISTANCE) {
                        TraceTemp lastStage =
                                mTraceDataManager.getLastTraceTempStage();
                        // Stage time is the total seconds minus the totalConsuming of the last
                        // stored stage node.
                        long stageConsuming =
                                mTotalSecond - lastStage.totalConsuming;
                        mStageDistance = mTotalDistance % STAGE_TARGET_DISTANCE;
                        mTraceTemp.isStageNode = true;
                        // Whole kilometres by integer truncation: 2030 gives "2".
                        speekStage(String.valueOf((int) (mTotalDistance / 1000)),
                                TraceUtils.formatDatingChina(mTotalSecond),
                                TraceUtils.formatDatingChina(stageConsuming));
                    }
                    // Records are stored only while running; a paused trace still broadcasts but
                    // writes nothing.
                    if (mTraceStatus == Constant.TRACE_RUNNING) {
                        mTraceDataManager.addOrUpdTraceTemp(mTraceTemp);
                    }
                    Intent intent =
                            new Intent(Constant.ACTION_TRACE_UPDATE);
                    intent.setPackage(getPackageName());
                    intent.putExtra(Constant.KEY_TOTAL_CONSUMING, mTotalSecond);
                    String tempStr = "";
                    if (mTraceTemp != null) {
                        tempStr = GsonUtil.toJson(mTraceTemp);
                    }
                    intent.putExtra(Constant.KEY_CURRENT_POINT, tempStr);
                    sendBroadcast(intent);
                    // Incremented after the broadcast, so listeners see the second the record was
                    // taken at.
                    mTotalSecond++;
                    // After 5 s with no GPS fix a location is requested each tick. After 10 s, GPS
                    // is marked bad once, and the step count at that moment becomes the base for
                    // estimating distance from steps.
                    // STOP may release the client while this tick runs.
                    LocationClient client = mClient;
                    if (client != null && !client.isStarted()) {
                        client.start();
                    }
                    long currentTime = System.currentTimeMillis();
                    // Uses the local copy of mClient taken above, because STOP may null the field
                    // during this tick.
                    if (client != null && currentTime - mLastReceiveTime > 5 * 1000) {
                        client.requestLocation();
                    }
                    if (currentTime - mLastReceiveTime > 10 * 1000
                            && !isGPSBad) {
                        isGPSBad = true;
                        mTTSManager.speak(
                                getResources().getString(
                                        R.string.str_trace_speek_gps_bad),
                                false, isSpeek);
                        String today = TimeFormatHelper.getYMD();
                        int currentStep = getStep(today);
                        SPUtils.put(mContext, Constant.KEY_GPS_STOP_STEP,
                                currentStep);
                        // The distance and step count at the moment GPS was lost go to TraceUtils
                        // for its step-length estimate.
                        TraceUtils.calcuteStepLength(getApplicationContext(),
                                mTotalDistance, currentStep);
                    } else if (isGPSBad) {
                        // GPS信号差时根据步数估算距离
                        String today = TimeFormatHelper.getYMD();
                        List<CalorieInfoValue> list = mData
                                .getCalorieInfoValue(today);
                        if(list != null && !list.isEmpty()) {
                            int currentStep = list.get(0).getFrequency();
                            int gpsStopStep = (int) SPUtils.get(mContext,
                                    Constant.KEY_GPS_STOP_STEP, 0);
                            // Example: base 4000 and 4030 now gives 30 steps; if the count fell
                            // below the base, as with a new day's row, the whole current count is
                            // used.
                            int stepDelta = (currentStep - gpsStopStep) >= 0 ? (currentStep - gpsStopStep)
                                    : currentStep;
                            float tempDistance = TraceUtils.calcuteDistance(
                                    mContext, stepDelta);
                            mTotalDistance += tempDistance;
                            mStageDistance += tempDistance;
                            // Moves the base forward so the next tick counts only newer steps.
                            SPUtils.put(mContext, Constant.KEY_GPS_STOP_STEP,
                                    currentStep);
                        }
                    }
                }
            };
            // First run after 1 s, then every 1 s.
            mTimer.schedule(mSecondTimerTask, 1000, 1000);
        }
    }

    private void cancelTimer() {
        if (mTimer != null) {
            // Timer.cancel stops future runs; a run already under way finishes.
            mTimer.cancel();
            mTimer = null;
        }
        if (mSecondTimerTask != null) {
            mSecondTimerTask.cancel();
            mSecondTimerTask = null;
        }
    }

    // 保存运动开始时的步数
    private void startTraceStep() {
        if (!isFirstStartStep) {
            endTraceStep();
        }
        String today = TimeFormatHelper.getYMD();
        // The begin count is today's step total, or 0 when today has no row.
        List<CalorieInfoValue> list = mData.getCalorieInfoValue(today);
        int beginStep = 0;
        if(!list.isEmpty()) {
            beginStep = list.get(0).getFrequency();
        }
        // The begin count and its date are later compared by endTraceStep to split the segment
        // across days.
        SPUtils.put(mContext, Constant.KEY_BEGIN_STEP, beginStep);
        SPUtils.put(mContext, Constant.KEY_START_STEP_TIME,
                TimeFormatHelper.getYMD());
    }

    // 计算并保存运动过程中的步数
    private void endTraceStep() {
        String startDate = (String) SPUtils.get(mContext,
                Constant.KEY_START_STEP_TIME, TimeFormatHelper.getYMD());
        String endDate = TimeFormatHelper.getYMD();
        int startStep = (int) SPUtils.get(mContext, Constant.KEY_BEGIN_STEP, 0);
        String traceStartTime = (String) SPUtils.get(mContext,
                Constant.KEY_TRACE_START_TIME, TimeFormatHelper.getDate());
        // Trace started within one day of today, as TimeFormatHelper.isOneDay reports: the steps
        // of this segment, end minus begin, go to KEY_TOTAL_STEP_1. E.g. 3000 to 4500 adds 1500.
        if (TimeFormatHelper.isOneDay(traceStartTime, endDate)) { // 运动开始一天内
            int totalStep = (int) SPUtils.get(mContext, Constant.KEY_TOTAL_STEP_1,
                    0);
            List<CalorieInfoValue> mValues = mData
                    .getCalorieInfoValue(endDate);
            if (!mValues.isEmpty()) {
                int endStep = mData.getCalorieInfoValue(endDate).get(0)
                        .getFrequency();
                totalStep += (endStep - startStep);
                SPUtils.put(mContext, Constant.KEY_TOTAL_STEP_1, totalStep);
            }
        } else if (TextUtils.equals(startDate, endDate)) { // 运动开始多天
            int totalStep = (int) SPUtils.get(mContext, Constant.KEY_TOTAL_STEP_2,
                    0);
            int endStep = 0;
            List<CalorieInfoValue> values = mData.getCalorieInfoValue(endDate);
            if(!values.isEmpty()) {
                endStep = values.get(0).getFrequency();
            }
            totalStep += (endStep - startStep);
            SPUtils.put(mContext, Constant.KEY_TOTAL_STEP_2, totalStep);
        } else {
            int totalStep1 = (int) SPUtils.get(mContext, Constant.KEY_TOTAL_STEP_1,
                    0);
            int endOfPreStep = 0;
            if (!mData.getCalorieInfoValue(startDate).isEmpty()) {
                endOfPreStep = mData.getCalorieInfoValue(startDate).get(0)
                        .getFrequency();
            }
            totalStep1 += (endOfPreStep - startStep);
            SPUtils.put(mContext, Constant.KEY_TOTAL_STEP_1, totalStep1);
            int totalStep2 = 0;
            List<CalorieInfoValue> values = mData.getCalorieInfoValue(endDate);
            if(!values.isEmpty()) {
                totalStep2 = values.get(0).getFrequency();
            }
            SPUtils.put(mContext, Constant.KEY_TOTAL_STEP_2, totalStep2);
        }
    }

    // 清除计步信息（只在运动开始时清除）
    private void clearTraceStep() {
        // Called only from PREPARE, so each new trace starts its step totals and day-change flag
        // from zero.
        SPUtils.put(mContext, Constant.KEY_IS_ACCRESS_DAY, false);
        SPUtils.put(mContext, Constant.KEY_TOTAL_STEP_1, 0);
        SPUtils.put(mContext, Constant.KEY_TOTAL_STEP_2, 0);
        SPUtils.put(mContext, Constant.KEY_START_STEP_TIME, "");
        SPUtils.put(mContext, Constant.KEY_BEGIN_STEP, 0);
    }

    private void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * 应用内更新
     */
    private void updateApk(int day, int hour) {
        // Runs only with network, on odd days of the month, between 08:00 and 22:59. E.g. day 15
        // at 10:00 passes, day 14 does not.
        if (AccessData.isNetworkAvailable(mContext) && day % 2 == 1 && hour >= 8 && hour <= 22) {
            PersonManager mManager = PersonManager.getInstance(mContext);
            PersonInfo personInfo = PersonManager.getPersonInfo();
            SettingPersonManager.getInstance(mContext);
            SettingPersonInfo mSettingPersonInfo = SettingPersonManager.getPersonInfo();
            // Update checks also need the WLAN setting to be on.
            if (mSettingPersonInfo.getSettingWlan()) {
                //没有更新时间的初始值，默认为null
                if (personInfo.getToUpdatTime() == null ||
                        personInfo.getToUpdatTime().equals("null") ||
                        !personInfo.getToUpdatTime().equals(AccessData.getdata("yyyy-MM-dd"))) {
                    UpdateAgent.setUpdateUIStyle(1);
                    UpdateAgent.update(mContext);
                    // Today's date is saved right after the check is started, whatever its result.
                    personInfo.setToUpdatTime(AccessData.getdata("yyyy-MM-dd"));
                    mManager.updatePersonInfo(personInfo);
                }
            }
        }
    }

    // 利用wakelock使cpu在屏幕锁屏时仍可以运行
    private void acquireWakeLock() {
        // A lock already created is kept, so repeated calls do not stack acquisitions.
        if (null == mWakeLock) {
            PowerManager pm =
                    (PowerManager) this
                            .getSystemService(Context.POWER_SERVICE);
            mWakeLock =
                    pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                                    | PowerManager.ON_AFTER_RELEASE, getClass()
                                    .getCanonicalName()
                    );
            if (null != mWakeLock) {
                Log.i(TAG, "call acquireWakeLock");
                mWakeLock.acquire();
            }
        }
    }

    // 释放wakelock
    @SuppressLint("Wakelock")
    private void releaseWakeLock() {
        // Only a held lock is released, which avoids the exception that releasing an unheld lock
        // throws.
        if (null != mWakeLock && mWakeLock.isHeld()) {
            Log.i(TAG, "call releaseWakeLock");
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Returns the frequency of the first row stored for the date, or 0 when there is none.
     */
    private int getStep(String date) {
        int currentStep = 0;
        List<CalorieInfoValue> list =
                mData.getCalorieInfoValue(date);
        if (list != null && !list.isEmpty()) {
            currentStep = list.get(0).getFrequency();
        }
        return currentStep;
    }

    /*
     * 百度定位回调，获取坐标并处理
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes whose latitude or longitude is zero or below are dropped before anything is
            // broadcast.
            if (location.getLatitude() <= 0 || location.getLongitude() <= 0) {
                return;
            }
            LatLng currentPoint =
                    new LatLng(location.getLatitude(), location.getLongitude());
            // Every remaining fix is broadcast for display, whatever its type; only GPS-type fixes
            // change trace totals below.
            Intent intent =
                    new Intent(Constant.ACTION_LOCATION_CHANGE);
            intent.setPackage(getPackageName());
            intent.putExtra(Constant.KEY_CURRENT_LOCATION, GsonUtil.toJson(currentPoint));
            sendBroadcast(intent);
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                if (isLengthStart) {
                    isLengthStart = false;
                    String today = TimeFormatHelper.getYMD();
                    int currentStep = getStep(today);
                    TraceUtils.addLengthStart(getApplicationContext(),
                            mTotalDistance, currentStep);
                }
                // Any GPS fix resets the timer's 5 s and 10 s timeouts.
                mLastReceiveTime = System.currentTimeMillis();
                // The first usable point, or a placeholder with -1 coordinates, only sets the
                // start; no distance is added.
                if (mLastPoint == null || mLastPoint.latitude <= 0
                        || mLastPoint.longitude <= 0) {
                    mLastPoint = currentPoint;
                    mCurrentPoint = currentPoint;
                } else {
                    if (!isGPSBad) {
                        double distance =
                                DistanceUtil.getDistance(mLastPoint, currentPoint);
                        // With mLimit 5 a 3-unit step is ignored and mLastPoint is kept, so small
                        // moves build up until one exceeds the limit.
                        if (distance < mLimit) {
                            return;
                        }
                        // Trims the stage to the remainder of the total before adding. E.g. total
                        // 1950 gives stage 950; adding 80 makes total 2030 and stage 1030, and the
                        // next tick announces.
                        mStageDistance = mTotalDistance % STAGE_TARGET_DISTANCE;
                        mTotalDistance += distance;
                        mStageDistance += distance;
                    } else {
                        // On recovery only the announcement and flags change; the gap was already
                        // covered by step-based distance, so no coordinate distance is added.
                        mTTSManager.speak(
                                FxService.this.getResources().getString(
                                        R.string.str_trace_speek_gps_back),
                                false, isSpeek);
                        // isLengthStart is set again so the next GPS fix sends a fresh length
                        // start.
                        isGPSBad = false;
                        isLengthStart = true;
                    }
                    mCurrentPoint = currentPoint;
                    mLastPoint = currentPoint;
                }
            }
        }
    }

    /**
     * Handles the trace lifecycle. PREPARE sets up location, GPS, voice and step bookkeeping;
     * START, PAUSE, CONTINUE and STOP drive the timer and step segments.
     */
    private class TraceMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Constant.ACTION_TRACE_START: // 开始运动
                    // mTraceDataManager must be set before the timer starts, since each tick reads
                    // stage nodes and stores records through it.
                    mTraceStatus = Constant.TRACE_RUNNING;
                    mTraceTemp = new TraceTemp();
                    mLastReceiveTime = System.currentTimeMillis();
                    String beginStr =
                            getResources()
                                    .getString(R.string.str_trace_speek_begin);
                    mTTSManager.speak(beginStr, false, isSpeek);
                    acquireWakeLock();
                    mTraceDataManager =
                            TraceDataManager.getInstance(getApplicationContext());
                    startTimer();
                    // After PREPARE isFirstStartStep is true, so this records the begin count
                    // without closing an earlier segment.
                    startTraceStep();
                    break;
                case Constant.ACTION_TRACE_STOP: // 结束运动
                    mTraceStatus = Constant.TRACE_STOP;
                    String endStr =
                            mContext
                                    .getResources()
                                    .getString(R.string.str_trace_speek_end);
                    // The end phrase passes true as the second speak argument, where every other
                    // phrase passes false.
                    mTTSManager.speak(endStr, true, isSpeek);
                    // Relies on PREPARE having created the GPS listener and location client.
                    mGpsListener.unRegisterLocationListener();
                    mGpsListener.unRegisterStatusListener();
                    releaseBaiduLocation();
                    cancelTimer();
                    // The totals are reset before the step segment is closed; endTraceStep reads
                    // only preferences and stored rows.
                    resetData();
                    endTraceStep();
                    mTraceDataManager = null;
                    unRegisterAlarmReceiver();
                    releaseWakeLock();
                    break;
                case Constant.ACTION_TRACE_PAUSE: // 暂停运动
                    mTraceStatus = Constant.TRACE_PAUSE;
                    // Stops fixes while paused; cancelTimer below stops seconds and records.
                    mClient.stop();
                    String pauseStr =
                            getResources().getString(
                                    R.string.str_trace_speek_pause);
                    mTTSManager.speak(pauseStr, false, isSpeek);
                    cancelTimer();
                    // Closes the current step segment so paused steps are not counted; CONTINUE
                    // opens a new one.
                    endTraceStep();
                    break;
                case Constant.ACTION_TRACE_CONTINUE: // 继续运动
                    // Spoken only when not already running, so the restart CONTINUE from onCreate
                    // stays quiet for a trace that was running.
                    if (mTraceStatus != Constant.TRACE_RUNNING) {
                        String continueStr =
                                getResources().getString(
                                        R.string.str_trace_speek_continue);
                        mTTSManager.speak(continueStr, false, isSpeek);
                    }
                    mTraceStatus = Constant.TRACE_RUNNING;
                    // Restarts fixes stopped by PAUSE; on the restart path the client was just
                    // created in onCreate.
                    mClient.start();
                    startTimer();
                    startTraceStep();
                    break;
                case Constant.ACTION_TRACE_PREPARE: // 做准备
                    boolean mIsRun =
                            TraceUtils.isRunning(getApplicationContext());
                    // Run or walk decides the jitter limit used by the location callback.
                    mLimit = mIsRun ? 5 : 2;
                    isGPSBad = false;
                    isLengthStart = true;
                    initTTS();
                    initGpsListener();
                    initBaiduLocation();
                    // Asks for a fix at once rather than waiting for the first 2 s scan.
                    mClient.requestLocation();
                    clearTraceStep();
                    registerAlarmReceiver();
                    // Lets the following START record its begin count without closing a segment.
                    isFirstStartStep = true;
                    break;
            }
        }

    }
}
