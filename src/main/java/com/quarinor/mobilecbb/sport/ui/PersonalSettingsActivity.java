/*
 * Shows and edits the user's profile: nickname, sex, height, weight, daily step target and
 * portrait. It also runs an upload-then-sign-out flow. Each edit dialog writes into the shared
 * PersonInfo, saves it through PersonManager and, when an account exists, pushes it to the server
 * through setSaveBtn. The portrait goes from camera or gallery through a square crop into a
 * per-user header.jpg, then to an upload whose reply updates the portrait URL. The sign-out button
 * chains getSportMarkData, ReqSportData and ReqSportServerData, repeating the round while uploads
 * succeed, with GetHistoryData's to-server flag and mCanGoBack guarding against overlap and
 * leaving. showQuiAlert then wipes local data and opens the login screen.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.service.FxService;
import com.quarinor.mobilecbb.sport.tools.AsyncImageCache;
import com.quarinor.mobilecbb.sport.tools.BitmapUtils;
import com.quarinor.mobilecbb.sport.tools.DensityUtils;
import com.quarinor.mobilecbb.sport.tools.FileUtils;
import com.quarinor.mobilecbb.sport.tools.T;
import com.quarinor.mobilecbb.sport.view.dialog.PhiAlertDialog;
import com.quarinor.mobilecbb.sport.view.edittext.PhiEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every tappable row, and the profile fields below
 * mirror personInfo and are reloaded from it in showViews.
 */
public class PersonalSettingsActivity extends Activity implements OnClickListener{
	public static final String TAG = "Sport:Personal";
    private ImageView mUserEdit;
    private ImageView mUserImage;
    private TextView  mUserName;
    private TextView  mUserId;
    private RelativeLayout mSex;
    private TextView mSexText;
    private RelativeLayout mHeightCm;
    private TextView mHeightCmText;
    private RelativeLayout mWeightKg;
    private TextView mWeightKgText;
    private RelativeLayout mTarget;
    private TextView mTargetText;
    private TextView mTotalMileage;
    private Button mLoginBtn;
    private LinearLayout mBackBtn;
    private PersonManager mManager;
    private Dialog mDialog;
    private TextView dialogText;
    private boolean mSexFalg = true;//true:男  false:女
    /**
     * Index of the selected item in the sex choice list, 0 for male and 1 for female, matching the
     * order of the array built in showSetSexAlert.
     */
    private int mSexFalg_change;
    /**
     * UserId is filled by refreshUI from the account and sent with the requests below; nick_name
     * mirrors the nickname shown on screen and prefills the nickname dialog.
     */
    PersonInfo personInfo;
    ExternalInterface externalInterface;
    String UserId;
    String nick_name;
    /**
     * Local copies of height, weight and step target; showViews loads them from personInfo, and
     * the edit dialogs prefill from them and write accepted values back.
     */
    int height_cm = 0;
    int weight_kg = 0;
    int target = 0;
    /**
     * False while a sign-out upload is in progress, so onBackPressed refuses to leave; the alert
     * methods and several response branches set it back to true.
     */
    private boolean mCanGoBack = true;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult: gallery
     * pick, camera capture and crop.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESIZE_REQUEST_CODE = 2;
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.personal_settings_activity);

        // On Lollipop and newer, clears the translucent flags, makes the status bar transparent
        // and lets the layout draw beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	      Window window = getWindow();
          window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
          window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
          window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
          window.setStatusBarColor(Color.TRANSPARENT);
        }

        // ExternalInterface supplies the account id used by refreshUI and the account checks and
        // deletion used by setSaveBtn and showQuiAlert.
        externalInterface = new ExternalInterface(this);
        getIntent().getExtras();
        mManager = PersonManager.getInstance(this);
        // personInfo is the object PersonManager hands out; every edit below changes this object
        // and then persists it with updatePersonInfo.
        personInfo = PersonManager.getPersonInfo();
        // refreshUI runs before initViews, so UserId is already set when initViews calls showViews
        // and writes it into mUserId.
        refreshUI();
        initViews();
    }

    public void initViews() {
        mBackBtn = (LinearLayout) super.findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);
        mUserImage = (ImageView) super.findViewById(R.id.user_image);
        mUserImage.setOnClickListener(this);
        mUserName = (TextView) super.findViewById(R.id.user_name);
        mUserEdit = (ImageView) super.findViewById(R.id.user_edit);
        mUserEdit.setOnClickListener(this);
        // Cleared here and set again by showViews only when the stored name is usable, so the
        // nickname dialog starts empty when no name exists.
        nick_name = null;
        mSex = (RelativeLayout) super.findViewById(R.id.sex);
        mSexText = (TextView) super.findViewById(R.id.sex_text);
        mSex.setOnClickListener(this);
        mHeightCm = (RelativeLayout) super.findViewById(R.id.height_cm);
        mHeightCm.setOnClickListener(this);
        mHeightCmText = (TextView) super.findViewById(R.id.height_cm_text);
        mWeightKg = (RelativeLayout) super.findViewById(R.id.weight_kg);
        mWeightKg.setOnClickListener(this);
        mWeightKgText = (TextView) super.findViewById(R.id.weight_kg_text);
        mTarget = (RelativeLayout) super.findViewById(R.id.target);
        mTarget.setOnClickListener(this);
        mTargetText = (TextView) super.findViewById(R.id.target_text);
        mUserId = (TextView) super.findViewById(R.id.user_id);
        mTotalMileage = (TextView) super.findViewById(R.id.total_mileage);
        mLoginBtn = (Button) super.findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        showViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs again on every return to this screen, including after the camera, gallery and crop
        // activities, so the account id, fields and portrait are reread each time.
        refreshUI();
        showViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // While a sign-out upload runs, back only shows a toast; the flag is restored by the alert
        // dialogs or a failed response.
        if(mCanGoBack) {
            super.onBackPressed();
        }else {
            Toast.makeText(this, getString(R.string.backup_cancel_hint), Toast.LENGTH_SHORT).show();
        }

    }

    public void showViews() {
        // null, the empty string and the literal text "null" all count as no name; the app name is
        // shown instead and nick_name keeps its previous value.
        if((personInfo.getName()!=null) && !personInfo.getName().equals("") && !personInfo.getName().equals("null")) {
            nick_name = personInfo.getName();
            mUserName.setText(personInfo.getName());
        }else {
            mUserName.setText(getString(R.string.app_name));
        }
        // showSetSexAlert reads mSexFalg to preselect its item, so it is synced with the stored
        // value here.
        mSexFalg = personInfo.getSex();
        if(mSexFalg) {
            mSexText.setText(getString(R.string.profile_settings_sex_male));
        }else {
            mSexText.setText(getString(R.string.profile_settings_sex_female));
        }
        height_cm = personInfo.getHeight();
        mHeightCmText.setText(getString(R.string.profile_settings_height_cm, personInfo.getHeight()));
        weight_kg = personInfo.getWeight();
        mWeightKgText.setText(getString(R.string.profile_settings_weight_kg, personInfo.getWeight()));
        target = personInfo.getTarget();
        mTargetText.setText(getString(R.string.profile_settings_target_steps, personInfo.getTarget()));
        mUserId.setText(UserId);
        // The mileage is truncated to an int before display, so 12.9 shows as 12.
        mTotalMileage.setText(new StringBuilder(String.valueOf((int)personInfo.getTotalMileage())).toString());
        displayAndRefreshUserPortrait();
    }

    public double getAccumulativeKilometer() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; each profile row opens its own edit dialog and the portrait opens
        // the camera-or-gallery chooser.
        switch(v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.user_image:
            	showPortraitDialog();
                break;
            case R.id.user_edit:
                showSetNickNameAlert();
                break;
            case R.id.sex:
                showSetSexAlert();
                break;
            case R.id.height_cm:
                showSetHeightCmAlert();
                break;
            case R.id.weight_kg:
                showSetWeightKgAlert();
                break;
            case R.id.target:
                showSetTargetStepsAlert();
                break;
            // Starts the upload-before-sign-out flow. Without a network it shows a toast and
            // stops. The trace upload through DataFetcher is started right after the mark request
            // is queued, not after it finishes.
            case R.id.login_btn:
            	if(!AccessData.isNetworkAvailable(this)) {
            		T.showShort(this, R.string.qui_no_network_toast);
            		break;
            	}
            	getSportMarkData();
        		DataFetcher.getInstance().uploadTrace(getApplicationContext());
                break;
            default:
                break;
        }
    }

    public void getSportMarkData() {

    	// GetHistoryData's to-server flag marks a sync in progress: if it is already set, the
    	// failure alert is shown, and that alert clears the flag, instead of starting a second
    	// sync.
    	if(GetHistoryData.ismToserver()) {
            showUploadDataFailureAlert();
    	} else {
    		GetHistoryData.setmToserver(true);
        	// fullScreenProcessDialog assigns both mDialog and dialogText, so it has to run before
        	// the message is set here.
        	fullScreenProcessDialog();
            dialogText.setText(R.string.connection_server);
            RequestParams params = new RequestParams();
            params.put("userId", UserId);
            // Asks the server for this user's mark time and current server time; the reply picks
            // the start date for the local data collected in ReqSportData.
            HttpUtil.doPost("https://server.example/Pedometer/step/mark", params, new JsonHttpResponseHandler("utf-8") {
            	@Override
            	public void onStart() {
            		System.out.println(11);
            		// Sets the busy flag again, blocks the back button and shows the progress
            		// dialog for the duration of the request, skipping the dialog if the activity
            		// is finishing.
            		GetHistoryData.setmToserver(true);
            		mCanGoBack = false;
            		if(!isFinishing()) {
            			mDialog.show();
            		}
            		Log.d(TAG, "getSportMarkData onStart " + " ");     
            	}
            	
            	@Override
            	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            		Log.d(TAG, "getSportMarkData onSuccess response  " + response);
            		try {
						// Proceeds only when status equals Constant.HTTP_RESULT_OK and server_time
						// is present. getString throws JSONException for a missing key, which
						// lands in the catch below. The comparison with the text "null" treats a
						// JSON null as absent.
						if(response.getInt("status") == Constant.HTTP_RESULT_OK) {
							if(response.getString("server_time") != null && !response.getString("server_time").equals("null")) {
								// With no mark_time, collection starts from today. Otherwise
								// AccessData.getTwoDay(today, mark_time) decides: a negative
								// result also uses today, and any other result starts from
								// mark_time. server_time is passed through in every case.
								if(response.getString("mark_time") == null || response.getString("mark_time").equals("null")) {
									ReqSportData(AccessData.getdata("yyyy-MM-dd"), response.getString("server_time"));
								} else {
									if(AccessData.getTwoDay(AccessData.getdata("yyyy-MM-dd"), response.getString("mark_time")) < 0) {
										ReqSportData(AccessData.getdata("yyyy-MM-dd"), response.getString("server_time"));
									} else {
										ReqSportData(response.getString("mark_time"), response.getString("server_time"));
									}									
								}
							} else {
								mCanGoBack = true;
								showUploadDataFailureAlert();
							}
						} else {
							mCanGoBack = true;
							showUploadDataFailureAlert();
						} 
					} catch (JSONException e) {
						Log.i(TAG, "getSportMarkData response = "+e.getMessage()); 							
						showUploadDataFailureAlert(); 
					} 						
            	};
            	@Override
            	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            		Log.i(TAG, "getSportMarkData JSONArray Throwable "+throwable);
            		showUploadDataFailureAlert();
            		super.onFailure(statusCode, headers, throwable, errorResponse);
            	}
            	
            	@Override
            	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            		Log.i(TAG, "getSportMarkData JSONArray Throwable "+ throwable);
            		showUploadDataFailureAlert();
            		super.onFailure(statusCode, headers, throwable, errorResponse);
            	}
            	
            	@Override
            	public void onFailure(int statusCode, Header[] headers, String respStr, Throwable throwable) {
            		System.out.println(respStr);  
            		Log.d(TAG, "getSportMarkData onFailure " + " respStr  " + respStr);     		
            		showUploadDataFailureAlert();
            	}
			});
    	}


    }

    /**
     * Second step of the sign-out chain: collects local step data through
     * GetHistoryData.ReqSportData for maketime and servertime, then decides whether anything is
     * left to send. Empty data with no traces pending in TraceDataManager lets sign-out proceed
     * through showQuiAlert. Empty data with traces still waiting reports failure. Otherwise the
     * upload uses the server time of the first entry returned by
     * getCalorieInfoServerMonthValue(0), and an empty list there leads to the same quit-or-fail
     * choice.
     */
    public void ReqSportData(String maketime, String servertime) {
    	// The progress dialog from the mark request is closed first; the upload request below does
    	// not show it again.
    	if (mDialog!=null && mDialog.isShowing())
            mDialog.dismiss();
    	List<SportData> dataInfo = new ArrayList<SportData>();
    	dataInfo = GetHistoryData.ReqSportData(this, UserId, maketime, servertime);
    	List<TraceEntity> dataTrace = new ArrayList<>();
    	dataTrace = TraceDataManager.getInstance(getApplicationContext()).getNUploadEntity();
    	// A null list counts as empty; the null test comes first so no method is called on null.
    	if(dataInfo == null || dataInfo.isEmpty() || dataInfo.size() == 0) {
    		if(dataTrace == null || dataTrace.isEmpty() || dataTrace.size() == 0) {
    			showQuiAlert();
    		} else {
    			showUploadDataFailureAlert();
    		}
    	} else {
    		// Uses the application-wide Sport.mInstance as the context for AccessData.
    		AccessData mData = new AccessData(Sport.mInstance);
            List<CalorieInfoServerMonthValue> upserverlist = mData.getCalorieInfoServerMonthValue(0);
            if(upserverlist == null || upserverlist.isEmpty() || upserverlist.size() == 0) {
        		if(dataTrace == null || dataTrace.isEmpty() || dataTrace.size() == 0) {
        			showQuiAlert();
        		} else {
        			showUploadDataFailureAlert();
        		}
        	} else {
        		ReqSportServerData(dataInfo, upserverlist.get(0).getServerTime());
        	}
    	}
    }

    /**
     * Third step: posts the collected records, serialized to JSON by AbJsonUtil, together with the
     * user id and the server time.
     */
    public void ReqSportServerData(List<SportData> dataInfo, String servertime) {
    	RequestParams params = new RequestParams();
    	params.put("data", AbJsonUtil.toJson(dataInfo));
    	params.put("userId", UserId);
    	params.put("server_time", servertime);
    	HttpUtil.doPost("https://server.example/Pedometer/step/upload", params, new JsonHttpResponseHandler("utf-8") {
    		@Override
            public void onStart() {
    			System.out.println(11);
    			Log.d(TAG, "ReqSportData onStart " + " ");
    		}

    		@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    			Log.d(TAG, "ReqSportData response  " + response);
    			try {
					// On an OK status, if SetBackupDBHelperStatus returns true, the busy flag is
					// cleared and getSportMarkData starts the next round. The loop ends when
					// ReqSportData finds nothing left or a step fails. If it returns false,
					// pending traces decide between the quit dialog and the failure alert.
					if(response.getInt("status") == Constant.HTTP_RESULT_OK) {
						if(GetHistoryData.SetBackupDBHelperStatus(PersonalSettingsActivity.this)) {
							GetHistoryData.setmToserver(false);
							getSportMarkData();
						} else {
				    		List<TraceEntity> dataTrace = new ArrayList<>();
				    		dataTrace = TraceDataManager.getInstance(getApplicationContext()).getNUploadEntity();
				    		if(dataTrace == null || dataTrace.isEmpty() || dataTrace.size() == 0) {
				    			showQuiAlert();
				    		} else {
				    			showUploadDataFailureAlert();
				    		} 
						}
					} else {
						// A non-OK status clears the busy flag and re-enables back before the
						// alert, which would also do both.
						GetHistoryData.setmToserver(false);
						mCanGoBack = true;
						showUploadDataFailureAlert();
					} 
				} catch (JSONException e) {
					Log.i(TAG, "ReqSportData response = "+e.getMessage()); 							
					showUploadDataFailureAlert(); 
				} 	
    		};
    		// As in getSportMarkData, every failure variant ends in the failure alert, and only
    		// the JSON variants reach the base handler.
    		@Override
    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
    			Log.i(TAG, "ReqSportData JSONArray Throwable "+throwable);
    			showUploadDataFailureAlert();
    			super.onFailure(statusCode, headers, throwable, errorResponse);
    		}

    		@Override
    		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
    			Log.i(TAG, "ReqSportData JSONArray Throwable "+throwable);
    			showUploadDataFailureAlert();
    			super.onFailure(statusCode, headers, throwable, errorResponse);
    		}

    		@Override
    		public void onFailure(int statusCode, Header[] headers, String respStr, Throwable throwable) {
    			System.out.println(respStr);
    			Log.d(TAG, "respStr  " + respStr);
    			showUploadDataFailureAlert();
    		}
    	});
    }

    /**
     * Requests the step list for today's date with type 1. It first closes any progress dialog and
     * re-enables back. When GetHistoryData.getMonthData accepts the reply, it records today as the
     * to-server time, saves personInfo and broadcasts UPDATE_ACTION with show=false so listeners
     * refresh. The year is passed as the first four characters of today's yyyy-MM-dd string. Every
     * reply path clears the busy flag.
     */
    public void getMonthData(String name) {
    	if (mDialog!=null && mDialog.isShowing())
            mDialog.dismiss();
		mCanGoBack = true;
		RequestParams params = new RequestParams();
		params.put("type", 1);
		params.put("userId", UserId);	
		params.put("date", AccessData.getdata("yyyy-MM-dd"));
		HttpUtil.doPost("https://server.example/Pedometer/step/list", params, new JsonHttpResponseHandler("utf-8") {
			@Override
            public void onStart() {
				
			}
			
			@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "getMonthData response  " + response);
				GetHistoryData.setmToserver(false);
				if(GetHistoryData.getMonthData(response, PersonalSettingsActivity.this, true,AccessData.getdata("yyyy-MM-dd").substring(0, 4))) {
					// Reloads personInfo from PersonManager and replaces this activity's
					// reference, so the fields edited later work on the saved object.
					mManager = PersonManager.getInstance(PersonalSettingsActivity.this);
		    		personInfo = PersonManager.getPersonInfo();
		    		personInfo.setToServerTime(AccessData.getdata("yyyy-MM-dd"));
		    		mManager.updatePersonInfo(personInfo);
		    		Intent intent1 = new Intent(Sport.UPDATE_ACTION);
					intent1.putExtra("show", false);
					Sport.mInstance.sendBroadcast(intent1);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
           	 Log.i(TAG, "getMonthData JSONArray Throwable "+throwable);
           	GetHistoryData.setmToserver(false);
           	super.onFailure(statusCode, headers, throwable, errorResponse);
           }
           @Override
           	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        	 Log.i(TAG, "getMonthData JSONArray Throwable "+throwable);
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
     * Closes the progress dialog, re-enables back and offers either to stay or to sign out anyway.
     * Choosing quit opens showQuiAlert's confirmation. The busy flag is cleared even when the
     * activity is finishing and the alert is not shown.
     */
    private void showUploadDataFailureAlert() {
    	if (mDialog!=null && mDialog.isShowing())
            mDialog.dismiss();
    	mCanGoBack = true;
    	PhiAlertDialog.Builder builder = new PhiAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.prompt_dialog_titlet));
        View view = View.inflate(this, R.layout.update_message_dialog, null);
        TextView messageView = (TextView) view.findViewById(R.id.message_tv);
        messageView.setText(getString(R.string.qui_upload_data_toast));
        builder.setView_2(view,0,80,0,80);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	showQuiAlert();
            }
        });
        PhiAlertDialog mAlertDialog = builder.create();
        if (getWindow() != null && !isFinishing()) {
        	mAlertDialog.show();
        }
        GetHistoryData.setmToserver(false);
    }

    /**
     * Final confirmation before signing out. Confirming deletes the account through
     * ExternalInterface, wipes stored step data and profile, removes traces and cache files and
     * stops FxService. It then opens SportLoginActivity with NEW_TASK and CLEAR_TASK, which
     * removes this activity and the rest of its task from the back stack. Cancelling only closes
     * the alert.
     */
    private void showQuiAlert() {
    	if (mDialog!=null && mDialog.isShowing())
            mDialog.dismiss();
    	mCanGoBack = true;
    	PhiAlertDialog.Builder builder = new PhiAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.quit));
        View view = View.inflate(this, R.layout.update_message_dialog, null);
        TextView messageView = (TextView) view.findViewById(R.id.message_tv);
        messageView.setText(getString(R.string.qui_toast));
        builder.setView_2(view,0,80,0,80);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
            	externalInterface.deleteAccount();
            	initializationData();
            	cleanTraceData();
    			Intent intentService = new Intent();
    			intentService.setClass(PersonalSettingsActivity.this, FxService.class);
    			stopService(intentService);
    			Intent intent1 = new Intent(PersonalSettingsActivity.this, SportLoginActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
            }
        });
        PhiAlertDialog mAlertDialog = builder.create();
        if (getWindow() != null && !isFinishing()) {
        	mAlertDialog.show();
        }
        GetHistoryData.setmToserver(false);
    }
    
    /**
     * Deletes the server year and month caches and all local records through AccessData, resets
     * personInfo to its defaults and saves it, then broadcasts UPDATE_ACTION with show=false so
     * other screens redraw the empty state.
     */
    private void initializationData() {
    	AccessData mData = new AccessData(this);
        mData.deleteAllServerDownYearValue();
        mData.deleteAllServerMonthValue();
        mData.deleteAll();
    	mManager.setPersonInfoDefault(personInfo);
        mManager.updatePersonInfo(personInfo);
        Intent intent = new Intent(Sport.UPDATE_ACTION);
        intent.putExtra("show", false);
        Sport.mInstance.sendBroadcast(intent);
	}

    /**
     * Clears the stored traces, then deletes the cache file and cache image directories given by
     * FileUtils.
     */
    private void cleanTraceData() {
    	   
    	TraceDataManager.getInstance(getApplicationContext()).cleanTrace();
    	File fileDir = FileUtils.getCacheFileDir();
		File imgDir = FileUtils.getCacheImgDir();

		FileUtils.deleteFile(fileDir);
		FileUtils.deleteFile(imgDir);
    }
    
    /**
     * Saves personInfo locally on every call, then syncs it to the server only when
     * ExternalInterface reports a user. A status of 0 sends an add request, and any other status
     * sends an edit.
     */
    private void setSaveBtn() {
    	mManager.updatePersonInfo(personInfo);
		if(externalInterface.hasUser()) {
			if(personInfo.getStatus() == 0) {
				
				GetHistoryData.ReqUserAdd(this);
			} else {
				
				GetHistoryData.ReqUserEdit(this);
			}
		}
    }

    private void showSetNickNameAlert() {
    	// The length filter caps the nickname at 16 characters. Confirming with an empty field
    	// stores the empty string, which showViews then shows as the app name.
    	View view = View.inflate(this, R.layout.custom_edittext_bg, null);
		TextView editHint = (TextView)view.findViewById(R.id.edit_hint);
		TextView editUnit = (TextView)view.findViewById(R.id.edit_unit);
		final PhiEditText editText_nickname = (PhiEditText)view.findViewById(R.id.custom_edittext);
		editText_nickname.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		editText_nickname.setText(nick_name);
		editHint.setText(String.format(getString(R.string.edit_hint), getString(R.string.profile_settings_nickname)));
		editUnit.setVisibility(View.INVISIBLE);

        PhiAlertDialog.Builder builder = new PhiAlertDialog.Builder(this);
        builder.setTitle(R.string.profile_settings_nickname);
        builder.setCancelable(true);
        builder.setView(view);
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        nick_name = editText_nickname.getText().toString();
                        mUserName.setText(nick_name);
                        personInfo.setName(nick_name);
                        setSaveBtn();
                    }
                });
        builder.create().show();
    }

    /**
     * The checked item starts from mSexFalg, so true preselects index 0 (male). Tapping an item
     * only records its index; the choice is applied, displayed and saved on confirm. Cancel leaves
     * mSexFalg unchanged, and the next opening recomputes the index.
     */
    private void showSetSexAlert() {
        PhiAlertDialog.Builder builder = new PhiAlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.profile_settings_sex);
        //    0    1
        String[] sex = {getString(R.string.profile_settings_sex_male),
                getString(R.string.profile_settings_sex_female)};
        if(!mSexFalg) {
            mSexFalg_change = 1;
        }else {
            mSexFalg_change = 0;
        }
        builder.setSingleChoiceItems(sex, mSexFalg_change,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSexFalg_change = which;
                    }
                });
        builder.setPositiveButton(R.string.sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(mSexFalg_change==0) {
                            mSexFalg = true;
                        }else {
                            mSexFalg = false;
                        }
                        if(mSexFalg) {
                            mSexText.setText(getString(R.string.profile_settings_sex_male));
                        }else {
                            mSexText.setText(getString(R.string.profile_settings_sex_female));
                        }
                        personInfo.setSex(mSexFalg);
                        setSaveBtn();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                null);
        builder.create().show();
    }

    /**
     * Prefills the current height and limits input to three digits, so Integer.parseInt cannot
     * overflow here.
     */
    private void showSetHeightCmAlert() {
    	View view = View.inflate(this, R.layout.custom_edittext_bg, null);
		TextView editHint = (TextView)view.findViewById(R.id.edit_hint);
		TextView editUnit = (TextView)view.findViewById(R.id.edit_unit);
		final PhiEditText editText_height = (PhiEditText)view.findViewById(R.id.custom_edittext);
		editText_height.setText(new StringBuilder(String.valueOf(height_cm)).toString());
        editText_height.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        editText_height.setInputType(InputType.TYPE_CLASS_NUMBER);
		editHint.setText(String.format(getString(R.string.edit_hint), getString(R.string.profile_settings_height)));
		editUnit.setText(getString(R.string.cm));

    	new PhiAlertDialog.Builder(this)
		.setTitle(R.string.profile_settings_height)
		.setView(view)
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				try {
					// Reflection reaches the private mShowing field two superclass levels above
					// the dialog's runtime class. Writing false makes the dialog look already
					// closed, so it stays open after the button press for another try; writing
					// true lets dismiss() close it. Any exception is swallowed and nothing is
					// saved.
					Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
					if(!editText_height.getText().toString().isEmpty()) {
				    	// Accepts 50 to 250 inclusive. For example, 175 is stored, displayed and
				    	// saved, while 30 or 260 shows the range toast and keeps the dialog open.
				    	if((Integer.parseInt(editText_height.getText().toString()) <= 250) 
								&& (Integer.parseInt(editText_height.getText().toString()) >= 50)) {
				    		height_cm = Integer.parseInt(editText_height.getText().toString());
				     		mHeightCmText.setText(getString(R.string.profile_settings_height_cm, height_cm));
			    			field.setAccessible(true);
			        		field.set(dialog, true);
			    			dialog.dismiss();
			    			personInfo.setHeight(height_cm);
			    			mManager.updatePersonInfo(personInfo);
			    			setSaveBtn();
				    	} else {
				    		field.setAccessible(true);
			        		field.set(dialog, false);
				    		Toast.makeText(PersonalSettingsActivity.this, getString(R.string.profile_settings_height_scope), Toast.LENGTH_LONG).show();
				    	}
				 	} else {
				 		// An empty field keeps the dialog open and asks for a value.
				 		field.setAccessible(true);
		        		field.set(dialog, false);
		        		Toast.makeText(PersonalSettingsActivity.this, getString(R.string.please_input_height_value), Toast.LENGTH_LONG).show();
				 	}
				} catch (Exception e) {
				}
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Cancel first restores mShowing to true, in case an earlier invalid entry
					// left it false, so that dismiss() really closes the dialog.
					Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
		      		field.set(dialog, true);
					dialog.dismiss();
				} catch (Exception e) {
				}
			}
		})
		.create().show();
    }

    /**
     * Same scheme as the height dialog with three digits and a range of 10 to 300 kg; for example,
     * 72 is stored and saved, while 301 shows the weight range toast.
     */
    private void showSetWeightKgAlert() {
    	View view = View.inflate(this, R.layout.custom_edittext_bg, null);
		TextView editHint = (TextView)view.findViewById(R.id.edit_hint);
		TextView editUnit = (TextView)view.findViewById(R.id.edit_unit);
		final PhiEditText editText_weight = (PhiEditText)view.findViewById(R.id.custom_edittext);
		editText_weight.setText(new StringBuilder(String.valueOf(weight_kg)).toString());
        editText_weight.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        editText_weight.setInputType(InputType.TYPE_CLASS_NUMBER);
		editHint.setText(String.format(getString(R.string.edit_hint), getString(R.string.profile_settings_weight)));
		editUnit.setText(getString(R.string.kg));
		new PhiAlertDialog.Builder(this)
		.setTitle(R.string.profile_settings_weight)
		.setView(view)
		.setPositiveButton(R.string.sure,
		  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int arg1) {
		    	try {
		        	// Same mShowing handling as in the height dialog: false keeps the dialog open
		        	// on bad input, true lets it close.
		        	Field field =dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
		        	if(!editText_weight.getText().toString().isEmpty()) {
					    if((Integer.parseInt(editText_weight.getText().toString()) <= 300) 
								&& (Integer.parseInt(editText_weight.getText().toString()) >= 10)) {
							weight_kg = Integer.parseInt(editText_weight.getText().toString());
						    mWeightKgText.setText(getString(R.string.profile_settings_weight_kg, weight_kg));
					        field.setAccessible(true);
				            field.set(dialog, true);
				            dialog.dismiss();
				            personInfo.setWeight(weight_kg);
				            mManager.updatePersonInfo(personInfo);
				            setSaveBtn();
				    	} else {
				    		field.setAccessible(true);
				            field.set(dialog, false);
					    	Toast.makeText(PersonalSettingsActivity.this, getString(R.string.profile_settings_weight_scope), Toast.LENGTH_LONG).show();
					    }
				 	} else {
				 		field.setAccessible(true);
		        		field.set(dialog, false);
		        		Toast.makeText(PersonalSettingsActivity.this, getString(R.string.please_input_weight_value), Toast.LENGTH_LONG).show();
				 	}
		        } catch (Exception e) {}
		    }
		    })
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
		      		field.set(dialog, true);
		      		dialog.dismiss();
				} catch (Exception e) {}
			}
		})
		.create().show();
    }

    /**
     * At most six digits, so any entry up to 999999 parses without overflow. Only 2000 to 100000
     * steps is accepted; for example, 1500 shows the target range toast.
     */
    private void showSetTargetStepsAlert() {
    	View view = View.inflate(this, R.layout.custom_edittext_bg, null);
		TextView editHint = (TextView)view.findViewById(R.id.edit_hint);
		TextView editUnit = (TextView)view.findViewById(R.id.edit_unit);
		final PhiEditText editText_target = (PhiEditText)view.findViewById(R.id.custom_edittext);
		editText_target.setText(new StringBuilder(String.valueOf(target)).toString());
        editText_target.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        editText_target.setInputType(InputType.TYPE_CLASS_NUMBER);
		editHint.setText(String.format(getString(R.string.edit_hint), getString(R.string.profile_settings_target)));
		editUnit.setText(getString(R.string.steps));
		new PhiAlertDialog.Builder(this)
		.setTitle(R.string.profile_settings_target)
		.setView(view)
		.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				try {
					Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
					if(!editText_target.getText().toString().isEmpty()) {
				    	if((Integer.parseInt(editText_target.getText().toString()) <= 100000) 
								&& (Integer.parseInt(editText_target.getText().toString()) >= 2000)) {
				    		target = Integer.parseInt(editText_target.getText().toString());
				    		mTargetText.setText(getString(R.string.profile_settings_target_steps, target));
				    		field.setAccessible(true);
				    		field.set(dialog, true);
				    		dialog.dismiss();
				    	} else {
				    		field.setAccessible(true);
				    		field.set(dialog, false);
				    		Toast.makeText(PersonalSettingsActivity.this, getString(R.string.profile_settings_target_scope), Toast.LENGTH_LONG).show();
				    	}
				 	} else {
				 		field.setAccessible(true);
		        		field.set(dialog, false);
		        		Toast.makeText(PersonalSettingsActivity.this, getString(R.string.please_input_target_value), Toast.LENGTH_LONG).show();
				 	}
				// These lines run after either branch on each confirm press. They save the current
				// target field and broadcast UPDATE_ACTION with show=false; after a rejected or
				// empty entry, that field still holds the previous target.
				personInfo.setTarget(target);
		        mManager.updatePersonInfo(personInfo);
		        setSaveBtn();
		        Intent intent1 = new Intent(Sport.UPDATE_ACTION);
				intent1.putExtra("show", false);
				Sport.mInstance.sendBroadcast(intent1);
				} catch (Exception e) {}
				}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			// Restores mShowing to true before dismissing, as in the other dialogs.
			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
			        field.set(dialog, true);
					dialog.dismiss();
				} catch (Exception e) {}
			}
		})
		.create().show();
    }

    /* 若已登录，记录当前用户的账号ID */
	private void refreshUI() {
       // An empty id leaves UserId as it was, which is null on first use.
       String phiId = externalInterface.getQuarinorId();
       if(!TextUtils.isEmpty(phiId)) {
    	   UserId = phiId;
       }
	}
	
	/**
	 * Fetches the user record for the given id. When GetHistoryData.ReqUserGet accepts the reply,
	 * it starts the sign-out upload chain through getSportMarkData. Failures are only logged and
	 * do not touch the busy flag or the back button.
	 */
	public void ReqUserGet(String name) {
		RequestParams params = new RequestParams();
		params.put("userId", name);
		HttpUtil.doPost("https://server.example/Pedometer/user/get", params, new JsonHttpResponseHandler("utf-8") {
			@Override
            public void onStart() {
				Log.i(TAG, "ReqUserGet onStart");
			}
			
			@Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i(TAG, "ReqUserGet response "+response);
				if(GetHistoryData.ReqUserGet(response, PersonalSettingsActivity.this)) {
					getSportMarkData();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
           	 Log.i(TAG, "ReqUserGet JSONArray Throwable "+throwable);
           	super.onFailure(statusCode, headers, throwable, errorResponse);
           }
           @Override
           	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        	 Log.i(TAG, "ReqUserGet JSONArray Throwable "+throwable);
        	 super.onFailure(statusCode, headers, throwable, errorResponse);
           }
           @Override
   		public void onFailure(int statusCode, Header[] headers, String respStr, Throwable throwable) {
   			Log.i(TAG, "ReqUserGet respStr "+respStr);
   		}
		});
	}


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only RESULT_OK is handled, so a cancelled camera, gallery or crop does nothing. The
        // camera wrote to getPhotoImageUri, so the crop starts from that file. A gallery pick
        // crops the returned URI. A finished crop is read back from header.jpg in the same folder
        // and uploaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    startPhotoZoom(getPhotoImageUri());
                    break;
                case IMAGE_REQUEST_CODE:
                    startPhotoZoom(data.getData());
                    break;
                case RESIZE_REQUEST_CODE:
					String portraitPath = getPhotoImagePath() + "header.jpg";
                    uploadUserPortrait(portraitPath);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Item 0 starts the camera with its output going straight to header.jpg. Item 1 opens the
     * gallery only if some app handles the pick intent, and otherwise just logs.
     */
    private void showPortraitDialog() {
        PhiAlertDialog.Builder builder = new PhiAlertDialog.Builder(this);
        builder.setTitle(R.string.set_head);
        builder.setItems(R.array.set_head_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                    	//拍照
                        case 0:
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoImageUri());
                            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                            startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
                            dialogInterface.dismiss();
                            break;
                        //从相册选择
                        case 1:
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            if(galleryIntent.resolveActivity(getPackageManager()) != null) {
                            	startActivityForResult(galleryIntent, IMAGE_REQUEST_CODE);
                            } else {
                            	Log.e(TAG, "no activity handle intent," + galleryIntent.toString());
                            }
                            dialogInterface.dismiss();
                            break;
                    }
                }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
        });
        builder.setCancelable(true);
        builder.create().show();
    }
    
    /**
     * Requests a 1:1 crop scaled to 120 by 120 pixels and written as JPEG to the same header.jpg
     * through EXTRA_OUTPUT, with return-data false so the image is not carried in the intent. The
     * crop starts only if an app handles the action and a file URI exists; otherwise the portrait
     * flow stops after a log line.
     */
    public void startPhotoZoom(Uri uri) {
        Log.i(TAG, "startPhotoZoom Uri:  " + uri);
        final Intent intent = new Intent("com.android.camera.action.CROP");    
         intent.setDataAndType(uri, "image/*"); 
         intent.putExtra("crop", "true"); 
         intent.putExtra("aspectX", 1); 
         intent.putExtra("aspectY", 1); 
         intent.putExtra("outputX", 120); 
         intent.putExtra("outputY", 120); 
         intent.putExtra("return-data", false); 
         intent.putExtra("scale", true);
         intent.putExtra(MediaStore.EXTRA_OUTPUT, getPhotoImageUri());
         intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
         if(intent.resolveActivity(getPackageManager()) != null && getPhotoImageUri() != null) {
        	 startActivityForResult(intent, RESIZE_REQUEST_CODE);
         } else {
         	Log.e(TAG, "no activity handle intent,intent = " + intent.toString());
         }
    }
    
    /**
     * Returns a file URI for header.jpg in getPhotoImagePath's folder, creating the folders first
     * so the camera and crop apps can write there. Returns null when there is no storage root.
     */
    private Uri getPhotoImageUri() {
    	final String userFilePatch = getPhotoImagePath();
		if (userFilePatch == null) {
			return null;
		}
		final File bassFile = new File(userFilePatch);
		if (!bassFile.exists() && !bassFile.isDirectory()){
			bassFile.mkdirs();
		}
		final File file = new File(userFilePatch, "header.jpg");
		return Uri.fromFile(file);
    }
    
    /**
     * Builds the image cache folder under FileUtils.getSDPath, adding a subfolder named after
     * UserId when it is known, and returns null without a storage root. The path ends with a
     * slash, so callers append a file name directly.
     */
    private String getPhotoImagePath() {
		final String rootFilePatch = FileUtils.getSDPath();
		if (rootFilePatch == null) {
			return null;
		}
		String userFilePatch = rootFilePatch+"/QuariNorSport/cache/image/";
		if(UserId != null) {
			userFilePatch = rootFilePatch+"/QuariNorSport/cache/image/"+UserId+"/";
		}
		return userFilePatch;
    }
    
    /**
     * Posts the cropped file as the picture field while the progress dialog is shown. A missing
     * file is created empty first, because loopj's RequestParams.put with a File rejects a
     * nonexistent file. Any exception there is only printed, and the request is still sent.
     */
    private void uploadUserPortrait(String portraitPath) {
    	fullScreenProcessDialog();
        dialogText.setText(R.string.uploading_header_picture);
        File file = new File(portraitPath);
        final RequestParams params = new RequestParams();
        params.put("user_id", UserId);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            params.put("picture", file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtil.doPost("https://server.example/Pedometer/user/upload", params, new JsonHttpResponseHandler("utf-8") {
             @Override
            public void onStart() {
                // The dialog is shown only while the window exists and the activity is not
                // finishing.
                if (getWindow() != null && !isFinishing()) {
                    mDialog.show();
                }
             }

             @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                 Log.d(TAG, "uploadUserPortrait onSuccess response  " + response);
                 try {
					// On an OK status, server_time_pic updates both portrait time fields, and
					// url_pic is prefixed with the server base to form the portrait URL; each is
					// skipped when it is a JSON null. Other statuses and parse errors stamp the
					// old-portrait time with the current time, redraw and close the dialog at
					// once.
					if(response.getInt("status") == Constant.HTTP_RESULT_OK) {
						JSONObject jsonObject = response.getJSONObject("userInfo");
						if(jsonObject.getString("server_time_pic") != null && !jsonObject.getString("server_time_pic").equals("null")) {
							personInfo.setPortraitServerTime(jsonObject.getString("server_time_pic"));
						    personInfo.setPortraitServerTimeOld(jsonObject.getString("server_time_pic"));
						}
						if(jsonObject.getString("url_pic") != null && !jsonObject.getString("url_pic").equals("null")) {
							personInfo.setPortraitURL("https://server.example/"+jsonObject.getString("url_pic"));
						}
						mManager.updatePersonInfo(personInfo);
					} else {
						personInfo.setPortraitServerTimeOld(AccessData.getdata("yyyy-MM-dd HH:mm:ss"));
						mManager.updatePersonInfo(personInfo);
						displayAndRefreshUserPortrait();
						mDialog.dismiss();
					}
				} catch (JSONException e) {
					Log.i(TAG, "uploadUserPortrait response = "+e.getMessage());
					personInfo.setPortraitServerTimeOld(AccessData.getdata("yyyy-MM-dd HH:mm:ss"));
					mManager.updatePersonInfo(personInfo);
					displayAndRefreshUserPortrait();
					mDialog.dismiss();
				}
            	// Runs for every successful HTTP reply, whatever the status. After 100 ms it
            	// stamps the old-portrait time with the current time, saves, redraws the portrait
            	// and closes the progress dialog; closing a dialog that is already closed has no
            	// effect.
            	new Handler().postDelayed(new Runnable() {
                    public void run() {
                    	personInfo.setPortraitServerTimeOld(AccessData.getdata("yyyy-MM-dd HH:mm:ss"));
    					mManager.updatePersonInfo(personInfo);
    					displayAndRefreshUserPortrait();
    					mDialog.dismiss();
                    }
                }, 100);
             }
             
             @Override
             public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            	 Log.i(TAG, "uploadUserPortrait JSONArray Throwable "+throwable);
            	 personInfo.setPortraitServerTimeOld(AccessData.getdata("yyyy-MM-dd HH:mm:ss"));
				 mManager.updatePersonInfo(personInfo);
				 displayAndRefreshUserPortrait();
				 mDialog.dismiss();
            	 T.showShort(PersonalSettingsActivity.this, R.string.can_not_connect_server);
            	 super.onFailure(statusCode, headers, throwable, errorResponse);
            }
            @Override
            	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
         	 Log.i(TAG, "uploadUserPortrait JSONArray Throwable "+throwable);
         	personInfo.setPortraitServerTimeOld(AccessData.getdata("yyyy-MM-dd HH:mm:ss"));
			 mManager.updatePersonInfo(personInfo);
			 displayAndRefreshUserPortrait();
			 mDialog.dismiss();
         	 T.showShort(PersonalSettingsActivity.this, R.string.can_not_connect_server);
         	 super.onFailure(statusCode, headers, throwable, errorResponse);
            }
            @Override
    		public void onFailure(int statusCode, Header[] headers, String respStr, Throwable throwable) {
    			System.out.println(respStr);
    			Log.d(TAG, "uploadUserPortrait onFailure " + " respStr  " + respStr);
    			personInfo.setPortraitServerTimeOld(AccessData.getdata("yyyy-MM-dd HH:mm:ss"));
				mManager.updatePersonInfo(personInfo);
				displayAndRefreshUserPortrait();
				mDialog.dismiss();
				T.showShort(PersonalSettingsActivity.this, R.string.can_not_connect_server);
    		}
        });
    }
    
    /**
     * Picks the portrait source in order: a local header.jpg in this user's cache folder, then the
     * stored portrait URL loaded through AsyncImageCache, then the default drawable. Because the
     * local file comes first, a freshly cropped image shows even before or without a successful
     * upload.
     */
    private void displayAndRefreshUserPortrait() {
    	String portraitURL = personInfo.getPortraitURL();
    	String fileUriString = null;
		String rootFilePatch = FileUtils.getSDPath();
		if(rootFilePatch!=null) {
			String userFilePatch = rootFilePatch+"/QuariNorSport/cache/image/"+UserId+"/"+"header.jpg";
			try {
				File f = new File(userFilePatch);
				if(f.exists()) {
					fileUriString = userFilePatch;
				}
			} catch (Exception e) {}
		}
		if(fileUriString != null) {
			try {
				FileInputStream in = new FileInputStream(fileUriString);
				Bitmap defaultBmp = BitmapFactory.decodeStream(in);
				in.close();
				// The bitmap is rounded with a radius of 74 dp converted to pixels for the current
				// screen density.
				int radius = DensityUtils.dp2px(PersonalSettingsActivity.this, 74);
				Bitmap roundBmp = BitmapUtils.getRoundBitmap(defaultBmp, radius);
				mUserImage.setImageBitmap(roundBmp);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if(portraitURL != null && !(portraitURL.equals("null")) && mUserImage != null){
			AsyncImageCache asyncImageCache = AsyncImageCache.from(this);
			AsyncImageCache.NetworkImageGenerator lcmiGenerator = new AsyncImageCache.NetworkImageGenerator(portraitURL, portraitURL) ;
			asyncImageCache.displayPortraitImage(true,false,mUserImage,R.drawable.bj_share_image, 0, 0, lcmiGenerator,false,false,true);
		}else {
			mUserImage.setImageResource(R.drawable.bj_share_image);
		}
    }
    
    /**
     * Builds a new full-width progress dialog that the back key cannot cancel, but does not show
     * it. It replaces mDialog and dialogText, whose default text is the cache-cleaning message;
     * callers set their own message, and the response handlers show and dismiss the dialog.
     */
    public void fullScreenProcessDialog() {
    	LayoutInflater mInflater = getLayoutInflater();
    	View v = mInflater.inflate(R.layout.app_del_dialog, null);
    	dialogText = (TextView)v.findViewById(R.id.del_dialog_textview);
    	dialogText.setText(R.string.cleaning_cache_message);
		dialogText.setTextColor(getResources().getColor(R.color.white));
		mDialog = new Dialog(this, R.style.FullScreenProcessDialog);
		mDialog.setCancelable(false);
	    mDialog.setContentView(v);
	    mDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
    }
}
