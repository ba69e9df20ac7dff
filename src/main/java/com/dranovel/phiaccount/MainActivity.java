/*
 * Startup screen that only routes: if ExternalInterface reports no user, it registers with the
 * WeChat SDK and opens the login page in WebViewActivity, otherwise it opens IndexPageActivity,
 * and it finishes itself in both cases so Back does not return here.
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

public class MainActivity extends Activity{
	
	private static final String TAG = MainActivity.class.getSimpleName();
	
	/**
	 * Set only on the no-user path, by regToWx.
	 */
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExternalInterface externalInterface = new ExternalInterface(this);
		
		Log.i(TAG, "K-123 externalInterface.hasUser(): " + externalInterface.hasUser());
		
		if(!externalInterface.hasUser()){
			regToWx();
			Intent intent = new Intent();
			
			// The login address is passed under the "url" extra key.
			intent.putExtra("url", AccountCons.LOGIN_URI);   
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
			finish();
		}
		else{
			Intent intent = new Intent(MainActivity.this, IndexPageActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private void regToWx(){
		// The same app id goes to createWXAPI and registerApp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		api.registerApp("YOUR_WX_APP_ID");
	}
	
}
