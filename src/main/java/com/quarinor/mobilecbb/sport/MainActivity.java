/*
 * Acts as the home screen: it hosts the navigation drawer, starts FxService, and, when a network
 * is available, uploads traces and runs a once-a-day step sync for a signed-in user. The sync is a
 * callback chain. getSportMarkData asks the server for mark_time and server_time, then
 * ReqSportData uploads the local history for that range. ReqSportData then either starts another
 * round or calls getMonthData, which stores the month's data, stamps today as the sync date and
 * broadcasts UPDATE_ACTION. The static mToserver flag in GetHistoryData is shared across the chain
 * as a busy guard, and the error paths here reset it. Touch events are also fanned out to
 * registered listeners before normal dispatch.
 */
package com.quarinor.mobilecbb.sport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dranovel.phiaccount.ExternalInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import com.quarinor.mobilecbb.sport.service.FxService;
import com.quarinor.mobilecbb.sport.tools.SPUtils;
import com.quarinor.mobilecbb.sport.ui.TraceActivity;
import com.quarinor.mobilecbb.sport.view.DrawerLayout;
import com.quarinor.mobilecbb.sport.view.dialog.PhiAlertDialog;
import com.umeng.analytics.MobclickAgent;
import com.viewinject.ViewUtils;
import com.viewinject.annotation.ContentView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is not set with setContentView; ViewUtils.inject in onCreate applies it from this
 * annotation.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {

	public static final String TAG = "Sport:MainActivity";

	/**
	 * Looked up in onCreate after injection; every drawer lock and toggle method below delegates
	 * to it.
	 */
	private DrawerFragment drawerFragment;
	/**
	 * Created at the end of onCreate; dispatchTouchEvent walks it for every touch.
	 */
	private ArrayList<MyOnTouchListener> onTouchListeners;

	private AccessData mData;
	/**
	 * Server-side user id sent with every sync request; refreshUI sets it only when the account id
	 * is non-empty, so otherwise it keeps its earlier value.
	 */
	String UserId;
	PersonInfo personInfo;
	ExternalInterface externalInterface;
	private PersonManager mManager;
	private PhiAlertDialog mUpdateDialog;
	/**
	 * True from onStop until the next onResume.
	 */
	private boolean isStop = false;
	private TextView dialogText;
	private Dialog mDialog;

	/**
	 * Listeners see every event first, but their return value is ignored and never consumes the
	 * event.
	 */
	public interface MyOnTouchListener{
		public boolean onTouch(MotionEvent ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the content view is set, which ViewUtils.inject does on the next line.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		ViewUtils.inject(this);// 使用ViewUtils.inject注解依赖Activity进行事件绑定
		// Only works after inject has inflated the layout that holds the drawer fragment.
		drawerFragment = (DrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		drawerFragment.setUp(R.id.navigation_drawer,R.id.container,(DrawerLayout)findViewById(R.id.drawer_layout));

		mData = new AccessData(this);
		mManager = PersonManager.getInstance(this);
		personInfo = mManager.getPersonInfo();

		Intent serviceIntent = new Intent();
		serviceIntent.setClass(this, FxService.class);
		startService(serviceIntent);

		externalInterface = new ExternalInterface(this);

		// Sync work runs only when online; offline, the activity still opens with local data.
		if(AccessData.isNetworkAvailable(this))
		{
			DataFetcher.getInstance().uploadTrace(getApplicationContext());
			if(externalInterface.hasUser())
			{
				// Syncs when the stored sync date is null, the literal string "null", or any value
				// other than today's yyyy-MM-dd string, so a successful getMonthData makes later
				// launches that day skip this block. refreshUI must run first so UserId is filled
				// in before the request.
				if(personInfo.getToServerTime() == null || personInfo.getToServerTime().equals("null")||!personInfo.getToServerTime().equals(AccessData.getdata("yyyy-MM-dd"))){
					refreshUI();	
					getSportMarkData();
				}
			}
		}

		// The first-run flag is cleared once this screen is reached, so Splash opens this activity
		// directly on later launches.
		if(personInfo.getIsFirst()){
			personInfo.setIsFirst(false);
			mManager.updatePersonInfo(personInfo);
		}

		// The 10 is only an initial capacity; the list grows as listeners register.
		onTouchListeners = new ArrayList<MainActivity.MyOnTouchListener>(10);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isStop = false;
		// resume an unfinished trace
		int status = (Integer) SPUtils.get(this, Constant.KEY_TRACE_STATUS, Constant.TRACE_STOP);
		if (status != Constant.TRACE_STOP) {
			TraceActivity.startActivity(this, -1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
		// Closes the update dialog when the activity leaves the screen, if one exists and is
		// showing.
		if (null != mUpdateDialog && mUpdateDialog.isShowing()) {
			mUpdateDialog.dismiss();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one, not the one that
		// first created the activity.
		setIntent(intent);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every listener gets the event, then normal dispatch always continues, whatever the
		// listeners return.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * No duplicate check: a listener added twice receives each event twice.
	 */
	public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.add(myOnTouchListener);
	}
	
	/**
	 * ArrayList.remove drops only the first matching entry, so a listener added twice must be
	 * removed twice.
	 */
	public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
		onTouchListeners.remove(myOnTouchListener);
	}
	
	public void setDrawerLockModeToUnlock(){
		drawerFragment.setDrawerLockModeToUnlock();
	}
	
	public void setDrawerLockModeToLockClose(){
		drawerFragment.setDrawerLockModeToLockClose();
	}
	
	public void setDrawerLockModeToLockOpen(){
		drawerFragment.setDrawerLockModeToLockOpen();
	}
	
	public void toggle(){
		drawerFragment.toggle();
	}
	
	@Override
	public void showOfflineHint() {
		super.showOfflineHint();
	}

	public void getSportMarkData() {

		// The flag prevents a second sync chain from starting while one is in flight; it is set
		// before posting and cleared by the error paths or later in the chain.
		if (!GetHistoryData.ismToserver()) {
			GetHistoryData.setmToserver(true);

			RequestParams params = new RequestParams();
			params.put("userId", UserId);
			HttpUtil.doPost("https://pedometer.example/Pedometer/step/mark", params, new JsonHttpResponseHandler("utf-8") {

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
						// Only an OK status with a usable server_time continues to the upload. Any
						// other outcome, including a JSONException from a missing key, clears the
						// busy flag and ends the chain.
						if (response.getInt("status") == Constant.HTTP_RESULT_OK) {

							if (response.getString("server_time") != null && !response.getString("server_time").equals("null")) {
								if ((response.getString("mark_time") != null && !response.getString("mark_time").equals("null"))) {
									// The upload start date is chosen here. If getTwoDay of today
									// and mark_time is negative, the upload starts from today;
									// otherwise it starts from mark_time. A missing mark_time also
									// falls back to today.
									if (AccessData.getTwoDay(AccessData.getdata("yyyy-MM-dd"), response.getString("mark_time")) < 0) {
										ReqSportData(AccessData.getdata("yyyy-MM-dd"), response.getString("server_time"));
									} else {
										ReqSportData(response.getString("mark_time"), response.getString("server_time"));
									}

								} else {
									ReqSportData(AccessData.getdata("yyyy-MM-dd"), response.getString("server_time"));
								}
							} else {
								GetHistoryData.setmToserver(false);
							}
						} else {
							GetHistoryData.setmToserver(false);
						}

					} catch (JSONException e) {
						GetHistoryData.setmToserver(false);
						Log.i(TAG, "getSportMarkData response = " + e.getMessage());
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						org.json.JSONArray errorResponse) {
					Log.i(TAG, "getSportMarkData JSONArray Throwable " + throwable);
					GetHistoryData.setmToserver(false);
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable,
						org.json.JSONObject errorResponse) {
					Log.i(TAG, "getSportMarkData JSONArray Throwable " + throwable);
					GetHistoryData.setmToserver(false);
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String
						respStr, Throwable throwable) {
					System.out.println(respStr);
					GetHistoryData.setmToserver(false);
					Log.d(TAG, "getSportMarkData onFailure  respStr  " + respStr);

				}
			});

		}
	}




	/**
	 * Second step of the sync; maketime and servertime bound the range of local records that
	 * GetHistoryData collects for upload.
	 */
	public void ReqSportData(String maketime,String servertime) {
		List<SportData> dataInfo = new ArrayList<SportData>();
		// Replaces the empty list created above; the result may be null, which the next check
		// covers.
		dataInfo = GetHistoryData.ReqSportData(this,UserId,maketime,servertime);
		if (dataInfo != null && !dataInfo.isEmpty() && dataInfo.size() != 0)
		{

			List<CalorieInfoServerMonthValue> upserverlist;

			// Its first row's server time is sent with the upload. When this list is empty, the
			// chain stops with the flag cleared and month data is not fetched.
			upserverlist = mData.getCalorieInfoServerMonthValue(0);
			if (upserverlist != null && !upserverlist.isEmpty() && upserverlist.size() != 0) {
				RequestParams params = new RequestParams();

				params.put("data", AbJsonUtil.toJson(dataInfo));
				Log.d(TAG, "AbJsonUtil.toJson(dataInfo) " + AbJsonUtil.toJson(dataInfo));
				params.put("userId", UserId);
				params.put("server_time", upserverlist.get(0).getServerTime());
				Log.d(TAG, "upserverlist.get(0).getServerTime() " + upserverlist.get(0).getServerTime());


				HttpUtil.doPost("https://pedometer.example/Pedometer/step/upload", params, new JsonHttpResponseHandler("utf-8") {

					@Override
					public void onStart() {
						System.out.println(11);
						Log.d(TAG, "ReqSportData onStart  ");

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						Log.d(TAG, "ReqSportData response  " + response);

						try {
							if (response.getInt("status") == Constant.HTTP_RESULT_OK) {

								// After a successful upload, a true result from
								// SetBackupDBHelperStatus clears the flag and restarts from
								// getSportMarkData for another round. A false result moves on to
								// fetching month data.
								if (GetHistoryData.SetBackupDBHelperStatus(MainActivity.this)) {

									GetHistoryData.setmToserver(false);
									getSportMarkData();

								} else {
									getMonthData();
								}

							} else {
								GetHistoryData.setmToserver(false);
							}

						} catch (JSONException e) {
							Log.i(TAG, "ReqSportData response = " + e.getMessage());
							GetHistoryData.setmToserver(false);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							org.json.JSONArray errorResponse) {
						Log.i(TAG, "ReqSportData JSONArray Throwable " + throwable);
						GetHistoryData.setmToserver(false);

						super.onFailure(statusCode, headers, throwable, errorResponse);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							org.json.JSONObject errorResponse) {
						Log.i(TAG, "ReqSportData JSONArray Throwable " + throwable);
						GetHistoryData.setmToserver(false);

						super.onFailure(statusCode, headers, throwable, errorResponse);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String
							respStr, Throwable throwable) {
						System.out.println(respStr);
						GetHistoryData.setmToserver(false);
						Log.d(TAG, "ReqSportData respStr  " + respStr);
					}
				});

			}else {
				GetHistoryData.setmToserver(false);
			}



		}
		else {
			// With nothing to upload, the chain skips straight to downloading month data.
			getMonthData();

		}

	}

	/**
	 * Final step of the sync: it requests the step list for the current date with type 1 and ends
	 * the chain.
	 */
	public void getMonthData() {

		RequestParams params = new RequestParams();
		params.put("type", 1);
		params.put("userId", UserId);
		params.put("date", AccessData.getdata("yyyy-MM-dd"));

		HttpUtil.doPost("https://pedometer.example/Pedometer/step/list", params, new JsonHttpResponseHandler("utf-8") {

			@Override
			public void onStart() {
				Log.d(TAG, "getMonthData onStart");

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				// The chain ends here on any successful response, so the flag is cleared before
				// the data is even parsed.
				GetHistoryData.setmToserver(false);


				Log.d(TAG, "getMonthData response  " + response);
				// The year argument is the first four characters of today's yyyy-MM-dd string.
				if (GetHistoryData.getMonthData(response, MainActivity.this, true,
						AccessData.getdata("yyyy-MM-dd").substring(0, 4))) {

					// The profile is reloaded before the date is stamped, so the update starts
					// from the stored record. Stamping today makes the check in onCreate skip
					// syncing until the date changes.
					mManager = PersonManager.getInstance(MainActivity.this);
					personInfo = mManager.getPersonInfo();
					personInfo.setToServerTime(AccessData.getdata("yyyy-MM-dd"));
					mManager.updatePersonInfo(personInfo);
				}
				// Sent after every successful response, even when parsing returned false. Failure
				// responses send no broadcast.
				startBroadcast();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONArray errorResponse) {
				Log.i(TAG, "getMonthData JSONArray Throwable " + throwable);
				GetHistoryData.setmToserver(false);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					org.json.JSONObject errorResponse) {
				Log.i(TAG, "getMonthData JSONArray Throwable " + throwable);
				GetHistoryData.setmToserver(false);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String
					respStr, Throwable throwable) {
				GetHistoryData.setmToserver(false);
			}
		});

	}

	/**
	 * Builds a non-cancelable full-screen dialog with a status message and keeps it in mDialog; it
	 * is not shown here.
	 */
	public void fullScreenProcessDialog() {

		View view = getLayoutInflater().inflate(R.layout.app_del_dialog, null);


		dialogText = (TextView) view.findViewById(R.id.del_dialog_textview);
		dialogText.setText(R.string.update_status_data);
		dialogText.setTextColor(getResources().getColor(R.color.white));

		mDialog = new Dialog(this, R.style.FullScreenProcessDialog);

		mDialog.setCancelable(false);
		mDialog.setContentView(view);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to the content.
		mDialog.getWindow().setLayout(-1, -2);
	}

	private void refreshUI() {

		// An empty or null account id leaves UserId unchanged, so requests then go out with the
		// previous value, which may be null.
		String userid = externalInterface.getQuarinorId();
		if (!TextUtils.isEmpty(userid)) {
			UserId = userid;
		}

	}

	public void startBroadcast() {
		// 发送广播
		Intent intent = new Intent(Sport.UPDATE_ACTION);
		//传值
		intent.putExtra("show",true);
		// Relies on Sport.onCreate having set mInstance. The "show" extra is always true.
		Sport.mInstance.sendBroadcast(intent);

	}

}
