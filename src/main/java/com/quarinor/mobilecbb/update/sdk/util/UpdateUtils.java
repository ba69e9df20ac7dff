package com.quarinor.mobilecbb.update.sdk.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.loopj.android.http.RequestParams;
import com.quarinor.mobilecbb.update.sdk.DownloadService;
import com.quarinor.mobilecbb.update.sdk.UpdateConfig;
import com.quarinor.mobilecbb.update.sdk.UpdateDialogActivity;
import com.quarinor.mobilecbb.update.sdk.UpdateInfo;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtils {
	
	/**
	 * TAG here and in UpdateInfo is fixed at class load, so set this first.
	 */
	public static boolean DEBUG = true;
	
	public static final String DEBUG_TAG = "ljc";
	private static final String TAG = DEBUG ? DEBUG_TAG
			: UpdateUtils.class.getSimpleName();
	
	
	
	public static final int NETWORK_TYPE_WIFI = 0;
	public static final int NETWORK_TYPE_GPRS = 1;
	public static final int NETWORK_TYPE_WLAN = 2;

	public static final String DOWNLOAD_SERVICE_NAME = DownloadService.class.getName();
	public static final String DOWNLOAD_ACTIVITY_NAME = UpdateDialogActivity.class.getName();
    private static final String DEBUG_SERVER_IP = "https://203.0.113.17";
    public static final String URL_UPDATE_TEST = DEBUG_SERVER_IP+"/mop/CheckVersion/checkVersion.htm?";
    private static final String RELEASE_SERVER_IP = "https://sport.example";
    public static final String URL_UPDATE_RELEASE = RELEASE_SERVER_IP+"/mop/CheckVersion/checkVersion.htm?";
    /**
     * Self-update checks use the release endpoint.
     */
    public static final String URL_UPDATE_SELF = URL_UPDATE_RELEASE;
	public static final String URL_END = "/mop/CheckVersion/checkVersion.htm?";
	public static final String URL_UPDATE_TEST_END = "/mop/CheckVersion/checkVersion.htm?";

	// version record of new download package
	public static final String NEW_VERSION_RECORD_PROPERTY = "ver_rec";

	public static final String PERMISSION_INTERNET = "android.permission.INTERNET";
	public static final String PERMISSION_ACCESS_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
	public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

	public static final String DRANOVEL_APP_KEY = "DRANOVEL_APPKEY";
	public static final String DRANOVEL_APP_CHANNEL = "DRANOVEL_CHANNEL";
	
	/**
	 * Resolved once at class load, so a later storage change is not picked up.
	 */
	public static final String UPDATE_PATH = Tools.getSDPath() + "/quarinor/update/";
	public static final String UPDATE_INFO_KEY = "update_info_key";
	
	/**
	 * Set the http post data.
	 * 
	 * @param context
	 *            the Context instance
	 * 
	 * @return the post entity
	 */
    @SuppressLint("NewApi")
    public static RequestParams getVersionInfoHttpPostEntity(Context context) {
		RequestParams postParams = new RequestParams();
		JSONObject postExtras = new JSONObject();
		try {
			// putOpt leaves out null values, so a missing appKey is simply absent from the JSON.
			postExtras.putOpt("verCode", Tools.getVersionCode(context));
			postExtras.putOpt("packageName", context.getPackageName());
			postExtras.putOpt("appKey", UpdateConfig.getAppKey());
			// Everything goes in one "data" parameter; after an early failure the params come back
			// without it.
			postParams.put("data", postExtras.toString());
		} catch (JSONException e) {
			logd("getVersionInfoHttpPostEntity() get Version Info error ");
		} catch (Throwable e) {
			// ignored, the params built so far are returned
		}
		return postParams;
	}

	/**
	 * Parse the Version from the JSONObject.
	 * 
	 * @param jb
	 *            the JSONObject instance
	 * @return the Version bean instance, or null if the package is not found,
	 *         the app key is wrong or the JSON can't be parsed.
	 */
	public static UpdateInfo getVerionInfoFromJSONObject(JSONObject jb) {
		UpdateInfo ret = new UpdateInfo();
		try {
			// A missing "state" throws JSONException and yields null. States other than 0, 1 or 2
			// return an empty UpdateInfo whose check result is still -1.
			int code = jb.getInt("state");
			if (code == 1) {
				// newVerCode fills the outer, inner and download version alike.
				ret.setOuterVersion(jb.getString("newVerCode"));
				ret.setVersion(jb.getString("newVerCode"));
				ret.setSize(jb.getLong("size"));
				String fileUrl = jb.getString("downloadUrl");
				ret.setUrl(fileUrl);
				int pos = fileUrl.lastIndexOf("/");
				int len = fileUrl.length();
				ret.setFileName(fileUrl.substring(pos + 1, len));
				// A malformed escape throws IllegalArgumentException, caught below, returning a
				// partly filled result.
				ret.setDescription(URLDecoder.decode(jb.getString("updateInfo"), "UTF-8"));
				ret.setDownloadVersion(jb.getString("newVerCode"));
				ret.setModelNumber(UpdateConfig.getAppKey());
				
				// Set last, so a result cut short by an error keeps -1 here.
				ret.setCheckResult(code);
			} else if (code == 0) {
				logd("getVersionInfoHttpPostEntity() can not find package");
				return null;
			}else if (code == 2) {
				logd("getVersionInfoHttpPostEntity() AppKey is Error");
				return null;
			}
		} catch (JSONException e) {
			logd("getVerionInfoFromeJSONObject() error" + "error:" + e);
			return null;
		} catch (Throwable e){
			// ignored, the info parsed so far is returned
		}
		return ret;
	}
	
	/**
	 * Check if the given version equals the recorded new version.
	 * 
	 * @param context
	 *            the Context instance
	 * @param detectedVersion
	 *            the downloaded version value
	 * @return true if the version has detected, false otherwise
	 */
	public static boolean checkIfNewVersionHasDetected(Context context, String detectedVersion) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// "" is the default, so with no record any non-empty version gives false; a null version
		// always gives false.
		String detectedVer = settings.getString(NEW_VERSION_RECORD_PROPERTY, "");
		return detectedVer.equals(detectedVersion);
	}
	
	private static void logd(String s) {
		UpdateSdkLog.d(TAG, "UpdateUtils " + s);
	}
	
}
