/*
 * Decides which screen opens at launch. It registers the WeChat API with the app id from
 * resources, makes the status bar transparent on Lollipop and later, and starts the update check.
 * With no signed-in user it opens SportLoginActivity. Offline, it opens MainActivity unless this
 * is the first run, in which case it opens the login screen. Online, it fetches the user profile
 * through ReqUserGet and, if not the first run, opens MainActivity at once. On a first run
 * setNextActivity waits for that response and picks WelcomeActivity, MainActivity or the login
 * screen.
 */
package com.quarinor.mobilecbb.sport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dranovel.phiaccount.ExternalInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.model.SettingPersonInfo;
import com.quarinor.mobilecbb.sport.model.SettingPersonManager;
import com.quarinor.mobilecbb.sport.net.GetHistoryData;
import com.quarinor.mobilecbb.sport.net.HttpUtil;
import com.quarinor.mobilecbb.sport.tools.TTSManager;
import com.quarinor.mobilecbb.sport.ui.SportLoginActivity;
import com.quarinor.mobilecbb.sport.ui.WelcomeActivity;
import com.quarinor.mobilecbb.update.sdk.UpdateAgent;
import com.quarinor.mobilecbb.update.sdk.UpdateInfo;
import com.quarinor.mobilecbb.update.sdk.listener.DialogClickListener;
import com.quarinor.mobilecbb.update.sdk.listener.UpdateListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class Splash extends Activity {
    public static final String TAG = "Sport:Splash";
    /**
     * Overwritten from string resources on each onCreate before regToWx reads it.
     */
    public static String WX_APP_ID = "";
    public static String WX_APP_SECRET = "";
    private PersonManager mManager;
    /**
     * Released in finish when non-null.
     */
    private PowerManager.WakeLock wakeLock = null;
    PersonInfo personInfo;
    ExternalInterface externalInterface;
    String UserId;
    private IWXAPI api;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);
        
        WX_APP_ID = getString(R.string.WX_APP_ID);
        WX_APP_SECRET = getString(R.string.WX_APP_SECRET);
        // Runs before the routing below, so the WeChat API is registered even when this activity
        // finishes at once.
        regToWx();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lets the layout extend under the status bar while keeping stable insets; together
            // with the transparent color below, the splash image shows through the bar.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        MobclickAgent.setDebugMode(true);
        UpdateAgent.setUpdateUIStyle(0);

        UpdateAgent.update(this);
        UpdateAgent.setDialogListener(new DialogClickListener(){
            // Runs later, when the user clicks in the update dialog. By then personInfo and
            // mManager have been assigned below, and today's yyyy-MM-dd date is recorded as the
            // update time whichever button was clicked.
            @Override
            public void onClick(int which) {
                personInfo.setToUpdatTime(AccessData.getdata("yyyy-MM-dd"));
                mManager.updatePersonInfo(personInfo);
            }
        });

        UpdateAgent.setUpdateListener(new UpdateListener() {
            @Override
            public void onUpdateResult(int resultCode, UpdateInfo info) {
            }
        });


        // Must be loaded before the routing below, which reads getIsFirst.
        mManager = PersonManager.getInstance(this);
        personInfo = mManager.getPersonInfo();

        externalInterface = new ExternalInterface(this);

        if(externalInterface.hasUser())
        {
            // ReqUserGet runs online whether or not this is the first run. For a returning user
            // the activity finishes and opens MainActivity right away, and setNextActivity then
            // does nothing because getIsFirst is false.
            if(AccessData.isNetworkAvailable(Splash.this)) {
                refreshUI();
                ReqUserGet();
                initTTS();
                if (!personInfo.getIsFirst()) {
                    // finish only marks the activity to close, so startActivity on the following
                    // lines still runs.
                    finish();
                    //进入我的主界面
                    Intent nextIntent = new Intent();
                    nextIntent.setClass(this, MainActivity.class);
                    startActivity(nextIntent);
                }
            }
            else
            {
                // Offline there is no profile request. A returning user goes to the main screen
                // and a first-run user to the login screen.
                finish();
                if (!personInfo.getIsFirst()) {
                    //进入我的主界面
                    Intent nextIntent = new Intent();
                    nextIntent.setClass(this, MainActivity.class);
                    startActivity(nextIntent);
                } else {
                    //进入运动登录界面
                    Intent intent = new Intent(this, SportLoginActivity.class);
                    startActivity(intent);
                }
            }
           }else
        {
            finish();
            //进入运动登录界面
            Intent intent = new Intent(this, SportLoginActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Creates the WeChat API handle with signature checking enabled and registers this app's id
     * with it.
     */
    private void regToWx() {
        Log.i(TAG,"k-123 regToWx()");
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }
    
    /**
     * Voice choice 1 in the settings maps to "0" and any other choice to "3". The manager is
     * initialized and released straight away.
     */
    private void initTTS() {
        TTSManager mTTSManager = TTSManager.getInstance(getApplicationContext());
        SettingPersonManager mManager = SettingPersonManager.getInstance(getApplicationContext());
        SettingPersonInfo mSettingPersonInfo = mManager.getPersonInfo();
        String tempVoice = "3";
        if(mSettingPersonInfo.getSettingVoiceChoice() == 1)
            tempVoice = "0";
        mTTSManager.init(tempVoice);
        mTTSManager.release();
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        try {
            if(wakeLock!=null)
            {
                wakeLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }


    /**
     * Only acts on a first run; returning users were already routed in onCreate. result is false
     * on any request failure and sends the user to login. On success, profile status 0 opens
     * WelcomeActivity and any other status opens MainActivity.
     */
    public void setNextActivity(boolean result) {
        if (personInfo.getIsFirst()) {
            finish();
            if (result) {
                // Rereads the stored profile so the status check uses the current record, not the
                // copy loaded in onCreate.
                mManager = PersonManager.getInstance(this);
                personInfo = mManager.getPersonInfo();
                if (personInfo.getStatus() == 0) {
                    //进入引导界面
                    Intent nextIntent = new Intent();
                    nextIntent.setClass(this, WelcomeActivity.class);
                    startActivity(nextIntent);
                } else {
                    //进入我的主界面
                    Intent nextIntent = new Intent();
                    nextIntent.setClass(this, MainActivity.class);
                    startActivity(nextIntent);
                }
            } else {
                //进入运动登录界面
                Intent nextIntent = new Intent();
                nextIntent.setClass(this, SportLoginActivity.class);
                startActivity(nextIntent);
            }
        }
    }

    /**
     * UserId must already be set by refreshUI. Each response path, success or failure, ends in
     * setNextActivity, so a first run always leaves this screen.
     */
    public void ReqUserGet() {

        RequestParams params = new RequestParams();
        params.put("userId", UserId);


        HttpUtil.doPost("https://pedometer.example/Pedometer/user/get", params, new JsonHttpResponseHandler("utf-8") {

            @Override
            public void onStart() {
                Log.i(TAG, "ReqUserGet onStart");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.i(TAG, "ReqUserGet response " + response);
                // Success depends on GetHistoryData accepting the response, not just on the HTTP
                // call completing.
                if (GetHistoryData.ReqUserGet(response,Splash.this)) {
                    setNextActivity(true);
                } else {
                    setNextActivity(false);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    org.json.JSONArray errorResponse) {
                Log.i(TAG, "ReqUserGet JSONArray Throwable " + throwable);
                setNextActivity(false);
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    org.json.JSONObject errorResponse) {
                Log.i(TAG, "ReqUserGet JSONArray Throwable " + throwable);
                setNextActivity(false);
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String
                    respStr, Throwable throwable) {
                Log.i(TAG, "ReqUserGet respStr " + respStr);
                setNextActivity(false);
            }
        });

    }

    /**
     * Keeps any previous UserId when the account id is empty.
     */
    private void refreshUI() {

        String userid = externalInterface.getQuarinorId();
        if (!TextUtils.isEmpty(userid)) {
            UserId = userid;
        }

    }
}
