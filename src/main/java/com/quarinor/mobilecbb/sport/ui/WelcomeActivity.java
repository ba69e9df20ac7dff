/*
 * A four-step first-run setup screen: the user picks a sex, then a height on a vertical ruler, a
 * weight on a horizontal ruler, and a target from a picker, after which the profile is saved and
 * the main screen opens. mWelcomePosition holds the current step. onClick advances it or jumps it
 * back, and showView switches the layouts to match. Touch listeners turn each ruler's scroll
 * offset into centimetres or kilograms, and scrollHeight and scrollWeight do the reverse when a
 * step is shown. The shared personInfo is loaded in onCreate and is filled in step by step until
 * the last step saves it.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranovel.phiaccount.ExternalInterface;
import com.quarinor.mobilecbb.sport.MainActivity;
import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.net.GetHistoryData;
import com.quarinor.mobilecbb.sport.view.PickerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements View.OnClickListener {

	public static final String TAG = "Sport:WelcomeActivity";
	/**
	 * Step ids 0 to 3, chained so each is one more than the one before; mWelcomePosition is
	 * compared against them with ==.
	 */
	public int WELCOME_SET_SEX = 0;
	public int WELCOME_SET_HEIGHT = WELCOME_SET_SEX + 1;
	public int WELCOME_SET_WEIGHT = WELCOME_SET_HEIGHT + 1;
	public int WELCOME_SET_TARGET = WELCOME_SET_WEIGHT + 1;
	public int mWelcomePosition = WELCOME_SET_SEX;
	private PersonManager mManager;
	private TextView mTitleText;
	private LinearLayout mChooseSexLayout;
	private LinearLayout mSetProfileLayout;
	
	private ImageView mSexconBtn;
	private Button mSexTextBtn;
	private LinearLayout mHeightLayout;
	private LinearLayout mWeightLayout;
	private TextView mHeightText;
	private TextView mWeightText;
	private ImageView mHeightIcon;
	private ImageView mWeightIcon;
	private Button mHeightCmBtn;
	private Button mWeightKgBtn;
	/**
	 * mScale is the number of ruler scroll pixels per kilogram or centimetre; the weight ruler
	 * starts at mWeightKgMin and the height ruler counts down from mHeightCmMax.
	 */
	private int mWeightKg = 60;
	private int mScale = 16;
	private int mWeightKgMin = 20;
	private int mHeightCm = 175;
	private int mHeightCmMax = 220;
	private Button mWelcomNextBtn;
	private LinearLayout mChooseMan;
	private LinearLayout mChooseGirl;
	private boolean mSex = true; //true:man,false:woman
	/**
	 * Filled by refreshUI from the account nickname, or the app name if that is empty; UserId
	 * stays null when the account id is empty.
	 */
	String UserName;
	String UserId;
    PersonInfo personInfo;
	private ScrollView mHeightBirthruler;
	private HorizontalScrollView mWeightBirthruler;
	private PickerView mTargetPickerView;
	/**
	 * Base value of the picker list; init raises it to 8000 to match the entry it preselects.
	 */
	private int mTarget = 2000; 
	private LinearLayout mTargetLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
        // setStatusBarColor exists only from Lollipop on; the layout flags let the content draw
        // under a white status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
		mWelcomePosition = WELCOME_SET_SEX;
		mManager = PersonManager.getInstance(WelcomeActivity.this);
		// Read after getInstance so the manager exists before its profile is taken.
		personInfo = PersonManager.getPersonInfo();
		// Runs before init because init puts UserName into the title.
		refreshUI();
		init();
		showView();
	}
	
	public void init(){
		mTitleText = (TextView )findViewById(R.id.title_text);
		mTitleText.setText(UserName);
		mChooseSexLayout = (LinearLayout )findViewById(R.id.choose_sex_layout);
		mChooseMan = (LinearLayout )findViewById(R.id.choose_man);
		mChooseMan.setOnClickListener(this);
		mChooseGirl = (LinearLayout )findViewById(R.id.choose_girl);
		mChooseGirl.setOnClickListener(this);
		mSetProfileLayout = (LinearLayout )findViewById(R.id.set_profile_layout);
		mSexconBtn = (ImageView )findViewById(R.id.sex_icon_btn);
		mSexconBtn.setOnClickListener(this);
		mSexTextBtn = (Button )findViewById(R.id.sex_text_btn);
		mSexTextBtn.setOnClickListener(this);
		mHeightCmBtn = (Button)findViewById(R.id.height_cm_btn);
		mHeightCmBtn.setOnClickListener(this);
		mWeightKgBtn = (Button )findViewById(R.id.weight_kg_btn );
		mWeightKgBtn.setOnClickListener(this);
		mHeightLayout = (LinearLayout )findViewById(R.id.height_layout);
		mHeightText = (TextView )findViewById(R.id.height_text );
		mHeightIcon = (ImageView )findViewById(R.id.height_icon);
		mHeightBirthruler = (ScrollView )findViewById(R.id.height_birthruler);
		mWeightLayout = (LinearLayout )findViewById(R.id.weight_layout);
		mWeightText = (TextView )findViewById(R.id.weight_text );
		mWeightIcon = (ImageView )findViewById(R.id.weight_icon);
		mWeightBirthruler = (HorizontalScrollView )findViewById(R.id.weight_birthruler);
		mTargetLayout = (LinearLayout )findViewById(R.id.target_layout);
		mTargetPickerView = (PickerView )findViewById(R.id.target_picker_view);
		// Arithmetic happens before the string join, so the 99 entries are 2000, 3000, up to
		// 98*1000+2000 = 100000.
		List<String> target = new ArrayList<String>();
		for(int i=0;i<99;i++){			
			target.add(i*1000+mTarget+"");
		}
		mTargetPickerView.setOnSelectListener(new PickerView.onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				// The picker hands back the entry text, which is always one of the numeric strings
				// built above.
				mTarget = Integer.parseInt(text);
			}
		});
		mTargetPickerView.setData(target);
		// Index 6 holds 6*1000+2000 = 8000, so adding 6000 to the base 2000 keeps mTarget equal to
		// the shown entry if the user never moves the picker.
		mTargetPickerView.setSelected(6);
		mTarget+=6000;
		mWelcomNextBtn = (Button )findViewById(R.id.welcome_next_btn );
		mWelcomNextBtn.setOnClickListener(this);
		mWeightText.setText(mWeightKg+"");
		mWeightBirthruler.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Reads the weight on every touch event. The division is on ints, so it truncates:
				// offsets 636 to 651 all give (x+4)/16 = 40, which is 20+40 = 60 kg.
				mWeightKg = mWeightKgMin+(int)(Math.ceil((mWeightBirthruler.getScrollX()+4)/mScale));
				mWeightText.setText(String.valueOf(mWeightKg));
				switch(action){  
                case MotionEvent.ACTION_UP:           // 手指松开 
                    // A scroll view can keep flinging after the finger lifts, so the value is read
                    // again one second later, once the ruler has settled.
                    Handler handler = new Handler();  
                    handler.postDelayed(new Runnable() {  
                        public void run() {  
							mWeightKg = mWeightKgMin+(int)(Math.ceil((mWeightBirthruler.getScrollX()+4) / mScale));
							mWeightText.setText(String.valueOf(mWeightKg));
                        }   
                    }, 1000);  
                    break;   
				}
				// Returning false leaves the event to the scroll view, so the ruler still scrolls.
				return false;
			}
		});
		mHeightBirthruler.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// The height ruler is reversed: offset 0 is 220 cm and each 16 pixels down lowers
				// it by 1 cm.
				mHeightCm = mHeightCmMax-(int)(Math.ceil((mHeightBirthruler.getScrollY()+4)/mScale));
				mHeightText.setText(String.valueOf(mHeightCm));
				switch(action){  
                case MotionEvent.ACTION_UP:           // 手指松开 
                    Handler handler = new Handler();  
                    handler.postDelayed(new Runnable() {  
                        public void run() {  
                        	mHeightCm = mHeightCmMax-(int)(Math.ceil((mHeightBirthruler.getScrollY()+4)/mScale));
        					mHeightText.setText(String.valueOf(mHeightCm));
                        }   
                    }, 1000);  
                    break;   
				}
				return false;
			}
		});
	}
	
	/**
	 * Each step shows its own panel. Summary buttons for values already chosen stay visible so the
	 * user can tap back to them.
	 */
	public void showView(){
		if(mWelcomePosition==WELCOME_SET_HEIGHT){
			mChooseSexLayout.setVisibility(View.GONE);
			mSetProfileLayout.setVisibility(View.VISIBLE);
			mHeightCmBtn.setVisibility(View.GONE);
			mWeightKgBtn.setVisibility(View.GONE);
			mHeightLayout.setVisibility(View.VISIBLE);
			mWeightLayout.setVisibility(View.GONE);
			mTargetLayout.setVisibility(View.GONE);
			mWelcomNextBtn.setText(R.string.welcome_btn_next);
			mWelcomNextBtn.setBackgroundResource(R.drawable.button_continue_bg);
			// The scroll is posted rather than done at once, so it runs after the UI thread has
			// handled the visibility change to the ruler.
			Handler handler = new Handler();  
            handler.postDelayed(new Runnable() {  
                public void run() {  
                    scrollHeight();
                }   
            }, 10); 
		}else if(mWelcomePosition==WELCOME_SET_WEIGHT){
			mWeightLayout.setVisibility(View.VISIBLE);
			mChooseSexLayout.setVisibility(View.GONE);
			mSetProfileLayout.setVisibility(View.VISIBLE);
			mHeightCmBtn.setVisibility(View.VISIBLE);
			mWeightKgBtn.setVisibility(View.GONE);
			mHeightLayout.setVisibility(View.GONE);
			mTargetLayout.setVisibility(View.GONE);
			mWelcomNextBtn.setText(R.string.welcome_btn_next);
			mWelcomNextBtn.setBackgroundResource(R.drawable.button_continue_bg);
			Handler handler = new Handler();  
            handler.postDelayed(new Runnable() {  
                public void run() {  
                    scrollWeight();
                }   
            }, 10); 
		}else if(mWelcomePosition == WELCOME_SET_TARGET){
			mChooseSexLayout.setVisibility(View.GONE);
			mSetProfileLayout.setVisibility(View.VISIBLE);
			mHeightCmBtn.setVisibility(View.VISIBLE);
			mWeightKgBtn.setVisibility(View.VISIBLE);
			mTargetLayout.setVisibility(View.VISIBLE);
			mHeightLayout.setVisibility(View.GONE);
			mWeightLayout.setVisibility(View.GONE);
			mWelcomNextBtn.setText(R.string.into_sport); 
			mWelcomNextBtn.setTextColor(getResources().getColor(R.color.white));
			mWelcomNextBtn.setBackgroundResource(R.drawable.button_entrance_bg);
		}else{
			mWelcomNextBtn.setText(R.string.welcome_btn_next);
			mWelcomNextBtn.setBackgroundResource(R.drawable.button_continue_bg);
			mChooseSexLayout.setVisibility(View.VISIBLE);
			mSetProfileLayout.setVisibility(View.GONE);
		
		}
	}
	
	private void scrollWeight() {
		// Inverse of the touch formula: 60 kg gives (60-20)*16+1 = 641, and reading back gives
		// (641+4)/16 = 40, so 60 kg again.
		int x = (mWeightKg-mWeightKgMin)*mScale+1;
		mWeightBirthruler.setScrollX(x);
	}
	
	private void scrollHeight() {
		// 175 cm gives (220-175)*16+1 = 721, and reading back gives 220-(725/16) = 220-45 = 175.
		int y = (mHeightCmMax-mHeightCm)*mScale+1;
		mHeightBirthruler.setScrollY(y);
	}


	@Override
	public void onClick(View v) {
		// Picking a sex saves it and goes to height; summary buttons jump back to their step; next
		// saves the step being left and moves on.
		switch(v.getId()){
		case R.id.choose_man:
			mWelcomePosition = WELCOME_SET_HEIGHT;
			mSex = true;
			personInfo.setSex(mSex);
			mSexconBtn.setImageResource(R.drawable.icon_man);
			mSexTextBtn.setText(R.string.profile_settings_sex_male);
			mWeightIcon.setImageResource(R.drawable.icon_man_weight);
			mHeightIcon.setImageResource(R.drawable.icon_man_weight);
			showView();
			break;
		case R.id.choose_girl:
			mWelcomePosition = WELCOME_SET_HEIGHT;
			mSex = false;
			personInfo.setSex(mSex);
			mSexconBtn.setImageResource(R.drawable.icon_girl);
			mSexTextBtn.setText(R.string.profile_settings_sex_female);
			mWeightIcon.setImageResource(R.drawable.icon_girl_weight);
			mHeightIcon.setImageResource(R.drawable.icon_girl_weight);
			showView();
			break;
		
		case R.id.sex_icon_btn:
			mWelcomePosition = WELCOME_SET_SEX;
			showView();
			break;
		case R.id.sex_text_btn:
			mWelcomePosition = WELCOME_SET_SEX;
			showView();
			break;
		case R.id.height_cm_btn:
			mWelcomePosition = WELCOME_SET_HEIGHT;
			showView();
			break;
		case R.id.weight_kg_btn:
			mWelcomePosition = WELCOME_SET_WEIGHT;
			showView();
			break;
		case R.id.welcome_next_btn:
			if(mWelcomePosition==WELCOME_SET_HEIGHT){
				mWelcomePosition = WELCOME_SET_WEIGHT;
				// The value is saved only when leaving the step, so changing steps through a
				// summary button keeps the previous value.
				mHeightCmBtn.setText(mHeightCm+"");
				personInfo.setHeight(mHeightCm);
			}else if(mWelcomePosition==WELCOME_SET_WEIGHT){
				mWelcomePosition = WELCOME_SET_TARGET;
				mWeightKgBtn.setText(mWeightKg+"");
				personInfo.setWeight(mWeightKg);
			}else if(mWelcomePosition==WELCOME_SET_TARGET){
				personInfo.setTarget(mTarget);
				// finish() only schedules the close, so the save, the request and the start of the
				// main screen below still run.
				finish();
				mManager.updatePersonInfo(personInfo);
				GetHistoryData.ReqUserAdd(this);
				Intent intent = new Intent(); 
				intent.setClass(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
			}else{
				// Next on the sex screen without a choice takes the current mSex, which is man on
				// first display.
				personInfo.setSex(mSex);
				if(mSex){
					mSexconBtn.setImageResource(R.drawable.icon_man);
					mSexTextBtn.setText(R.string.profile_settings_sex_male);
					mWeightIcon.setImageResource(R.drawable.icon_man_weight);
					mHeightIcon.setImageResource(R.drawable.icon_man_weight);
				}else{
					mSexconBtn.setImageResource(R.drawable.icon_girl);
					mSexTextBtn.setText(R.string.profile_settings_sex_female);
					mWeightIcon.setImageResource(R.drawable.icon_girl_weight);
					mHeightIcon.setImageResource(R.drawable.icon_girl_weight);
				}
				mWelcomePosition = WELCOME_SET_HEIGHT;
			}
			showView();
			break;
		default:
			break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics library can time the session.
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

    // get nickname and uid from the Quarinor account
    private void refreshUI() {
        // Account values are read once here. The name is written to the profile and saved at once,
        // before any other step.
        ExternalInterface ei = new ExternalInterface(this);
        final String Id = ei.getQuarinorId();
        if (!TextUtils.isEmpty(Id)) {
            UserId = Id;
        }
        String name = ei.getNickName();
        if (!TextUtils.isEmpty(name)) {
            UserName = name;
        }else {
            UserName = getString(R.string.app_name);
        }
        personInfo.setName(UserName);
        mManager.updatePersonInfo(personInfo);
    }
}
