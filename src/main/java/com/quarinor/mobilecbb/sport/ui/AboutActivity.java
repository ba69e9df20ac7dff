/*
 * Shows the app version with a button that runs an update check and starts a trace upload. A click
 * on the update dialog stamps today's update time on the person record, reads the account id into
 * UserId and starts a server sync. In that sync, getSportMarkData fetches a mark time and
 * ReqSportData uploads local step data built from it; then either another mark round runs or
 * getMonthData pulls the month list. The static GetHistoryData ismToserver flag is set when the
 * chain starts and cleared when a step fails or the chain ends, so getSportMarkData cannot start a
 * second chain while one runs.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranovel.phiaccount.ExternalInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.Sport;
import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.net.AbJsonUtil;
import com.quarinor.mobilecbb.sport.net.DataFetcher;
import com.quarinor.mobilecbb.sport.net.GetHistoryData;
import com.quarinor.mobilecbb.sport.net.HttpUtil;
import com.quarinor.mobilecbb.sport.net.SportData;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoServerMonthValue;
import com.quarinor.mobilecbb.sport.tools.T;
import com.quarinor.mobilecbb.sport.tools.Tools;
import com.quarinor.mobilecbb.update.sdk.UpdateAgent;
import com.quarinor.mobilecbb.update.sdk.UpdateInfo;
import com.quarinor.mobilecbb.update.sdk.listener.DialogClickListener;
import com.quarinor.mobilecbb.update.sdk.listener.UpdateListener;
import com.umeng.analytics.MobclickAgent;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ContentView;
import com.viewinject.annotation.ViewInject;
import com.viewinject.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.about_activity)
public class AboutActivity extends Activity {
    public static final String TAG = "Sport:AboutActivityh";
    /**
     * The injected views are filled by ViewUtils.inject in onCreate and are null before that call.
     */
    @ViewInject(R.id.back_btn)
    private LinearLayout mBackLayout;
    @ViewInject(R.id.version_name)
    private TextView mVersionName;

    @ViewInject(R.id.update_btn)
    private Button mUpdateBtn;

    /**
     * The account id is sent with every request. Only refreshUI assigns it, so it stays null until
     * a non-empty account id is found.
     */
    String UserId;


    /**
     * Saves personInfo after its update time or server sync time is stamped.
     */
    private PersonManager mManager;
    PersonInfo personInfo;

    @OnClick(R.id.back_btn)
    private void goBack(View v) {
        finish();
    }

    @OnClick(R.id.update_btn)
    private void checkVersion(View v) {
        // Besides the update check, the same click starts a trace upload through DataFetcher with
        // the application context.
        UpdateAgent.setUpdateUIStyle(0);
        UpdateAgent.update(this);
        DataFetcher.getInstance().uploadTrace(getApplicationContext());
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before any content is set, so this call comes
        // before ViewUtils.inject.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent bars are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because
            // setStatusBarColor only takes effect under those conditions. The layout flags let the
            // content extend under the status bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.white));
        }
        mManager = PersonManager.getInstance(AboutActivity.this);
        // This is the object the dialog handler later stamps and saves through mManager.
        personInfo = PersonManager.getPersonInfo();
        ViewUtils.inject(this);
        // Runs after injection because it writes to mVersionName.
        refreshVersionName();
        UpdateAgent.setDialogListener(new DialogClickListener() {

            @Override
            public void onClick(int status) {
                // The click status is ignored: any click stamps today's date, saves the record,
                // refreshes UserId and then starts the sync, in that order, so the requests carry
                // the refreshed id.
                personInfo.setToUpdatTime(AccessData.getdata("yyyy-MM-dd"));
                mManager.updatePersonInfo(personInfo);
                refreshUI();
                getSportMarkData();
            }

        });
        UpdateAgent.setUpdateListener(new UpdateListener() {

            @Override
            public void onUpdateResult(int status, UpdateInfo info) {
                // Only status 0, already up to date, is handled, with a toast. Other statuses do
                // nothing here.
                switch (status) {
                    // 0：已是最新版本
                    case 0:
                        T.showShort(AboutActivity.this,R.string.already_last_version);
                        break;
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause paired in each activity.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void refreshVersionName() {
        mVersionName.setText(String.format(getString(R.string.update_version_name),
                Tools.getAppVersionName(AboutActivity.this)));

    }

    private void refreshUI() {
        // A new ExternalInterface is built on each call. An empty account id leaves UserId at its
        // previous value.
        final ExternalInterface externalInterface = new ExternalInterface(this);
        String accountId = externalInterface.getQuarinorId();
        if (!TextUtils.isEmpty(accountId)) {
            UserId = accountId;
        }
    }

    public void getSportMarkData() {
        // Re-entry guard: if a sync is already marked as running, return. Otherwise the flag is
        // set before the request goes out.
        if (GetHistoryData.ismToserver()) {
            return;
        } else {
            GetHistoryData.setmToserver(true);
        }
        RequestParams params = new RequestParams();
        params.put("userId", UserId);

        HttpUtil.doPost("https://stepdata.example/Pedometer/step/mark", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onStart() {
                System.out.println(11);
                GetHistoryData.setmToserver(true);
                Log.d(TAG, "getSportMarkData onStart  ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.d(TAG, "getSportMarkData onSuccess response  " + response);
                try {
                    // A missing key throws JSONException, which the catch below handles by
                    // clearing the flag. A server_time holding the text "null" also ends the chain
                    // with the flag cleared.
                    if (response.getString("server_time") != null && !response.getString("server_time").equals("null")) {
                        if (response.getInt("status") == Constant.HTTP_RESULT_OK) {
                            if (response.getString("mark_time") != null && !response.getString("mark_time").equals("null")) {
                                // Choosing the start date: when AccessData.getTwoDay(today,
                                // mark_time) is negative, today is used, otherwise mark_time. With
                                // no mark_time today is used, and a non-OK status passes null. The
                                // flag stays set here, and ReqSportData clears it.
                                if (AccessData.getTwoDay(AccessData.getdata("yyyy-MM-dd"), response.getString("mark_time")) < 0) {
                                    ReqSportData(AccessData.getdata("yyyy-MM-dd"), response.getString("server_time"));
                                } else {
                                    ReqSportData(response.getString("mark_time"), response.getString("server_time"));
                                }
                            } else {
                                ReqSportData(AccessData.getdata("yyyy-MM-dd"), response.getString("server_time"));
                            }
                        } else {
                            ReqSportData(null, response.getString("server_time"));
                        }
                    } else {
                        GetHistoryData.setmToserver(false);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "getSportMarkData response = " + e.getMessage());
                    GetHistoryData.setmToserver(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.i(TAG, "getSportMarkData JSONArray Throwable " + throwable);
                // Every failure path clears the flag so that a later dialog click can start a new
                // chain.
                GetHistoryData.setmToserver(false);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG, "getSportMarkData JSONArray Throwable " + throwable);
                GetHistoryData.setmToserver(false);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String respStr, Throwable throwable) {
                System.out.println(respStr);
                GetHistoryData.setmToserver(false);
                Log.d(TAG, "getSportMarkData onFailure  respStr  " + respStr);
            }
        });
    }

    public void ReqSportData
    (final String maketime, final String servertime) {
        List<SportData> dataInfo = new ArrayList<SportData>();
        // GetHistoryData.ReqSportData builds the upload list synchronously from the start and
        // server times. A null or empty list, or no stored month value, ends the chain with the
        // flag cleared.
        dataInfo = GetHistoryData.ReqSportData(AboutActivity.this, UserId, maketime, servertime);
        if (null == dataInfo || dataInfo.isEmpty() || dataInfo.size() == 0) {
            GetHistoryData.setmToserver(false);
            return;
        }
        AccessData mData = new AccessData(Sport.mInstance);
        List<CalorieInfoServerMonthValue> upserverlist = mData.getCalorieInfoServerMonthValue(0);
        if (upserverlist == null || upserverlist.isEmpty() || upserverlist.size() == 0) {
            GetHistoryData.setmToserver(false);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("data", AbJsonUtil.toJson(dataInfo));
        params.put("userId", UserId);
        // The server_time sent is taken from the first stored month value, not from the servertime
        // argument, which only feeds GetHistoryData.ReqSportData.
        params.put("server_time", upserverlist.get(0).getServerTime());
        HttpUtil.doPost("https://stepdata.example/Pedometer/step/upload", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onStart() {
                System.out.println(11);
                Log.d(TAG, "ReqSportData onStart  ");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.d(TAG, "ReqSportData response  " + response);
                try {
                    // The flag is cleared before the follow-up so that getSportMarkData passes its
                    // guard. While SetBackupDBHelperStatus returns true, another mark and upload
                    // round runs; when it returns false, the month list is fetched. A non-OK
                    // status ends the chain here.
                    GetHistoryData.setmToserver(false);
                    if (response.getInt("status") == Constant.HTTP_RESULT_OK) {
                        if (GetHistoryData.SetBackupDBHelperStatus(AboutActivity.this)) {
                            getSportMarkData();
                        } else {
                            getMonthData();
                        }
                    }
                } catch (JSONException e) {
                    GetHistoryData.setmToserver(false);
                    Log.i(TAG, "ReqSportData response = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.i(TAG, "ReqSportData JSONArray Throwable " + throwable);
                GetHistoryData.setmToserver(false);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG, "ReqSportData JSONArray Throwable " + throwable);
                GetHistoryData.setmToserver(false);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String respStr, Throwable throwable) {
                System.out.println(respStr);
                GetHistoryData.setmToserver(false);
                Log.d(TAG, "ReqSportData respStr  " + respStr);
            }
        });
    }

    public void getMonthData() {

        RequestParams params = new RequestParams();
        // Type 1 with today's date requests the month list. This method does not set the flag; it
        // only clears it when the request ends.
        params.put("type", 1);
        params.put("userId", UserId);
        params.put("date", AccessData.getdata("yyyy-MM-dd"));
        HttpUtil.doPost("https://stepdata.example/Pedometer/step/list", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                GetHistoryData.setmToserver(false);
                Log.d(TAG, "getMonthData response  " + response);
                // The first four characters of today's date, the year, go to
                // GetHistoryData.getMonthData. Today is saved as the person's server sync time
                // only when that call returns true.
                if (GetHistoryData.getMonthData(response, AboutActivity.this, true, AccessData.getdata("yyyy-MM-dd").substring(0, 4))) {
                    personInfo.setToServerTime(AccessData.getdata("yyyy-MM-dd"));
                    mManager.updatePersonInfo(personInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Log.i(TAG, "getMonthData JSONArray Throwable " + throwable);
                GetHistoryData.setmToserver(false);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG, "getMonthData JSONArray Throwable " + throwable);
                GetHistoryData.setmToserver(false);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String respStr, Throwable throwable) {
                // Unlike the other failure overloads, this one neither logs nor calls super; it
                // only clears the flag.
                GetHistoryData.setmToserver(false);
            }
        });

    }

}
