/*
 * Shows a summary card of the day's activity record (distance, calories and a frequency count
 * against the person's target, drawn as a progress ring) and lets the user share a screenshot of
 * it through ShareOnWX. onCreate sets up the window and loads the data source and person info,
 * then initViews fills every view from the first calorie record, or from zeros when there is none.
 * Tapping the share button first captures the screenshot into mScreenBitmap and only then opens
 * the share dialog, whose two options both send that stored bitmap. Analytics sessions are opened
 * in onResume and closed in onPause.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.data.AccessData;
import com.quarinor.mobilecbb.sport.model.PersonInfo;
import com.quarinor.mobilecbb.sport.model.PersonManager;
import com.quarinor.mobilecbb.sport.orm.model.CalorieInfoValue;
import com.quarinor.mobilecbb.sport.share.ShareOnWX;
import com.quarinor.mobilecbb.sport.tools.AsyncImageCache;
import com.quarinor.mobilecbb.sport.view.CircularProgressView;
import com.quarinor.mobilecbb.sport.view.ScreenShot;
import com.quarinor.mobilecbb.sport.view.dialog.PhiAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ShareActivity extends Activity {
    private AccessData mData;
    private RelativeLayout mShareLayout;
    private LinearLayout mBackBtn;
    private TextView mShareKilometer;
    private TextView mShareKcal;
    private TextView mShareToWXTimeline;
    private TextView mShareToWXSession;
    private TextView mShareStepTime;
    private TextView mShareStepTarget;
    private TextView mShareTargetStatus;
    private ImageView mShareUserImage;
    private Button mShareBtn;
    private PersonManager mManager;
    private TextView mShareUserName;
    private Button btnCancel;
    private PhiAlertDialog customDialog;
    /**
     * Written by the share button's click handler before setShare runs and read later by both
     * dialog options, so it always holds the capture from the most recent share tap.
     */
    Bitmap mScreenBitmap;
    public CircularProgressView circularProgressView;
    PersonInfo personInfo;
    /**
     * requestWindowFeature has to run before setContentView because Android refuses window
     * features once content is added, and personInfo must be loaded before initViews, which reads
     * its name and target.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_activity);
        mData = new AccessData(this);
        mManager = PersonManager.getInstance(this);
        personInfo = PersonManager.getPersonInfo();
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
            // Layout-fullscreen lets the content draw under the status bar, and layout-stable
            // keeps insets fixed so the layout does not jump when system bars change.
            decorView.setSystemUiVisibility(option);
            //将状态指定为透明状态
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        initViews();
    }

    public void initViews() {
        mBackBtn = (LinearLayout) findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mShareLayout = (RelativeLayout) findViewById(R.id.share_layout);
        mShareBtn = (Button) findViewById(R.id.share_btn);
        mShareBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Heights are read at click time, after layout, so both values are real measured
                // sizes rather than the zero a view reports before it is laid out.
                mScreenBitmap = ScreenShot.takeScreenShot(ShareActivity.this,mBackBtn.getHeight(),mShareLayout.getHeight());
                setShare();
            }


        });

        mShareKilometer = (TextView) findViewById(R.id.share_accumulative_kilometer);
        mShareKcal = (TextView) findViewById(R.id.share_consume_kcal);
        mShareUserImage = (ImageView) findViewById(R.id.user_image);
        mShareUserName = (TextView) findViewById(R.id.user_name);
        mShareUserName.setText(personInfo.getName());
        circularProgressView = (CircularProgressView) findViewById(R.id.circularProgressView);
        mShareStepTime = (TextView) findViewById(R.id.share_step_time);
        mShareStepTarget = (TextView) findViewById(R.id.share_step_target);
        // The target is formatted into the day_target string; the same target is the divisor in
        // sweepScore and the threshold for the status text below.
        mShareStepTarget.setText(getString(R.string.day_target, personInfo.getTarget()));
        mShareTargetStatus = (TextView) findViewById(R.id.share_target_status);
        List<CalorieInfoValue> list=mData.getCalorieInfoValue();
        // A null or empty list falls through to the else branch, which shows zero distance, zero
        // calories, today's date and an empty ring.
        if (list!=null&&!list.isEmpty()&&list.size()!=0){
            mShareKilometer.setText(getString(
                    R.string.share_accumulative_kilometer, mData.getCalorieInfoValue().get(0).getDayDistance()));
            // Keeps the first ten characters of the creation time, the length of a yyyy-MM-dd
            // date, matching the format the empty-list branch uses; createTime must be at least
            // ten characters long or substring throws.
            mShareStepTime.setText((mData.getCalorieInfoValue().get(0)).getCreateTime().substring(0, 10));
            sweepScore(mData.getCalorieInfoValue().get(0).getFrequency());
            // The cast truncates rather than rounds, so a day calorie value of 123.9 is shown as
            // 123.
            mShareKcal.setText(getString(R.string.share_consume_kcal, (int)(mData.getCalorieInfoValue().get(0)
                    .getDayCalorie())));
            // Status is chosen against the target: above it shows the excess text, exactly equal
            // shows the complete text, and anything below hides the view while still keeping its
            // space (INVISIBLE, not GONE).
            if (mData.getCalorieInfoValue().get(0).getFrequency() > personInfo.getTarget()) {
                mShareTargetStatus.setVisibility(View.VISIBLE);
                mShareTargetStatus.setText(R.string.share_excess_target_status);
            } else if (mData.getCalorieInfoValue().get(0).getFrequency() == personInfo.getTarget()) {
                mShareTargetStatus.setVisibility(View.VISIBLE);
                mShareTargetStatus.setText(R.string.share_complete_target_status);
            } else {
                mShareTargetStatus.setVisibility(View.INVISIBLE);
            }
        }else {
            mShareKilometer.setText(getString(
                    R.string.share_accumulative_kilometer, 0));
            mShareStepTime.setText(AccessData.getdata("yyyy-MM-dd"));
            sweepScore(0);
            mShareKcal.setText(getString(R.string.share_consume_kcal, 0));
            mShareTargetStatus.setVisibility(View.INVISIBLE);

        }
        // Runs last so the portrait view found above is already assigned.
        displayAndRefreshUserPortrait();
    }

    public void sweepScore(int frequency) {

        float angleFactor;

        // The float cast avoids integer division; for example, 6000 against a target of 8000 gives
        // 0.75 of the ring.
        angleFactor = (float) frequency / personInfo.getTarget();
        // Caps the fraction at a full ring, so 12000 against 8000 (1.5) sweeps to 1 while the
        // centre text still shows 12000.
        if (angleFactor > 1) {
            angleFactor = 1;
        }
        circularProgressView.setCenterTextNum(frequency);
        // The listener has empty bodies, so nothing depends on when the sweep animation starts or
        // finishes.
        circularProgressView.sweepProgress(angleFactor, 0, new Animator.AnimatorListener() {

            public void onAnimationStart(Animator animation) {

            }

            public void onAnimationRepeat(Animator animation) {

            }

            public void onAnimationEnd(Animator animation) {

            }

            public void onAnimationCancel(Animator animation) {

            }

        });
    }
    /**
     * Builds a new dialog on every share tap and keeps it in customDialog so the option listeners
     * can dismiss the one that is showing.
     */
    public void setShare(){
        PhiAlertDialog.Builder builder = new PhiAlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.share_notification, null);
        mShareToWXTimeline = (TextView) layout.findViewById(R.id.share_to_wx_timeline);
        mShareToWXTimeline.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The timeline option passes 1 and the session option below passes 0 as the last
                // argument; both send the same mScreenBitmap and close the dialog afterwards.
                ShareOnWX.SendToWX(ShareActivity.this, mScreenBitmap, null, 1);
                customDialog.dismiss();
            }
        });
        mShareToWXSession = (TextView) layout.findViewById(R.id.share_to_wx_session);
        mShareToWXSession.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ShareOnWX.SendToWX(ShareActivity.this, mScreenBitmap, null, 0);
                customDialog.dismiss();
            }
        });
        builder.setTitle(getString(R.string.share_title));
        builder.setView(layout);
        customDialog = builder.create();
        // The window attributes are adjusted after create() and before show(), so the size applies
        // when the dialog first appears.
        Window dialogWindow = customDialog.getWindow();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        LayoutParams p = dialogWindow.getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 80 percent of the display width, so a 1080-pixel-wide display gives an
        // 864-pixel dialog; height wraps the inflated content.
        p.width = (int) (d.getWidth() * 0.8);
        dialogWindow.setAttributes(p);
        customDialog.setCancelable(true);
        customDialog.show();
    }

    private void displayAndRefreshUserPortrait() {
        AsyncImageCache.from(this);
        // findViewById returns null when the layout has no view with that id, so the fixed share
        // image is set only when the view exists.
        if (null != mShareUserImage) {
            mShareUserImage.setImageResource(R.drawable.bj_share_image);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume call here is matched by the onPause call below so the analytics session
        // for this screen is opened and closed in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
