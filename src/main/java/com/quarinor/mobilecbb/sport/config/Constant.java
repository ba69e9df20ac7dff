/*
 * Gathers shared fixed values in one class and holds no logic or state. It has integer codes for
 * results and request kinds, timeout figures, and action strings under the app package for
 * starting, pausing, resuming, stopping and preparing a trace and for GPS and location changes. It
 * also has string keys for trace, step, distance, phone and login values. A change to any value
 * changes what matches wherever the constant is compared or looked up.
 */
package com.quarinor.mobilecbb.sport.config;

/**
 * 配置文件
 */
public class Constant {

    /**
     * The two result codes are 1 and 2, so zero or any other number matches neither.
     */
    public static final int HTTP_RESULT_OK = 1;
    public static final int HTTP_REUSLT_BAD = 2;

    /**
     * Login and share request codes differ (1 and 2), so one int can tell them apart.
     */
    public final static int WX_REQUEST_LOGIN = 1;
    public final static int WX_REQUEST_SHARE = 2;
    public final static String KEY_WX = "wx_request";

    /**
     * The first two timeouts are equal at 12000, and getOut is five times that.
     */
    public static final int timeOut = 12000;
    public static final int connectOut = 12000;
    public static final int getOut = 60000;


    public static String ACTION_DESKTOP_CLICK_PLAY = "action_desktop_click_play";

    // 是否开启调试
    public static final boolean DEBUG = true;

    // 开始记录运动轨迹
    public static final String ACTION_TRACE_START = "com.quarinor.mobilecbb.sport.ACTION_TRACE_START";
    // 暂停记录运动轨迹
    public static final String ACTION_TRACE_PAUSE = "com.quarinor.mobilecbb.sport.ACTION_TRACE_PAUSE";
    // 继续记录运动轨迹
    public static final String ACTION_TRACE_CONTINUE = "com.quarinor.mobilecbb.sport.ACTION_TRACE_CONTINUE";
    // 结束记录运动轨迹
    public static final String ACTION_TRACE_STOP = "com.quarinor.mobilecbb.sport.ACTION_TRACE_STOP";
    // 准备记录运动轨迹
    public static final String ACTION_TRACE_PREPARE = "com.quarinor.mobilecbb.sport.ACTION_TRACE_PREPARE";
    // gps状态变化
    public static final String ACTION_GPS_CHANGE = "com.quarinor.mobilecbb.sport.ACTION_GPS_CHANGE";
    // 位置移动同步
    public static final String ACTION_LOCATION_CHANGE = "com.quarinor.mobilecbb.sport.ACTION_LOCATION_CHANGE";
    // 记录轨迹信息更新
    public static final String ACTION_TRACE_UPDATE = "com.quarinor.mobilecbb.sport.ACTION_TRACE_UPDATE";

    // 运动轨迹状态
    public static final String KEY_TRACE_STATUS = "trace_status";
    /**
     * Its string "trace_type" differs from KEY_CURRENT_TRACE_TYPE ("current_trace_type"), so the
     * two keys name separate entries.
     */
    public static final String KEY_TRACE_TYPE = "trace_type";
    // 运动轨迹开始时间
    public static final String KEY_TRACE_START_TIME = "trace_start";
    // gps信号
    public static final String KEY_GPS_STATUS = "gps_status";
    // 当前定位
    public static final String KEY_CURRENT_LOCATION = "current_location";
    // 当前轨迹id
    public static final String KEY_CURRENT_TRACE_NO = "current_trace_no";
    // 当前轨迹类型
    public static final String KEY_CURRENT_TRACE_TYPE = "current_trace_type";
    //手机是否接通电话
    public static final String KEY_PHONE_STATE = "phone_is_busy";
    // 系统步数
    public static final String KEY_BEGIN_STEP = "trace_begin_step";
    /**
     * Every key string in this class is distinct, so no two of these step and distance keys name
     * the same entry.
     */
    public static final String KEY_START_STEP_TIME = "trace_start_step_time";
    public static final String KEY_GPS_STOP_STEP = "gps_stop_step";
    public static final String KEY_STEP_LENGTH = "step_length";
    public static final String KEY_LENGTH_DIS_START = "gps_ok_dis_start";
    public static final String KEY_LENGTH_STEPS_START = "gps_ok_steps_start";
    //轨迹地点
    public static final String KEY_CURRENT_POINT = "current_point";
    //总步数
    public static final String KEY_TOTAL_STEP_1 = "trace_total_step1";
    /**
     * These two step keys differ only in their last digit.
     */
    public static final String KEY_TOTAL_STEP_2 = "trace_total_step2";
    //总距离
    public static final String KEY_TOTAL_DISTANCE_1 = "trace_total_distance_1";
    /**
     * Unlike KEY_TOTAL_DISTANCE_1, this key has no "trace_" prefix.
     */
    public static final String KEY_TOTAL_DISTANCE = "total_distance";
    //总耗时
    public static final String KEY_TOTAL_CONSUMING = "total_consuming";

    public static final String KEY_IS_ACCRESS_DAY = "is_accress_day";
    // 轨迹暂停
    public static final int TRACE_PAUSE = 1;
    // 轨迹停止
    public static final int TRACE_STOP = 2;
    // 轨迹继续
    public static final int TRACE_RUNNING = 0;
    // 超速秒数
    public static final int TRACE_OVERSPEED_SECOND = 150;


    //登录cookie
    public static final String USERNAMECOOKIE = "cookieName";
    /**
     * The saved name, password and remember-flag keys sit together with USERSID, whose key is
     * "user".
     */
    public static final String USERPASSWORDCOOKIE = "cookiePassword";
    public static final String USERPASSWORDREMEMBERCOOKIE = "cookieRemember";
    public static final String USERSID = "user";

    public static final String sharePath = "step_share";
}
