/*
 * Bridge whose @JavascriptInterface methods are called from page JavaScript in a WebView, kept as
 * one process-wide instance. On login it stores and parses the login string in AccountMgr, then
 * returns RESULT_OK to the hosting activity. It also edits one profile field of the stored
 * account, deletes the account, opens the portrait dialog, and starts WeChat authorization.
 * setActivity must be called before loginSuccess or finishSelf, because both use the activity
 * field. The constructor registers with WeChat once and opens the "weixinstate" preferences. The
 * login and bind methods write to those preferences before sending the auth request.
 */
package com.dranovel.phiaccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dranovel.phiaccount.account.AccountCons;
import com.dranovel.phiaccount.account.AccountMgr;
import com.dranovel.phiaccount.account.User;
import com.dranovel.phiaccount.tools.HeadPortraitTool;
import com.dranovel.phiaccount.tools.MResource;
import com.google.gson.Gson;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WebAppInterface {

	private static final String TAG = WebAppInterface.class.getSimpleName();

	/**
	 * Public and reassigned by setActivity, so it always refers to the most recently set host
	 * activity.
	 */
	public Activity activity = null;
	private SharedPreferences share = null;

	/**
	 * 微信相关
	 */
	private IWXAPI api ;

	private String WX_APP_ID = "";
	private String WX_APP_SECRET = "";

	/**
	 * Private so instances come only from getInstance. The string IDs are looked up by name
	 * through MResource rather than through R fields.
	 */
	private WebAppInterface(Context c) {
		mContext = c;
		
		WX_APP_ID = c.getString(MResource.getIdByName(mContext, "string", "WX_APP_ID"));
		WX_APP_SECRET = c.getString(MResource.getIdByName(mContext, "string", "WX_APP_SECRET")); 
		Log.i(TAG, "k-123 WX_APP_ID= " + WX_APP_ID);
		
		
		api = WXAPIFactory.createWXAPI(c, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);

		// Holds the "state" key that weixinLogin and weixinBind set to "login" or "bind".
		share = c.getSharedPreferences("weixinstate", Activity.MODE_PRIVATE);
	}

	private Context mContext;

	private static WebAppInterface uniqueInstance = null;

	/**
	 * Synchronized so concurrent first calls create one instance. Only the context from the first
	 * call is kept, and later arguments are ignored.
	 */
	public static synchronized WebAppInterface getInstance(Context c) {
		if (uniqueInstance == null) {
			uniqueInstance = new WebAppInterface(c);
		}

		return uniqueInstance;
	}

	public void setActivity(Activity act) {
		activity = act;
	}

	@JavascriptInterface
	public void loginSuccess(String loginInfo) {

		// The raw string is stored before parsing, so AccountMgr keeps it even if parsing does not
		// complete.
		AccountMgr.getUniqueInstance(mContext).mLoginInfo = loginInfo;
		

		Log.i(TAG, "k-123 loginSuccess");

		AccountMgr.getUniqueInstance(mContext).parseLoginInfo(loginInfo);

		// Returns "login_success" under the "result" extra with RESULT_OK to whoever started the
		// host activity, then closes it.
		Intent intent = new Intent();
		intent.putExtra("result", "login_success");
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		// 通知Activity response 成功了
	}

	@JavascriptInterface
	public void getUpdateInfo(String update_quarinorId, String update_key,
			String update_value) {

		Log.i(TAG, "k-123 update: update_id = " + update_quarinorId + "  update_key = " 
				+ update_key + "  update_value = " + update_value);
		
		AccountManager accountManager = AccountManager.get(mContext);
		Account[] accounts = accountManager.getAccountsByType(AccountCons.ACCOUNT_TYPE);

		String accountDataFromAccountMgr = null;

		if (accounts == null || accounts.length <= 0) {
			return;
		} else {
			accountDataFromAccountMgr = accountManager.getUserData(accounts[0], "account_data");
		}
		Gson gson = new Gson();
		User user = gson.fromJson(accountDataFromAccountMgr, User.class);

		// The six keys are distinct, so at most one branch matches per call.
		if (user.getQuarinorId().equals(update_quarinorId)
				&& "figureurl".equals(update_key)) {
			user.setFigureurl(update_value);
			AccountMgr.getUniqueInstance(mContext).updateUser(user);
		}
		if (user.getQuarinorId().equals(update_quarinorId)
				&& "nickname".equals(update_key)) {
			user.setNickname(update_value);
			AccountMgr.getUniqueInstance(mContext).updateUser(user);
		}
		if (user.getQuarinorId().equals(update_quarinorId)
				&& "sex".equals(update_key)) {
			user.setSex(update_value);
			AccountMgr.getUniqueInstance(mContext).updateUser(user);
		}
		if (user.getQuarinorId().equals(update_quarinorId)
				&& "birthday".equals(update_key)) {
			user.setBirthday(update_value);
			AccountMgr.getUniqueInstance(mContext).updateUser(user);
		}
		if (user.getQuarinorId().equals(update_quarinorId)
				&& "userPhoneNumb".equals(update_key)) {
			user.setUserPhoneNumb(update_value);
			AccountMgr.getUniqueInstance(mContext).updateUser(user);
		}
		if (user.getQuarinorId().equals(update_quarinorId)
				&& "userEmail".equals(update_key)) {
			user.setUserEmail(update_value);
			AccountMgr.getUniqueInstance(mContext).updateUser(user);
		}

	}

	@JavascriptInterface
	public void finishSelf() {
		Log.i(TAG, "k-123 back()");
		activity.finish();
	}

	/**
	 * 调用ExternalInterface 中的 deleteAccount()方法
	 */
	@JavascriptInterface
	public void deleteAccount(){
		// Delegates to ExternalInterface, so only the first account of the type is removed.
		ExternalInterface externalInterface = new ExternalInterface(mContext);		
		externalInterface.deleteAccount();	
	}
	

	@JavascriptInterface
	public void updatePortrait() {

		Log.i(TAG, "k-123 updatePortrait()");
		
		HeadPortraitTool.getInstance(mContext).showPortraitDialog();
		
	}

	@JavascriptInterface
	public void weixinLogin() {

		// commit writes synchronously, so the flow marker is stored before the request is sent.
		share.edit().putString("state", "login").commit();

		Log.i(TAG, "k-123 weixinLogin();");

		if(isWXAppInstalledAndSupported()){
			SendRequestToWeiXin();
		}else{
			// Nothing is sent when WeChat is missing or too old; the user only sees a short toast.
			Toast.makeText(mContext, "请安装微信", Toast.LENGTH_SHORT).show();
		}
	}

	@JavascriptInterface
	public void weixinBind() {

		Log.i(TAG, "k-123 weixinBind();");

		share.edit().putString("state", "bind").commit();

		if(isWXAppInstalledAndSupported()){
			SendRequestToWeiXin();
		}else{
			Toast.makeText(mContext, "请安装微信", Toast.LENGTH_SHORT).show();
		}
		
	}

	public void SendRequestToWeiXin() {
		// Requests an authorization with the user-info scope and a fixed state value, through the
		// api registered in the constructor.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "ssa";
		api.sendReq(req);
	}
	
	private boolean isWXAppInstalledAndSupported() {
        // Builds a separate handle with no app ID, then registers WX_APP_ID on it. The result is
        // true only if WeChat is installed and supports the API.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, null);
        msgApi.registerApp(WX_APP_ID);
 
        return msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
    }

}
