/*
 * Launch screen that routes by whether an account exists. With no account it registers the app
 * with WeChat and opens WebViewActivity on the login URI; otherwise it opens IndexPageActivity.
 * Both branches call finish(), so Back does not return here.
 */
package com.dranovel.phiaccount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dranovel.phiaccount.account.AccountCons;
import com.dranovel.phiaccount.activity.IndexPageActivity;
import com.dranovel.phiaccount.activity.WebViewActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class SplashActivity extends Activity{

	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * 微信相关
	 */
	private IWXAPI api;
	
	private String WX_APP_ID = "";
	private String WX_APP_SECRET = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must run before any content view is set; this activity never sets one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The WeChat IDs come from string resources and must be read before regToWx, which
		// registers with WX_APP_ID.
		WX_APP_ID = this.getString(R.string.WX_APP_ID);
		WX_APP_SECRET = this.getString(R.string.WX_APP_SECRET); 
		Log.i(TAG, "k-123 WX_APP_ID= " + WX_APP_ID);
		
		ExternalInterface externalInterface = new ExternalInterface(this);		
		
		Log.i(TAG, "K-123 externalInterface.hasUser(): " + externalInterface.hasUser());
		
		// Calls hasUser a second time, so AccountManager is queried again rather than reusing the
		// logged result.
		if(!externalInterface.hasUser()){
			regToWx();
			Intent intent = new Intent();
			// The login address is handed over under the "url" extra.
			intent.putExtra("url", AccountCons.LOGIN_URI);
			intent.setClass(SplashActivity.this, WebViewActivity.class);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(SplashActivity.this, IndexPageActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void regToWx() {
		
		// The third argument true turns on signature checking. The handle is kept in the api field
		// and is only created on the no-account path.
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
	}
	
}
