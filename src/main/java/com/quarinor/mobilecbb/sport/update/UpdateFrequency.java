/*
 * Runs a static chain of step-data sync requests against the sport server. getSportMarkData
 * fetches the user's mark and server times, ReqSportData uploads locally gathered SportData for
 * them, and getMonthData pulls the month list, stores it and broadcasts a UI refresh.
 * GetHistoryData's mToserver flag is the in-progress guard: it is set before the first request,
 * and every failure callback, parse error or non-OK status clears it so a later call can start
 * again. UserId is written only by getSportMarkData, so the other two requests rely on it having
 * run first.
 */
package com.quarinor.mobilecbb.sport.update;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dranovel.phiaccount.ExternalInterface;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quarinor.mobilecbb.sport.Sport;
import com.quarinor.mobilecbb.sport.config.Constant;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.net.AbJsonUtil;
import com.quarinor.mobilecbb.sport.net.GetHistoryData;
import com.quarinor.mobilecbb.sport.net.HttpUtil;
import com.quarinor.mobilecbb.sport.net.SportData;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoServerMonthValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateFrequency implements Serializable{

	public static final String TAG = "Sport:UpdateFrequency";
	/**
	 * AccessData instance recreated on each upload in ReqSportData to read stored server times.
	 */
	private static AccessData mData;
	/**
	 * Id of the signed-in account, shared by all three requests; null until getSportMarkData finds
	 * a non-empty id.
	 */
	static String UserId;

	/**
	 * 更新运动数据
	 */
	public static void getSportMarkData() {
		// Returns at once while a sync is marked as running, so overlapping calls never start a
		// second chain.
		if(GetHistoryData.ismToserver()){
			return;
		}
		if (AccessData.isNetworkAvailable(Sport.mInstance)) {
			ExternalInterface eInterface = new ExternalInterface(Sport.mInstance);
			// Nothing is sent without network or a signed-in account with a non-empty id; in those
			// cases the flag is left as it was.
			if (eInterface.hasUser()) {
				String name = eInterface.getQuarinorId();
				if (!TextUtils.isEmpty(name)) {
					UserId = name;
					// Set before posting so a call arriving before onStart already sees the sync
					// as running.
					GetHistoryData.setmToserver(true);
					RequestParams params = new RequestParams();
			        params.put("userId", UserId);

			        HttpUtil.doPost("https://sport.example/Pedometer/step/mark", params, new JsonHttpResponseHandler("utf-8"){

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
			                    			int status = response.getInt("status");
			                    			if(status == Constant.HTTP_RESULT_OK){
			                    				// A JSON null reads back through getString as the
			                    				// text "null", so both forms mean no server time and
			                    				// end the sync; a missing key throws JSONException
			                    				// and ends it in the catch.
			                    				if(response.getString("server_time")==null||response.getString("server_time").equals("null")){
			                    					GetHistoryData.setmToserver(false);
			                    					return;
			                    				}
			                    				// With no mark time, ReqSportData receives today's
			                    				// date as its first argument alongside the server
			                    				// time.
			                    				if(response.getString("mark_time")==null||response.getString("mark_time").equals("null")){
			                    					ReqSportData(AccessData.getdata("yyyy-MM-dd"),response.getString("server_time"));
			                    				}else{
			                    					// With a mark time, today is passed instead whenever
			                    					// AccessData.getTwoDay of today and the mark time is
			                    					// negative; otherwise the mark time itself is
			                    					// passed.
			                    					long time = AccessData.getTwoDay(AccessData.getdata("yyyy-MM-dd"),response.getString("mark_time"));
			                    					if(time < 0)
			                    						ReqSportData(AccessData.getdata("yyyy-MM-dd"),response.getString("server_time"));
			                    					else
			                    						ReqSportData(response.getString("mark_time"),response.getString("server_time"));
			                    				}
			                    			}else{
			                    				GetHistoryData.setmToserver(false);
			                    			}
			                    	} catch (JSONException e) {
			                    			GetHistoryData.setmToserver(false);
			                    			Log.i(TAG, "getSportMarkData response = "+e.getMessage());
			                    	}
			                	}

			                @Override
			                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
			                		Log.i(TAG, "getSportMarkData JSONArray Throwable " + throwable);
			                    // Each failure variant clears the flag so the next
			                    // getSportMarkData call is not blocked.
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
			}
		}
	}

	/**
	 * 更新运动数据
	 */
	public static void ReqSportData(String maketime,String servertime) {
			ArrayList<SportData> alldata = new ArrayList<SportData>();
			// Collects local SportData for the user between the two given times; a null or empty
			// result skips the upload and goes straight to getMonthData, leaving the flag set
			// until that request finishes.
			List<SportData> dataInfo = GetHistoryData.ReqSportData(Sport.mInstance,UserId,maketime,servertime);
			if(dataInfo == null || dataInfo.isEmpty()||dataInfo.size()==0){
				getMonthData();
			}else{
					mData = new AccessData(Sport.mInstance);
					// An empty stored server-time list aborts the upload and clears the flag;
					// otherwise the first entry's server time is sent with the data.
					List<CalorieInfoServerMonthValue> upserverlist = mData.getCalorieInfoServerMonthValue(0);
					if(upserverlist==null||upserverlist.isEmpty()||upserverlist.size()==0){
						GetHistoryData.setmToserver(false);
						return;
					}
					RequestParams params = new RequestParams();
			        // The data parameter carries the whole list serialized to JSON by AbJsonUtil.
			        params.put("data",AbJsonUtil.toJson(dataInfo));
			        Log.d(TAG, "AbJsonUtil.toJson(dataInfo) "+AbJsonUtil.toJson(dataInfo));
			        params.put("userId", UserId);
			        params.put("server_time", upserverlist.get(0).getServerTime());
			        Log.d(TAG, "upserverlist.get(0).getServerTime() "+upserverlist.get(0).getServerTime());
			       HttpUtil.doPost("https://sport.example/Pedometer/step/upload", params, new JsonHttpResponseHandler("utf-8"){

			                @Override
			                public void onStart() {
			                		System.out.println(11);
			                		Log.d(TAG, "ReqSportData onStart  ");
			                }

			                @Override
			                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			                		Log.d(TAG, "ReqSportData response  " + response);
			                    	try {
			                    			int status = response.getInt("status");
			                    			if(status == Constant.HTTP_RESULT_OK){
			                    				// After an OK upload: when SetBackupDBHelperStatus
			                    				// returns true the flag is cleared and the
			                    				// mark-and-upload cycle restarts through
			                    				// getSportMarkData; when it returns false the month
			                    				// data is fetched instead, which ends the chain.
			                    				if(GetHistoryData.SetBackupDBHelperStatus(Sport.mInstance)){
			                    					GetHistoryData.setmToserver(false);
			                    					getSportMarkData();
			                    				}else{
			                    				 getMonthData();
			    										}
			                    			}else{
			                    				 // A non-OK status stops the chain here without
			                    				 // fetching month data.
			                    				 GetHistoryData.setmToserver(false);
			                    			}
			                    	} catch (JSONException e) {
			                    			Log.i(TAG, "ReqSportData response = "+e.getMessage());
			                    			GetHistoryData.setmToserver(false);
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
	}

	/**
	 * 获取月数据
	 */
	public static void getMonthData() {
		// Reached from both the empty-data path and the upload path of ReqSportData; its callbacks
		// are where a completed chain clears the flag.
		RequestParams params = new RequestParams();
        params.put("type",1);
        params.put("userId", UserId);
        params.put("date", AccessData.getdata("yyyy-MM-dd"));
        HttpUtil.doPost("https://sport.example/Pedometer/step/list", params, new JsonHttpResponseHandler("utf-8"){

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                	// The flag is cleared on any success response, before parsing, so the chain
                	// ends whatever the parse result.
                	GetHistoryData.setmToserver(false);
                	Log.d(TAG, "getMonthData response  " + response);
                	// Passes the four-digit year cut from today's date; only when parsing reports
                	// true is the person's toServerTime set to today and saved through
                	// PersonManager.
                	if(GetHistoryData.getMonthData(response, Sport.mInstance, true, AccessData.getdata("yyyy-MM-dd").substring(0, 4))){
                		PersonManager mManager = PersonManager.getInstance(Sport.mInstance);
                		PersonInfo personInfo = PersonManager.getPersonInfo();
                		personInfo.setToServerTime(AccessData.getdata("yyyy-MM-dd"));
                		mManager.updatePersonInfo(personInfo);
					}
					// The refresh broadcast goes out on every success response, even when parsing
					// returned false.
					startBroadcast();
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
                		GetHistoryData.setmToserver(false);
                }
            });

	}

	/**
	 * 刷新界面
	 */
	public static void startBroadcast() {
		// Sends Sport.UPDATE_ACTION with a show extra of true through the application instance,
		// reaching any receiver registered for that action.
		Intent intent = new Intent(Sport.UPDATE_ACTION);
		intent.putExtra("show", true);
		Sport.mInstance.sendBroadcast(intent);
	}
}
