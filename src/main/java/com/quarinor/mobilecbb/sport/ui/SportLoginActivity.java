/*
 * Login screen that, once ExternalInterface reports a local account, fetches that user's record
 * from the server and then routes to the welcome or main screen. When no account exists, the login
 * and register buttons open WebViewActivity; on returning, onResume checks the account again and,
 * if the network is available, starts the request itself. ReqUserGet builds the non-cancelable
 * progress dialog before posting, and each overridden response callback ends in setNextActivity,
 * which dismisses that dialog and either leaves this screen or shows a retry message. The animated
 * LoginView runs while the screen is resumed and is stopped in onPause, onStop and onDestroy.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.dranovel.phiaccount.ExternalInterface;
import com.dranovel.phiaccount.account.AccountCons;
import com.dranovel.phiaccount.activity.WebViewActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarinor.mobilecbb.sport.MainActivity;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.net.GetHistoryData;
import com.quarinor.mobilecbb.sport.net.HttpUtil;
import com.quarinor.mobilecbb.sport.tools.T;
import com.quarinor.mobilecbb.sport.view.LoginView;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ContentView;
import com.viewinject.annotation.ViewInject;
import com.viewinject.annotation.event.OnClick;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.sport_login_activity)
public class SportLoginActivity extends Activity {
    public static final String TAG = "Sport:SportLoginActivity";

    @ViewInject(R.id.sport_login_btn)
    private Button mSportLoginBtn;

    @ViewInject(R.id.sport_register_btn)
    private Button mSportRegisterBtn;

    @ViewInject(R.id.login_view)
    private LoginView mLoginView;

    private PersonManager mManager;
    PersonInfo personInfo;

    /**
     * Set just before each ReqUserGet call and read by it as the posted userId, so it must be
     * assigned first.
     */
    String UserId;
    private Dialog mDialog;

    @OnClick(R.id.sport_login_btn)
    private void sportLogin(View v){
        if (AccessData.isNetworkAvailable(this)) {
            ExternalInterface externalInterface = new ExternalInterface(this);
            boolean luRet = externalInterface.hasUser();
            if (luRet) {
                String userId = externalInterface.getQuarinorId();
                if (!TextUtils.isEmpty(userId)) {
                    UserId =userId;
                    ReqUserGet();
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("url", AccountCons.LOGIN_URI);
                intent.setClass(this,WebViewActivity.class);
                // No onActivityResult is overridden here, so the return from the web page is
                // handled through onResume, which runs again when this screen comes back to the
                // front.
                startActivityForResult(intent, AccountCons.LOGIN_SUCCESS_CODE);
            }
        }else {
            T.showShort(this, R.string.refresh);
        }
    }

    @OnClick(R.id.sport_register_btn)
    private void sportRogin(View v){
        if (AccessData.isNetworkAvailable(this)) {
            Intent intent = new Intent();
            // Uses the same request code as login, so a finished registration returns through the
            // same onResume check.
            intent.putExtra("url", AccountCons.PHONE_REGISTER);
            intent.setClass(this,WebViewActivity.class);
            startActivityForResult(intent, AccountCons.LOGIN_SUCCESS_CODE);
        }else {
            T.showShort(this, R.string.refresh);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS exist only from API 21, so older
        // devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            //21表示5.0
            Window window=getWindow();
            //清除半透明状态栏和导航栏的FLAG
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //获得窗口的顶层视图
            View decorView=window.getDecorView();
            //布局延伸到状态栏下方，并保持布局稳定
            int option=View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            //将状态指定为透明状态
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        mManager = PersonManager.getInstance(this);
        personInfo = PersonManager.getPersonInfo();
        // mLoginView and the buttons carry only @ViewInject annotations, so they are set by this
        // call, which must finish before onResume calls startAnim on mLoginView.
        ViewUtils.inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLoginView.startAnim();
        // Repeats the account check on every resume, which covers both the first launch and the
        // return from WebViewActivity; a valid id without network only shows the refresh message.
        ExternalInterface externalInterface = new ExternalInterface(this);
        boolean luRet = externalInterface.hasUser();
        if (luRet) {
            String userId = externalInterface.getQuarinorId();
            if (!TextUtils.isEmpty(userId)) {
                if (!AccessData.isNetworkAvailable(this)) {
                    T.showShort(this, R.string.refresh);
                }else {
                    UserId =userId;
                    ReqUserGet();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mLoginView.stopAnim();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mLoginView.stopAnim();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLoginView.stopAnim();
    }

    /**
     * 设置登录成功和失败之后的操作
     * @param IsLoginOk
     */
    public void setNextActivity(boolean isLoginOk){
        if (isLoginOk){
            //如果网络请求的返回结果成功，则关闭本界面，进入下一个界面
            finish();
            // The person info is read again instead of reusing the copy from onCreate, so the
            // status check uses the value available after the response was handled.
            mManager = PersonManager.getInstance(this);
            personInfo = PersonManager.getPersonInfo();
            // A status of 0 sends the user to WelcomeActivity and any other value to MainActivity;
            // finish() does not destroy the activity at once, so startActivity still works after
            // it.
            if (personInfo.getStatus()==0){
                Intent nextIntent = new Intent();
                nextIntent.setClass(this,WelcomeActivity.class);
                startActivity(nextIntent);
            }else {
                Intent nextIntent = new Intent();
                nextIntent.setClass(this,MainActivity.class);
                startActivity(nextIntent);
            }
        }else {
            //如果请求失败，给出提示，然后保持当前页面
            T.showShort(this, R.string.refresh);
        }
        // Runs on both success and failure, and relies on fullScreenProcessDialog having created
        // mDialog before the request was posted.
        mDialog.dismiss();
    }

    public void ReqUserGet() {
        // Creates mDialog before the request starts, because onStart shows it and setNextActivity
        // dismisses it.
        fullScreenProcessDialog();
        RequestParams params = new RequestParams();
        params.put("userId", UserId);
        HttpUtil.doPost("https://sport.service.example/Pedometer/user/get", params, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onStart() {
                Log.i(TAG,"ReqUserGet onStart");
                // Shows the dialog only while the activity still has a window and is not
                // finishing, so a request started as the screen closes does not try to show it.
                if (getWindow() != null&&!isFinishing()) {
                    mDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                Log.i(TAG,"ReqUserGet response "+response);
                // GetHistoryData decides from the response whether the login counts as successful;
                // a false result takes the same path as a network failure.
                if(GetHistoryData.ReqUserGet(response,SportLoginActivity.this)){
                    setNextActivity(true);
                }else {
                    setNextActivity(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONArray errorResponse) {
                Log.i(TAG,"ReqUserGet JSONArray Throwable "+throwable);
                super.onFailure(statusCode, headers, throwable, errorResponse);
                setNextActivity(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG,"ReqUserGet JSONArray Throwable "+throwable);
                super.onFailure(statusCode, headers, throwable, errorResponse);
                setNextActivity(false);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String respStr, Throwable throwable) {
                // Unlike the other failure paths, this one does not call super and logs only after
                // routing.
                setNextActivity(false);
                Log.i(TAG,"ReqUserGet respStr "+respStr);
            }

        });
    }

    public void fullScreenProcessDialog() {
        // A request still waiting keeps no dialog of its own on the screen.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        View v =getLayoutInflater().inflate(R.layout.app_del_dialog, null);
        TextView tv1 = (TextView)v.findViewById(R.id.del_dialog_textview);

        tv1.setText(R.string.connection_server_date);
        tv1.setTextColor(this.getResources().getColor(R.color.white));
        mDialog = new Dialog(this,
                R.style.FullScreenProcessDialog);

        // Non-cancelable, so back presses cannot close it while the request is pending; only
        // setNextActivity or the dismiss above removes it.
        mDialog.setCancelable(false);
        mDialog.setContentView(v);
        // Stretches the dialog to the full window width with wrap-content height, since the dialog
        // window otherwise keeps its theme's default size.
        mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

    }

}
