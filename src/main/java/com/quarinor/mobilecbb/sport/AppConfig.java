/*
 * Holds app-wide constants: server endpoints built by joining a base URL, a module segment and a
 * path; cache directory paths relative to a storage root; date-format patterns; and device and
 * package details captured once. Static fields are initialized in declaration order when the class
 * is first used. The device fields read through sContext, which comes from Sport.mInstance. That
 * instance must therefore exist before any field here is first touched, or the context-based
 * initializers fail and the class cannot load.
 */
package com.quarinor.mobilecbb.sport;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.quarinor.mobilecbb.sport.tools.Tools;

/**
 * 程序级别的配置类</br>
 * 
 */
public class AppConfig {
	public static final Context sContext = Sport.mInstance;
	/** 服务器地址 */
	public static final String URL_PREX = "https://sport.example/";
	public static final String URL_MID = URL_PREX + "Pedometer/";
	public static final String URL_END = ".action";
	// 实际的URL地址：URL_PREX + 下面的地址
	// 步数
	public static final String URL_UPLOAD_DATA = URL_MID + "step/upload";
	public static final String URL_STEP_LIST = URL_MID + "step/list";
	public static final String URL_USER_GET = URL_MID + "user/get";
	public static final String URL_USER_ADD = URL_MID + "user/save";
	public static final String URL_USER_UPDATE = URL_MID + "user/update";
	public static final String URL_USER_UPLOAD = URL_MID + "user/upload";
	public static final String URL_MARK = URL_MID + "step/mark";

	// 轨迹
	public static final String TRACE_BASE_URL = URL_MID + "trace/";
	public static final String URL_UPLOAD_TRACE_HISTORY = TRACE_BASE_URL + "upload";
	public static final String URL_FETCH_TRACE_HISTORY = TRACE_BASE_URL + "fetchTraceHistory";
	public static final String URL_FETCH_TRACE_DETAIL = TRACE_BASE_URL + "getDetails";
	public static final String URL_DELETE_TRACE = TRACE_BASE_URL + "deleteTrace";
	public static final String URL_FETCH_TRACE_STATISTICS = TRACE_BASE_URL + "fetchTraceStatistics";

	/** 本地缓存地址 */
	public static final String FILE_ROOT = "/QuariNorSport/";
	/**
	 * These paths start with a slash so they can be appended to a storage root, as DrawerFragment
	 * does with FileUtils.getSDPath(). THUMB_CACHE_PATH, for example, becomes
	 * "/QuariNorSport/cache/image/thumb/". TTS_FILE_PATH has no trailing slash.
	 */
	public static final String CACHE_PATH = FILE_ROOT + "cache/";
	public static final String IMAGE_CACHE_PATH = CACHE_PATH + "image/";
	public static final String FILE_CACHE_PATH = CACHE_PATH + "file/";
	public static final String THUMB_CACHE_PATH = IMAGE_CACHE_PATH + "thumb/";
	public static final String TTS_FILE_PATH = FILE_ROOT + "tts";

	/** 文件名字设置 */
	public static final String IMAGE_FILE_NAME = "header.jpg";
	/**
	 * Date-format patterns: a full timestamp to the second, and a day-only form.
	 */
	public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATA_PATTERN = "yyyy-MM-dd";
	public static final String URL_UPDATE_SELF = "https://sport.example//marketing/phone!updateSelfAPK.action";
	/** 统计设备的信息 */
	public static final String manufacturer = android.os.Build.MANUFACTURER; // 生产厂商
	public static final String model = android.os.Build.MODEL;
	public static final String androidVersion = android.os.Build.VERSION.RELEASE; // android系统版本号
	/**
	 * Read once from the application context's display metrics at class load, so a later rotation
	 * does not change these values.
	 */
	public static final int screenWidth = sContext.getResources().getDisplayMetrics().widthPixels;
	public static final int screenHeight = sContext.getResources().getDisplayMetrics().heightPixels;
	public static final long ramSize = Tools.getAndroidRamSize();// 机身内存大小
	/**
	 * These TelephonyManager calls need the phone-state permission on Android and can return null,
	 * for example when no SIM is present.
	 */
	public static final String imsi = ((TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	public static final String imei = ((TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	public static final String cpu = android.os.Build.HARDWARE;
	public static final String packageName = sContext.getPackageName();
	public static final String channelID = Tools.readChannelId();
	public static final short lac = 0;
	/**
	 * Package info is looked up separately for each of these two fields.
	 */
	public static final int versionCode = Tools.getPackageInfo(sContext, packageName).versionCode;
	public static final String versionName = Tools.getPackageInfo(sContext, packageName).versionName;

}
