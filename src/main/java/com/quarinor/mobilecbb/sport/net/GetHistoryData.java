/*
 * Keeps the user's profile, portrait and daily step, calorie and distance totals in step between
 * the local ORMLite database and a remote HTTP service. ReqUserGet copies a server user record
 * into the shared PersonInfo and then calls ReqUserPic, which compares portrait timestamps to
 * decide whether to download the server picture, upload the cached local file, or do nothing.
 * getMonthData writes downloaded daily totals into CalorieInfoValue rows and records that the
 * month was fetched. ReqSportData builds the list of step deltas still to send, BackupDBHelper
 * stages that list in the server-month table, and SetBackupDBHelperStatus later marks the staged
 * rows as sent. The static flags toServerSurplus and mToserver carry state between these calls.
 */
package com.quarinor.mobilecbb.sport.net;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ab.util.AbMathUtil;
import com.dranovel.phiaccount.ExternalInterface;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarinor.mobilecbb.sport.Sport;
import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.orm.DatabaseHelper;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoServerDownYearValue;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoServerMonthValue;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.tools.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHistoryData implements Serializable {
    public final static String TAG = "Sport:GetHistoryData";
    /**
     * Cleared at the start of every ReqSportData call and set true only when that call resends
     * rows already staged in the server-month table; SetBackupDBHelperStatus returns it.
     */
    public static boolean toServerSurplus = false;
    /**
     * Read and written only through ismToserver and setmToserver.
     */
    public static boolean mToserver = false;

    /**
     * Copies the "userInfo" object into the shared PersonInfo and persists it only when "status"
     * equals Constant.HTTP_RESULT_OK. Returns true whenever every key read parses, even when the
     * status is not OK. Returns false on any JSONException, such as a missing or mistyped key;
     * setters already applied stay on the in-memory object, but updatePersonInfo and the portrait
     * check are not reached.
     */
    public static boolean ReqUserGet(final JSONObject response, Context context) {
        boolean userGetStatus = true;
        try {
            PersonManager mManager = PersonManager.getInstance(context);
            PersonInfo pi_user = PersonManager.getPersonInfo();
            int status = response.getInt("status");
            if (status == Constant.HTTP_RESULT_OK) {
                JSONObject userInfo = response.getJSONObject("userInfo");
                // Zero or negative distance, weight and height count as "no value" and keep the
                // stored figure, so a server reply of 0 never clears a local value.
                if (userInfo.getLong("distance") > 0) {
                    pi_user.setTotalMileage(userInfo.getLong("distance"));
                }
                if (userInfo.getInt("weight") > 0) {
                    pi_user.setWeight(userInfo.getInt("weight"));
                }
                if (userInfo.getInt("height") > 0) {
                    pi_user.setHeight(userInfo.getInt("height"));
                }
                // The text "null" is treated as absent, the same as a Java null, so that
                // placeholder never overwrites a real name.
                if (userInfo.getString("nickname") != null && !userInfo.getString("nickname").equals("null")) {
                    pi_user.setName(userInfo.getString("nickname"));
                }
                // A gender of 0 maps to sex false, and any other value, including 1, maps to true;
                // getUserData sends the reverse mapping.
                if (userInfo.getInt("gender") == 0) pi_user.setSex(false);
                else pi_user.setSex(true);
                // A target of -1 means unset and keeps the local goal.
                if (userInfo.getInt("target") != -1) pi_user.setTarget(userInfo.getInt("target"));
                // When no start time is present, the first-use date falls back to a fixed date
                // string.
                if (userInfo.getString("start_time") != null && !userInfo.getString("start_time").equals("null")) {
                    pi_user.setFirstTime(userInfo.getString("start_time"));
                } else {
                    pi_user.setFirstTime("2015-09-01");
                }
                // status and id are copied without checks; getUserData sends id and startTime back
                // only when this status is 1.
                pi_user.setStatus(userInfo.getInt("status"));
                pi_user.setId(userInfo.getInt("id"));
                if (userInfo.getString("server_time_pic") != null && !userInfo.getString("server_time_pic").equals("null")) {
                    pi_user.setPortraitServerTime(userInfo.getString("server_time_pic"));
                }
                if (userInfo.getString("url_pic") != null && !userInfo.getString("url_pic").equals("null")) {
                    // The server returns a relative picture path, and the service host is prefixed
                    // to it to form an absolute URL.
                    pi_user.setPortraitURL("https://fitness-api.example/" + userInfo.getString("url_pic"));
                }
                // Persist before ReqUserPic, because ReqUserPic reads the portrait URL and server
                // time back through PersonManager.getPersonInfo().
                mManager.updatePersonInfo(pi_user);
                ReqUserPic(context);
            }
            return userGetStatus;
        } catch (final JSONException e) {
            Log.i(TAG, "ReqUserGet response = " + e.getMessage());
        }
        return false;
    }

    /**
     * Picks one portrait action from two facts: whether a server URL is known and whether the
     * cached file exists. With a URL and a file, the server time is compared to the stored old
     * time. Download when the difference is positive, upload when it is negative, and stop when it
     * is zero. With a URL but no file, download. With no URL and a file, upload. With neither,
     * download the account portrait from ExternalInterface.getPortrait().
     */
    public static void ReqUserPic(Context context) {
        ExternalInterface mExternalInterface;
        mExternalInterface = new ExternalInterface(context);
        String id = mExternalInterface.getQuarinorId();
        // The cache is kept per account id, and the same id is handed to HttpDwnHandler for the
        // download.
        String path = FileUtils.getSDPath() + "/QuariNorSport/cache/image/" + id + "/" + "header.jpg";
        String urlStr = "";
        PersonManager mManager = PersonManager.getInstance(context);
        PersonInfo pi_user = PersonManager.getPersonInfo();
        String PortraitServerTime = pi_user.getPortraitServerTime();
        String PortraitServerTimeold = pi_user.getPortraitServerTimeOld();
        File file = new File(path);
        if (pi_user.getPortraitURL() != null && !pi_user.getPortraitURL().equals("null")) {
            if (file.exists()) {
                // With no old time recorded yet, the local file is taken as current: the server
                // time is saved as the old time and nothing is transferred.
                if (PortraitServerTimeold == null || PortraitServerTimeold.equals("null")) {

                    pi_user.setPortraitServerTimeOld(PortraitServerTime);
                    mManager.updatePersonInfo(pi_user);
                    return;
                } else {

                    // Only the sign of AccessData.TimeBetween(server time, old time) is used. For
                    // example, -5 uploads, 0 does nothing and 12 downloads.
                    long date = AccessData.TimeBetween(PortraitServerTime, PortraitServerTimeold);
                    if (date <= 0) {
                        if (date != 0) {
                            uploadUserPortrait(file, context);
                        }
                        return;
                    } else {
                        urlStr = pi_user.getPortraitURL();
                    }
                }
            } else
                urlStr = pi_user.getPortraitURL();
        } else {
            // Without a server URL, an existing local file is pushed up; if there is no file, the
            // download URL comes from ExternalInterface.getPortrait().
            if (file.exists()) {
                uploadUserPortrait(file, context);
                return;
            } else
                urlStr = mExternalInterface.getPortrait();
        }

        Log.d(TAG, "ReqUserPic urlStr " + urlStr);
        // The download callbacks only log; nothing in PersonInfo is changed on success or failure.
        DwnCb cb = new DwnCb() {
            public void onStart() {
                Log.d(TAG, "ReqUserPic onStart");
            }

            public void onDownloading(long download_size, long file_size) {

            }

            public void onSuccess() {
                Log.d(TAG, "ReqUserPic onSuccess");
            }

            public void onFailed() {
                Log.d(TAG, "ReqUserPic onFailed");
            }
        };
        HttpDwnHandler task = new HttpDwnHandler(urlStr, id, cb);
        // THREAD_POOL_EXECUTOR lets this download run alongside other AsyncTasks instead of
        // queuing on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stamps the old portrait time with the device's current time in "yyyy-MM-dd HH:mm:ss" form.
     * The upload callbacks call it after a failure, so the next ReqUserPic compares the server
     * time against that moment. It uses Sport.mInstance because the callbacks hold no Context.
     */
    private static void savePortraitServerTimeOld() {
        String servertime;
        PersonManager mManager = PersonManager.getInstance(Sport.mInstance);
        PersonInfo pi_user = PersonManager.getPersonInfo();
        servertime = AccessData.getdata("yyyy-MM-dd HH:mm:ss");
        pi_user.setPortraitServerTimeOld(servertime);
        mManager.updatePersonInfo(pi_user);
    }

    /**
     * Posts the portrait as a multipart form with user_id and picture. On an OK reply, the
     * returned server time is stored as both the current and the old time. That makes the next
     * ReqUserPic compute a zero difference and skip any transfer.
     */
    private static void uploadUserPortrait(final File file, Context context) {
        ExternalInterface mExternalInterface;
        mExternalInterface = new ExternalInterface(context);
        String id = mExternalInterface.getQuarinorId();
        RequestParams params = new RequestParams();
        params.put("user_id", id);
        try {
            // RequestParams.put with a File can throw FileNotFoundException; here that is only
            // printed, and the request still goes out without the picture part.
            params.put("picture", file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.doPost("https://fitness-api.example/Pedometer/user/upload", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
                Log.d(TAG, "uploadUserPortrait onSuccess response  " + response);
                try {
                    int status = response.getInt("status");
                    if (status == Constant.HTTP_RESULT_OK) {
                        JSONObject picInfo = response.getJSONObject("userInfo");
                        PersonManager mManager = PersonManager.getInstance(Sport.mInstance);
                        PersonInfo pi_user = PersonManager.getPersonInfo();
                        // Setting both times to the same value marks the local and server copies
                        // as in agreement.
                        if (picInfo.getString("server_time_pic") != null && !picInfo.getString("server_time_pic").equals("null")) {
                            pi_user.setPortraitServerTime(picInfo.getString("server_time_pic"));
                            pi_user.setPortraitServerTimeOld(picInfo.getString("server_time_pic"));
                        }
                        if (picInfo.getString("url_pic") != null && !picInfo.getString("url_pic").equals("null")) {
                            pi_user.setPortraitURL("https://fitness-api.example/" + picInfo.getString("url_pic"));
                        }
                        mManager.updatePersonInfo(pi_user);
                    }
                } catch (final JSONException e) {
                    // A malformed success reply is handled like a failed upload.
                    savePortraitServerTimeOld();
                    Log.i(TAG, "uploadUserPortrait response = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                                  final Throwable throwable, final JSONArray errorResponse) {
                Log.i(TAG, "uploadUserPortrait JSONArray Throwable " + throwable);
                savePortraitServerTimeOld();
                // Each failure overload records the time and then defers to the library's default
                // handling, except the String-body variant below.
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                                  final Throwable throwable, final JSONObject errorResponse) {
                Log.i(TAG, "uploadUserPortrait JSONArray Throwable " + throwable);
                savePortraitServerTimeOld();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            // This overload receives replies whose body is not JSON and does not call super.
            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                                  final String respStr, final Throwable throwable) {
                System.out.println(respStr);
                savePortraitServerTimeOld();
                Log.d(TAG, "uploadUserPortrait onFailure  respStr  " + respStr);
            }
        });
    }

    /**
     * Builds the form fields for the user save and update requests from the shared PersonInfo.
     * context is used only to read the account id; PersonManager is reached through
     * Sport.mInstance. sex false is sent as gender 0 and true as 1. age is always 30.
     */
    public static RequestParams getUserData(Context context) {
        RequestParams params = new RequestParams();
        ExternalInterface mExternalInterface;
        mExternalInterface = new ExternalInterface(context);
        // The returned instance is discarded; the call only precedes the static getPersonInfo
        // read, in the same order used by the other methods.
        PersonManager.getInstance(Sport.mInstance);
        PersonInfo pi_user = PersonManager.getPersonInfo();
        if (!pi_user.getSex())
            params.put("gender", 0);
        else
            params.put("gender", 1);
        params.put("nickname", pi_user.getName());
        params.put("weight", pi_user.getWeight());
        params.put("height", pi_user.getHeight());
        params.put("userId", mExternalInterface.getQuarinorId());
        params.put("target", pi_user.getTarget());
        params.put("age", 30);
        // Only a status of 1 adds id and startTime, both taken from values ReqUserGet stored.
        if (pi_user.getStatus() == 1) {
            params.put("id", pi_user.getId());
            params.put("startTime", pi_user.getFirstTime());
        }
        return params;
    }

    /**
     * Sends the current profile to the update endpoint. The reply's status is read but not acted
     * on, so the outcome only appears in the log.
     */
    public static void ReqUserEdit(Context context) {
        HttpUtil.doPost("https://fitness-api.example/Pedometer/user/update", getUserData(context), new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onStart() {
                Log.i(TAG, "ReqUserEdit onStart = ");
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
                Log.i(TAG, "ReqUserEdit response = " + response);
                try {
                    response.getInt("status");
                } catch (final JSONException e) {
                    Log.i(TAG, "ReqUserEdit response = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                                  final Throwable throwable, final JSONArray errorResponse) {
                Log.i(TAG, "ReqUserEdit JSONArray Throwable " + throwable);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                                  final Throwable throwable, final JSONObject errorResponse) {
                Log.i(TAG, "ReqUserEdit JSONArray Throwable " + throwable);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                                  final String respStr, final Throwable throwable) {
                Log.i(TAG, "ReqUserEdit onFailure = " + respStr);
            }
        });
    }

    /**
     * Sends the current profile to the save endpoint. As with ReqUserEdit, the result is only
     * logged, and a non-JSON failure is dropped without a log line.
     */
    public static void ReqUserAdd(Context context) {
        HttpUtil.doPost("https://fitness-api.example/Pedometer/user/save", getUserData(context), new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onStart() {
                Log.i(TAG, "ReqUserAdd onStart = ");
            }

            @Override
            public void onSuccess(final int statusCode, final Header[] headers, final JSONObject response) {
                Log.i(TAG, "ReqUserAdd response = " + response);
                try {
                    response.getInt("status");
                } catch (final JSONException e) {
                    Log.i(TAG, "ReqUserAdd response = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                                  final Throwable throwable, final JSONArray errorResponse) {
                Log.i(TAG, "ReqUserAdd JSONArray Throwable " + throwable);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                                  final Throwable throwable, final JSONObject errorResponse) {
                Log.i(TAG, "ReqUserAdd JSONArray Throwable " + throwable);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,
                                  final String respStr, final Throwable throwable) {
            }
        });
    }

    /**
     * Merges one month of server daily totals into local CalorieInfoValue rows. When falg is true,
     * the live steps, calorie and distance are overwritten as well as the backup fields; when
     * false, only the backup fields change. MonthTime is recorded as fetched in the
     * server-down-year table. Returns true for an OK status and false for any other status or a
     * JSON error.
     */
    public static boolean getMonthData(final JSONObject response, Context context, final boolean falg, String MonthTime) {
        List<GetMonthData> MonthInfo = new ArrayList<GetMonthData>();
        AccessData mData;
        List<CalorieInfoValue> list;
        DatabaseHelper mHelper;
        try {
            int status = response.getInt("status");
            if (status == Constant.HTTP_RESULT_OK) {
                JSONArray Info = response.optJSONArray("data");
                // A reply without "data" holds no records.
                if (Info == null) {
                    Info = new JSONArray();
                }
                MonthInfo = new ArrayList<GetMonthData>();
                // The data array is turned into a list of GetMonthData through a Gson TypeToken;
                // an empty array gives an empty list, so only the fetched-month record is written.
                MonthInfo = (List<GetMonthData>) AbJsonUtil.fromJson(Info.toString(), new TypeToken<ArrayList<GetMonthData>>() {
                });
                mData = new AccessData(context);
                mHelper = DatabaseHelper.getHelper(context);
                for (int i = 0; i < MonthInfo.size(); i++) {
                    // Days with zero or negative steps are skipped, so they neither create nor
                    // update a row.
                    if (MonthInfo.get(i).getSteps() > 0) {
                        list = mData.getCalorieInfoValue(MonthInfo.get(i).getCreate_at());
                        List<CalorieInfoServerMonthValue> upserverlist = mData.getCalorieInfoServerMonthValue(MonthInfo.get(i).getCreate_at());
                        // isServerMonth decides whether server values may overwrite the local day.
                        // With no local row it is true, and a row is created. A local row whose
                        // ToServerBackup is 0 makes it false. Otherwise it is false only when the
                        // first staged server-month row for that date has ToServerBackup 0. For
                        // example, local 1 and staged 0 gives false; local 1 and no staged row
                        // gives true.
                        boolean isServerMonth = true;
                        if (null == upserverlist || upserverlist.isEmpty() || upserverlist.size() == 0) {
                            isServerMonth = true;
                        } else {
                            if (upserverlist.get(0).getToServerBackup() == 0) {
                                isServerMonth = false;
                            }
                        }
                        if (null != list && !list.isEmpty() && list.size() != 0) {
                            if (list.get(0).getToServerBackup() == 0) {
                                isServerMonth = false;
                            }
                        } else {
                            isServerMonth = true;
                        }
                        try {
                            final Dao<CalorieInfoValue, Integer> mCalorieInfoDao = mHelper.getCalorieInfoDao();
                            if (null != list && !list.isEmpty() && list.size() != 0) {
                                // Both branches apply the same updates; the split is only on
                                // whether the row is dated today. When isServerMonth is false, the
                                // local row is left untouched.
                                if (list.get(0).getCreateTime().substring(0, 10).equals(AccessData.getdata("yyyy-MM-dd")) && isServerMonth) {
                                    CalorieInfoValue mCalorieInfoValues = list.get(0);
                                    if (falg) {
                                        mCalorieInfoValues.setFrequency(MonthInfo.get(i).getSteps(), false);
                                        mCalorieInfoValues.setCalorie(MonthInfo.get(i).getCalorie());
                                        mCalorieInfoValues.setDistance(MonthInfo.get(i).getDistance());
                                    }
                                    mCalorieInfoValues.setFrequencyToBackup(MonthInfo.get(i).getSteps());
                                    mCalorieInfoValues.setCalorieToBackup(MonthInfo.get(i).getCalorie());
                                    mCalorieInfoValues.setDistanceToBackup(MonthInfo.get(i).getDistance());
                                    // Setting ToServerBackup to 1 keeps the local-row check from
                                    // blocking a later download of the same day.
                                    mCalorieInfoValues.setToServerBackup(1);
                                    mCalorieInfoDao.update(mCalorieInfoValues);
                                } else if (isServerMonth) {
                                    CalorieInfoValue mCalorieInfoValues = list.get(0);
                                    if (falg) {
                                        mCalorieInfoValues.setFrequency(MonthInfo.get(i).getSteps(), false);
                                        mCalorieInfoValues.setCalorie(MonthInfo.get(i).getCalorie());
                                        mCalorieInfoValues.setDistance(MonthInfo.get(i).getDistance());
                                    }
                                    mCalorieInfoValues.setFrequencyToBackup(MonthInfo.get(i).getSteps());
                                    mCalorieInfoValues.setCalorieToBackup(MonthInfo.get(i).getCalorie());
                                    mCalorieInfoValues.setDistanceToBackup(MonthInfo.get(i).getDistance());
                                    mCalorieInfoValues.setToServerBackup(1);
                                    mCalorieInfoDao.update(mCalorieInfoValues);
                                }
                            } else {
                                // The new row takes the server's date; with falg false, only its
                                // backup fields and date are filled.
                                final CalorieInfoValue mCalorieInfoValues = new CalorieInfoValue(Sport.mInstance);
                                if (falg) {
                                    mCalorieInfoValues.setFrequency(MonthInfo.get(i).getSteps(), false);
                                    mCalorieInfoValues.setCalorie(MonthInfo.get(i).getCalorie());
                                    mCalorieInfoValues.setDistance(MonthInfo.get(i).getDistance());
                                }
                                mCalorieInfoValues.setFrequencyToBackup(MonthInfo.get(i).getSteps());
                                mCalorieInfoValues.setCalorieToBackup(MonthInfo.get(i).getCalorie());
                                mCalorieInfoValues.setDistanceToBackup(MonthInfo.get(i).getDistance());
                                mCalorieInfoValues.setCreateTime(MonthInfo.get(i).getCreate_at());
                                mCalorieInfoValues.setToServerBackup(1);
                                mCalorieInfoDao.create(mCalorieInfoValues);
                            }
                        } catch (final SQLException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // The month is recorded as fetched even when some days failed to save. Each call
                // creates a new row, so repeated calls for the same MonthTime add duplicates.
                try {
                    final Dao<CalorieInfoServerDownYearValue, Integer> mCalorieInfoServerDownYearDao = mHelper.getCalorieInfoServerDownYearDao();
                    CalorieInfoServerDownYearValue mCalorieInfoServerDownYearValues = new CalorieInfoServerDownYearValue(Sport.mInstance);
                    mCalorieInfoServerDownYearValues.setCreateTime(MonthTime);
                    mCalorieInfoServerDownYearValues.setIsServerdown(1);
                    mCalorieInfoServerDownYearDao.create(mCalorieInfoServerDownYearValues);
                } catch (final SQLException e) {
                    e.printStackTrace();
                }

                return true;
            } else {
                return false;
            }
        } catch (final JSONException e) {
            Log.i(TAG, "getMonthData response = " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the records to upload. If the server-month table (as filtered by
     * getCalorieInfoServerMonthValue(0)) is empty, fresh deltas are computed from local rows and
     * staged. Otherwise, the staged rows are returned unchanged and toServerSurplus is set.
     * Returns null only when neither table yields rows.
     */
    public static List<SportData> ReqSportData(Context context, String userId, String maketime, String servertime) {
        AccessData mData = new AccessData(context);
        List<SportData> dataInfo = new ArrayList<SportData>();
        SportData listdata;
        dataInfo.clear();
        List<CalorieInfoServerMonthValue> upserverlist = mData.getCalorieInfoServerMonthValue(0);
        toServerSurplus = false;
        if (null == upserverlist || upserverlist.isEmpty() || upserverlist.size() == 0) {
            List<CalorieInfoValue> list = mData.getCalorieInfoValue(0);
            if (null == list || list.isEmpty() || list.size() == 0) {
                return null;
            }
            double calorie = 0;
            double distance = 0;
            DatabaseHelper mHelper = DatabaseHelper.getHelper(context);
            for (int i = 0; i < list.size(); i++) {
                // A row counts when AccessData.getTwoDay against maketime is non-negative and
                // against servertime is non-positive, both compared on the first ten characters of
                // its create time.
                if ((AccessData.getTwoDay(list.get(i).getCreateTime().substring(0, 10), maketime) >= 0) && (AccessData.getTwoDay(list.get(i).getCreateTime().substring(0, 10), servertime) <= 0)) {
                    listdata = new SportData();
                    listdata.setUserId(userId);
                    listdata.setCreateAt(list.get(i).getCreateTime().substring(0, 10));
                    // Only steps not yet sent are uploaded. For example, a frequency of 5000 with
                    // 3000 already backed up gives 2000.
                    int frequency = list.get(i).getFrequency() - list.get(i).getFrequencyToBackup();
                    Log.d(TAG, "frequency " + frequency + "  list.get(i).getFrequency() =" + list.get(i).getFrequency() + "  list.get(i).getFrequencyToBackup() =" + list.get(i).getFrequencyToBackup() + " getCreateTime " + list.get(i).getCreateTime());
                    if (frequency > 0) {
                        // A positive trace count means part of the delta already has a calorie and
                        // distance figure. For example, a delta of 2000 with trace 500 sends
                        // calories for 1500 steps plus calorieTrace. A trace of 2500 sends the
                        // trace values alone.
                        if (list.get(i).getFrequencyTrace() <= 0) {
                            calorie = AccessData.getCalorieByFrequency(frequency, null);
                            distance = AccessData.getDistanceByFrequency(frequency, null);
                        } else {
                            if ((frequency - list.get(i).getFrequencyTrace()) > 0) {
                                calorie = AccessData.getCalorieByFrequency((frequency - list.get(i).getFrequencyTrace()), null) + list.get(i).getCalorieTrace();
                                distance = AccessData.getDistanceByFrequency((frequency - list.get(i).getFrequencyTrace()), null) + list.get(i).getDistanceTrace();
                            } else {
                                calorie = list.get(i).getCalorieTrace();
                                distance = list.get(i).getDistanceTrace();
                            }


                        }
                        // Negative derived values are clamped to zero before sending.
                        if (calorie < 0) calorie = 0;
                        if (distance < 0) distance = 0;
                        listdata.setSteps(frequency);
                        listdata.setCalorie(calorie);
                        listdata.setDistance(distance);
                        dataInfo.add(listdata);

                    }
                }
                // Every row dated no later than servertime is marked ToServerBackup 1, including
                // rows outside the window and rows with no positive delta.
                if (AccessData.getTwoDay(list.get(i).getCreateTime().substring(0, 10), servertime) <= 0) {
                    try {
                        final Dao<CalorieInfoValue, Integer> mCalorieInfoDao = mHelper.getCalorieInfoDao();
                        new CalorieInfoValue(Sport.mInstance);
                        CalorieInfoValue mCalorieInfoValues = list.get(i);
                        mCalorieInfoValues.setToServerBackup(1);
                        mCalorieInfoDao.update(mCalorieInfoValues);
                    } catch (final SQLException e) {
                        e.printStackTrace();
                    }
                }

            }
            // The clear must come before BackupDBHelper; in the other order, the rows just staged
            // would be deleted.
            mData.deleteAllServerMonthValue();
            toServerSurplus = false;
            BackupDBHelper(context, dataInfo, servertime);
        } else {
            Log.d(TAG, "upserverlist " + upserverlist);
            // In resend mode the staged values go out unchanged, with calorie and distance rounded
            // to two decimals, and toServerSurplus becomes true as soon as one row is added.
            for (int i = 0; i < upserverlist.size(); i++) {

                listdata = new SportData();
                listdata.setUserId(userId);
                listdata.setSteps(upserverlist.get(i).getFrequency());
                listdata.setCalorie(AbMathUtil.round(upserverlist.get(i).getCalorie(), 2).doubleValue());
                listdata.setCreateAt(upserverlist.get(i).getCreateTime().substring(0, 10));
                listdata.setDistance(AbMathUtil.round(upserverlist.get(i).getDistance(), 2).doubleValue());
                dataInfo.add(listdata);
                toServerSurplus = true;

            }
        }
        if (null == dataInfo) {
            setmToserver(false);
        }
        return dataInfo;
    }

    /**
     * For each day being sent, adds the sent deltas to the local row's backup totals and zeroes
     * its trace fields. It then stages a copy in the server-month table with ToServerBackup 0 and
     * the given servertime. For example, a backup of 3000 plus 2000 sent becomes 5000, so the next
     * ReqSportData computes 5000-5000=0 for that day until new steps arrive. A null or empty list
     * does nothing.
     */
    public static void BackupDBHelper(Context context, List<SportData> dataInfo, String servertime) {
        if (null == dataInfo || dataInfo.isEmpty() || dataInfo.size() == 0) {
            return;
        }
        DatabaseHelper mHelper = DatabaseHelper.getHelper(context);
        // The try surrounds the whole loop, so one database error stops the remaining days from
        // being updated or staged.
        try {
            AccessData mData = new AccessData(context);
            for (int i = 0; i < dataInfo.size(); i++) {
                List<CalorieInfoValue> list = mData.getCalorieInfoValue(dataInfo.get(i).getCreateAt());
                if (null != list && !list.isEmpty() && list.size() != 0) {
                    final Dao<CalorieInfoValue, Integer> mCalorieInfoDao = mHelper.getCalorieInfoDao();
                    new CalorieInfoValue(Sport.mInstance);
                    CalorieInfoValue mCalorieInfoValues = list.get(0);
                    int getFrequencyToBackup = list.get(0).getFrequencyToBackup();
                    double distanceToBackup = list.get(0).getDistanceToBackup();
                    double calorieToBackup = list.get(0).getCalorieToBackup();
                    mCalorieInfoValues.setFrequencyToBackup(dataInfo.get(i).getSteps() + getFrequencyToBackup);
                    mCalorieInfoValues.setDistanceToBackup(distanceToBackup + dataInfo.get(i).getDistance());
                    mCalorieInfoValues.setCalorieToBackup(calorieToBackup + dataInfo.get(i).getCalorie());
                    mCalorieInfoValues.setFrequencyTrace(0);
                    mCalorieInfoValues.setDistanceTrace(0);
                    mCalorieInfoValues.setCalorieTrace(0);
                    mCalorieInfoDao.update(mCalorieInfoValues);
                }
                // Staging happens even when there is no local row for that date.
                final Dao<CalorieInfoServerMonthValue, Integer> mCalorieInfoServerMonthDao = mHelper.getCalorieInfoServerMonthDao();
                final CalorieInfoServerMonthValue mCalorieInfoServerMonthValues = new CalorieInfoServerMonthValue(context);
                mCalorieInfoServerMonthValues.setCreateTime(dataInfo.get(i).getCreateAt());
                mCalorieInfoServerMonthValues.setFrequency(dataInfo.get(i).getSteps());
                mCalorieInfoServerMonthValues.setCalorie(AbMathUtil.round(dataInfo.get(i).getCalorie(), 2).doubleValue());
                mCalorieInfoServerMonthValues.setDistance(AbMathUtil.round(dataInfo.get(i).getDistance(), 2).doubleValue());
                mCalorieInfoServerMonthValues.setToServerBackup(0);
                mCalorieInfoServerMonthValues.setServerTime(servertime);
                mCalorieInfoServerMonthDao.create(mCalorieInfoServerMonthValues);

            }
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every staged server-month row with ToServerBackup 1. Returns toServerSurplus as the
     * last ReqSportData left it, which is the same value in both branches, so the result tells
     * whether that call resent staged rows.
     */
    public static boolean SetBackupDBHelperStatus(Context context) {
        AccessData mData = new AccessData(context);
        List<CalorieInfoServerMonthValue> upserverlist = mData.getCalorieInfoServerMonthValue(0);
        if (null != upserverlist && !upserverlist.isEmpty() && upserverlist.size() != 0) {
            DatabaseHelper mHelper = DatabaseHelper.getHelper(context);

            try {
                final Dao<CalorieInfoServerMonthValue, Integer> mCalorieInfoServerMonthDao = mHelper.getCalorieInfoServerMonthDao();
                CalorieInfoServerMonthValue mCalorieInfoServerMonthValues = new CalorieInfoServerMonthValue(Sport.mInstance);
                for (int i = 0; i < upserverlist.size(); i++) {
                    mCalorieInfoServerMonthValues = upserverlist.get(i);
                    mCalorieInfoServerMonthValues.setToServerBackup(1);
                    mCalorieInfoServerMonthDao.update(mCalorieInfoServerMonthValues);
                }
            } catch (final SQLException e) {
                e.printStackTrace();
            }
            return toServerSurplus;
        } else {
            return toServerSurplus;
        }
    }

    /**
     * Reports the mToserver flag.
     */
    public static boolean ismToserver() {
        return mToserver;
    }

    /**
     * Sets the shared mToserver flag; ReqSportData also writes it through this setter.
     */
    public static void setmToserver(boolean mToserver) {
        GetHistoryData.mToserver = mToserver;
    }


}
