/*
 * Shows a settings screen that mirrors the stored SettingPersonInfo in switches and labels, and
 * writes changes back. onCreate loads the shared model and the remind-frequency labels, then
 * initViews binds each row to onClick. A toggle flips the model, saves it through setSaveBtn and
 * re-syncs its Switch. The voice and remind-frequency dialogs edit the model in place and rely on
 * the shared positive and negative buttons to save or reload it. Cache cleaning asks for
 * confirmation, then runs ClearCacheTask, which empties the trace database and cache folders off
 * the main thread and refreshes the size label.
 */
package com.quarinor.mobilecbb.sport.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.mobilecbb.sport.R;
import com.quarinor.mobilecbb.sport.model.SettingPersonInfo;
import com.quarinor.mobilecbb.sport.model.SettingPersonManager;
import com.quarinor.mobilecbb.sport.net.GetHistoryData;
import com.quarinor.mobilecbb.sport.orm.model.TraceDataManager;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;
import com.quarinor.mobilecbb.sport.tools.FileUtils;
import com.quarinor.mobilecbb.sport.view.dialog.IDialogHandle;
import com.quarinor.mobilecbb.sport.view.dialog.LoadingDialog;
import com.quarinor.mobilecbb.sport.view.dialog.MessageDialog;
import com.quarinor.mobilecbb.sport.view.dialog.PhiAlertDialog;
import com.quarinor.mobilecbb.sport.view.edittext.PhiEditText;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

public class SettingActivity extends FragmentActivity implements
        View.OnClickListener {


    private LinearLayout mBackBtn;// 上一层
    private Context mContext;
    /**
     * Working copy of the settings. Dialog picks change it before saving, and the cancel button
     * replaces it with a fresh copy from SettingPersonManager.
     */
    SettingPersonInfo mSettingPersonInfo;// 人信息设置
    private SettingPersonManager mSettingManager;

    private RelativeLayout mSettingStep;//计步开关
    private Switch mSettingStepSwitch;
    private RelativeLayout mSettingWlan;//WIFI开关
    private Switch mSettingWlanSwitch;
    private RelativeLayout mSettingVoice;//语音开关
    private Switch mSettingVoiceSwitch;
    private RelativeLayout mSettingVoiceChoice;//性别选择
    private TextView mSettingVoiceChoiceImg;//性别
    private RelativeLayout mSettingCache;// 清除缓存
    private RelativeLayout mDetectionSensor;
    private RelativeLayout mMapDownload;
    private TextView mRemindText;
    private RelativeLayout mRemindFrequency;// 提醒频率
    private MessageDialog mCacheCleanDialog;
    private RelativeLayout mDrawerFeedback;//意见反馈
    private RelativeLayout mDrawerAbout;//关于
    //Refresh settings
    private static final String ACTION_SETTING_NOTIFICATION = "com.quarinor.mobilecbb.sport.SettingNotification";
    TraceDataManager mTraceDataManager;
    private TextView mCacheSize;
    /**
     * Remind-frequency labels. The stored frequency setting is used directly as an index into this
     * array, both at startup and after saving.
     */
    private String[] items2;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = getApplicationContext();
        setContentView(R.layout.setting_activity);
        mSettingManager = SettingPersonManager.getInstance(this);
        mTraceDataManager = TraceDataManager.getInstance(getApplicationContext());// 返回这个类的静态实例
        // Loaded before initViews, which reads every switch state and label from it.
        mSettingPersonInfo = SettingPersonManager.getPersonInfo();
        items2 = mContext.getResources().getStringArray(R.array.remind_frequency);
        // From Lollipop on, the translucent bars are cleared, the layout may extend under the
        // status bar, and that bar is painted white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = SettingActivity.this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(SettingActivity.this.getResources().getColor(R.color.white));
        }
        initViews();
    }

    public void initViews() {

        mBackBtn = (LinearLayout) super.findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(this);

        mSettingStep = (RelativeLayout) super.findViewById(R.id.setting_step);
        mSettingStep.setOnClickListener(this);
        mSettingStepSwitch = (Switch) super.findViewById(R.id.setting_step_img);
        mSettingStepSwitch.setOnClickListener(this);
        // Each Switch starts in the stored state. Later clicks flip the model first and then set
        // the Switch to match it.
        if (mSettingPersonInfo.getSettingSteps()) {
            mSettingStepSwitch.setChecked(true);
        } else {
            mSettingStepSwitch.setChecked(false);
        }
        mSettingWlan = (RelativeLayout) super.findViewById(R.id.setting_wlan);
        mSettingWlan.setOnClickListener(this);
        mSettingWlanSwitch = (Switch) super.findViewById(R.id.setting_wlan_img);
        mSettingWlanSwitch.setOnClickListener(this);
        if (mSettingPersonInfo.getSettingWlan()) {
            mSettingWlanSwitch.setChecked(true);
        } else {
            mSettingWlanSwitch.setChecked(false);
        }
        mSettingVoice = (RelativeLayout) super.findViewById(R.id.setting_voice_switch);
        mSettingVoice.setOnClickListener(this);
        mSettingVoiceSwitch = (Switch) super.findViewById(R.id.setting_voice_switch_img);
        mSettingVoiceSwitch.setOnClickListener(this);
        if (mSettingPersonInfo.getSettingVoiceSwitch()) {
            mSettingVoiceSwitch.setChecked(true);
        } else {
            mSettingVoiceSwitch.setChecked(false);
        }
        mSettingVoiceChoice = (RelativeLayout) super.findViewById(R.id.setting_voice_choice);
        mSettingVoiceChoice.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this call must follow it for the row to
        // start out disabled while voice is off.
        mSettingVoiceChoice.setClickable(mSettingPersonInfo.getSettingVoiceSwitch());
        mSettingVoiceChoiceImg = (TextView) super.findViewById(R.id.setting_voice_choice_img);
        if (mSettingPersonInfo.getSettingVoiceChoice() == 1) {
            mSettingVoiceChoiceImg.setText(getString(R.string.setting_voice_choice_girl_text));
        } else {
            mSettingVoiceChoiceImg.setText(getString(R.string.setting_voice_choice_male_text));
        }
        //remind time
        mRemindText = (TextView) findViewById(R.id.remind_text);
        mCacheSize = (TextView) findViewById(R.id.setting_cache_size);
        // Shows the cache folder's current size, for example "1.5M", using getCacheText.
        mCacheSize.setText(getCacheText());
        // The stored frequency must be a valid index into items2, or this throws
        // ArrayIndexOutOfBoundsException.
        mRemindText.setText(items2[mSettingPersonInfo.getSettingRemindFrequency()]);


        // clear cache
        mSettingCache = (RelativeLayout) findViewById(R.id.setting_clean_cache);
        mSettingCache.setOnClickListener(this);

        mDrawerAbout = (RelativeLayout) findViewById(R.id.drawer_about);
        mDrawerAbout.setOnClickListener(this);

        mDrawerFeedback = (RelativeLayout) findViewById(R.id.drawer_feedback);
        mDrawerFeedback.setOnClickListener(this);

        mMapDownload = (RelativeLayout) findViewById(R.id.local_map_download);
        mMapDownload.setOnClickListener(this);

        mDetectionSensor = (RelativeLayout) findViewById(R.id.detection_sensor);
        mDetectionSensor.setOnClickListener(this);

        mRemindFrequency = (RelativeLayout) findViewById(R.id.remind_frequency);
        mRemindFrequency.setOnClickListener(this);
        // Like the voice choice row, it accepts clicks only while voice is on.
        mRemindFrequency.setClickable(mSettingPersonInfo.getSettingVoiceSwitch());

    }

    /**
     * get cache base data
     */
    private String getCacheText() {

        // The size in megabytes is formatted to one decimal place: 1.55 MB becomes "1.6" and then
        // "1.6M".
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        String totalCacheText = decimalFormat.format(getDirSize(FileUtils.getCacheDir()));
        return new StringBuilder(String.valueOf(totalCacheText)).append("M").toString();
    }

    /**
     * 获取指定文件夹的大小
     *
     * @param path 文件夹
     * @return 文件夹大小（MB）
     */
    private double getDirSize(File path) {
        double size = 0;
        // A missing path counts as 0. A directory is the recursive sum of its entries. A plain
        // file is its byte length in MB.
        if (path.exists()) {
            if (path.isDirectory()) {
                File[] files = path.listFiles();
                for (File aFile : files) {
                    size += getDirSize(aFile);
                }
            } else {
                // Converts bytes to megabytes: 1,572,864 bytes gives 1.5.
                size = (double) path.length() / 1024 / 1024;
            }
        }
        return size;
    }

    @Override
    public void onClick(View v) {
        // The row and its Switch share a case, so a click on either one toggles the same setting.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.setting_step:
            case R.id.setting_step_img:
                Intent intent = new Intent();
                // The model is toggled and saved first, and the Switch is then set from the model.
                // This overrides the state the Switch gave itself when it was clicked.
                if (mSettingPersonInfo.getSettingSteps()) {
                    mSettingPersonInfo.setSettingSteps(false);
                } else {
                    mSettingPersonInfo.setSettingSteps(true);
                }
                setSaveBtn();
                // Sent only after the new step setting is saved, so listeners read the updated
                // value.
                intent.setAction(ACTION_SETTING_NOTIFICATION);
                this.sendBroadcast(intent);
                if (mSettingPersonInfo.getSettingSteps()) {
                    mSettingStepSwitch.setChecked(true);
                } else {
                    mSettingStepSwitch.setChecked(false);
                }
                break;
            case R.id.setting_wlan:
            case R.id.setting_wlan_img:
                if (mSettingPersonInfo.getSettingWlan()) {
                    mSettingPersonInfo.setSettingWlan(false);
                } else {
                    mSettingPersonInfo.setSettingWlan(true);
                }
                setSaveBtn();
                if (mSettingPersonInfo.getSettingWlan()) {
                    mSettingWlanSwitch.setChecked(true);
                } else {
                    mSettingWlanSwitch.setChecked(false);
                }
                break;
            case R.id.local_map_download:
                Toast.makeText(mContext, "未开发", Toast.LENGTH_SHORT).show();
                break;
            case R.id.detection_sensor:
                Toast.makeText(mContext, "未开发", Toast.LENGTH_SHORT).show();
                break;
            case R.id.setting_voice_switch:
            case R.id.setting_voice_switch_img:
                if (mSettingPersonInfo.getSettingVoiceSwitch()) {
                    mSettingPersonInfo.setSettingVoiceSwitch(false);
                } else {
                    mSettingPersonInfo.setSettingVoiceSwitch(true);
                }
                setSaveBtn();
                // The voice choice and remind-frequency rows accept clicks only while voice is on,
                // and they follow the switch here.
                if (mSettingPersonInfo.getSettingVoiceSwitch()) {
                    mSettingVoiceSwitch.setChecked(true);
                    mSettingVoiceChoice.setClickable(true);
                    mRemindFrequency.setClickable(true);
                } else {
                    mSettingVoiceSwitch.setChecked(false);
                    mSettingVoiceChoice.setClickable(false);
                    mRemindFrequency.setClickable(false);
                }
                break;
            case R.id.setting_voice_choice:
                // The item order matches the stored values: index 0 is male and index 1 is girl,
                // which also preselects the current choice.
                String[] items1 = {getString(R.string.setting_voice_choice_male_text),
                        getString(R.string.setting_voice_choice_girl_text)};
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this)
                        .setTitle("设置性别")
                        .setSingleChoiceItems(items1, mSettingPersonInfo.getSettingVoiceChoice(),
                                new DialogInterface.OnClickListener() {
                                    // Picking an item changes the in-memory model at once. Only
                                    // the positive button persists it and refreshes the labels;
                                    // cancel reloads the stored settings.
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == 0) {
                                            mSettingPersonInfo.setSettingVoiceChoice(0);
                                        } else {
                                            mSettingPersonInfo.setSettingVoiceChoice(1);
                                        }
                                    }
                                });

                // Both dialogs share these buttons. The positive one saves and refreshes both
                // labels, whatever dialog it belongs to.
                setPositiveButton(builder1);
                setNegativeButton(builder1);
                builder1.create();
                builder1.show();
                break;
            case R.id.remind_frequency:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this)
                        .setTitle("设置提醒频率")
                        .setSingleChoiceItems(items2, mSettingPersonInfo.getSettingRemindFrequency(),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        mSettingPersonInfo.setSettingRemindFrequency(which);
                                    }
                                });

                setPositiveButton(builder2);
                setNegativeButton(builder2);
                builder2.create();
                builder2.show();
                break;
            case R.id.setting_clean_cache:

                // Only asks first. The actual clearing happens in ClearCacheTask after the user
                // confirms.
                cleanCache();
                break;
            case R.id.drawer_feedback:
                showEditAlert();
                break;
            // Uses the application context held in mContext to build the intent for AboutActivity.
            case R.id.drawer_about:
                Intent mAboutIntent = new Intent();
                mAboutIntent.setClass(mContext, AboutActivity.class);
                startActivity(mAboutIntent);
                break;
            default:
                break;
        }
    }


    private AlertDialog.Builder setNegativeButton(AlertDialog.Builder builder) {
        return builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Swaps in a copy of the stored settings, so picks made in the dialog are not kept
                // in memory.
                mSettingPersonInfo = SettingPersonManager.getPersonInfo();
            }
        });
    }

    private AlertDialog.Builder setPositiveButton(AlertDialog.Builder builder) {
        return builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setSaveBtn();
                        // Refreshes both labels from the saved model, because the same button ends
                        // either dialog.
                        if (mSettingPersonInfo.getSettingVoiceChoice() == 1) {
                            mSettingVoiceChoiceImg.setText(getString(R.string.setting_voice_choice_girl_text));
                        } else {
                            mSettingVoiceChoiceImg.setText(getString(R.string.setting_voice_choice_male_text));
                        }
                        mRemindText.setText(items2[mSettingPersonInfo.getSettingRemindFrequency()]);
                    }
                });
    }

    /**
     * Each change is saved in full through the manager, and then GetHistoryData.ReqUserEdit is
     * called with this activity.
     */
    private void setSaveBtn() {
        mSettingManager.updatePersonInfo(mSettingPersonInfo);
        GetHistoryData.ReqUserEdit(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be called in pairs from the
        // matching lifecycle methods.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * clean cache
     */
    private void cleanCache() {
        // confirm DIALOG
        List<TraceEntity> entities = mTraceDataManager.getNUploadEntity();
        // By default, the warning text for un-uploaded entries is used. It switches to the plain
        // question only when getNUploadEntity returns an empty list.
        String msg = getString(R.string.str_clean_cache_unupload);
        if (entities.isEmpty()) {
            msg = getString(R.string.str_clean_cache_ask);
        }
        // The dialog is built on each call, so its message follows the current upload state.
        String sure = getString(R.string.str_dialog_sure);
        String cancel = getString(R.string.str_dialog_cancel);
        // Only the positive action does anything, and it starts a new ClearCacheTask with the
        // support FragmentManager for its loading dialog.
        mCacheCleanDialog = new MessageDialog(msg, sure, cancel, new IDialogHandle() {
            @Override
            public void onPositive() {

                new ClearCacheTask(getApplicationContext(),
                        getSupportFragmentManager()).execute();
            }

            @Override
            public void onNegative() {
            }
        });
        mCacheCleanDialog.show(getFragmentManager(), "cleanCacheDialog");
    }

    private void showEditAlert() {

        LayoutInflater mLiInflaterEdit = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View mAddEditAlertView = mLiInflaterEdit.inflate(R.layout.custom_edittext_bg, null);
        final TextView editHint = (TextView) mAddEditAlertView.findViewById(R.id.edit_hint);
        final TextView editUnit = (TextView) mAddEditAlertView.findViewById(R.id.edit_unit);
        final PhiEditText editText_nickname = (PhiEditText) mAddEditAlertView.findViewById(R.id.custom_edittext);
        // Limits the feedback text to 50 characters.
        InputFilter.LengthFilter filterUserName = new InputFilter.LengthFilter(50);
        InputFilter[] iFilter = new InputFilter[1];
        iFilter[0] = filterUserName;
        editText_nickname.setFilters(iFilter);
        editText_nickname.setText("");
        editHint.setText(String.format(getString(R.string.edit_hint), getString(R.string.drawer_feedback)));
        // INVISIBLE rather than GONE keeps the unit's space in the layout while hiding it.
        editUnit.setVisibility(View.INVISIBLE);
        PhiAlertDialog.Builder editAlert = new PhiAlertDialog.Builder(this);
        editAlert.setTitle(R.string.drawer_feedback);
        editAlert.setCancelable(true);
        editAlert.setView(mAddEditAlertView);
        editAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        editAlert.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The typed feedback text is handed to MobclickAgent.reportError. An empty text is
                // sent as well.
                MobclickAgent.reportError(mContext, editText_nickname.getText().
                        toString());
            }
        });
        editAlert.create().show();
    }

    /**
     * Inner class, so it uses the activity's mTraceDataManager, mCacheSize and getCacheText
     * directly.
     */
    class ClearCacheTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Held weakly so the running task does not keep the context alive. It is read only for a
         * string and to decide whether to dismiss.
         */
        private WeakReference<Context> mContext;
        private LoadingDialog mLoadingDialog;
        private FragmentManager mManager;

        public ClearCacheTask(Context context, FragmentManager manager) {
            this.mContext = new WeakReference<Context>(context);
            this.mManager = manager;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // If the context is gone, no dialog is shown and mLoadingDialog stays null, which
            // onPostExecute checks for.
            Context context = this.mContext.get();
            if (context != null) {
                String msg = context.getString(R.string.cleaning_cache_message);
                mLoadingDialog = new LoadingDialog(msg);
                mLoadingDialog.show(mManager, "cleanDialog");
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            // The database is cleared first, then both cache folders. Any exception stops the
            // remaining steps and yields false.
            boolean result = true;
            try {
                // clear DB
                mTraceDataManager.cleanTrace();
                // files
                File cacheFileDir = FileUtils.getCacheFileDir();
                File cacheImgDir = FileUtils.getCacheImgDir();
                FileUtils.deleteFile(cacheFileDir);
                FileUtils.deleteFile(cacheImgDir);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Context context = this.mContext.get();
            // Recomputed on the main thread after the background deletion, so the label shows the
            // size that remains.
            mCacheSize.setText(getCacheText());
            if (context != null && mLoadingDialog != null) {
                // Any exception from dismiss is printed rather than passed on, so the size update
                // above is never undone.
                try {
                    mLoadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
