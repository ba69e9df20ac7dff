/*
 * Home screen for a logged-in user. It shows the stored nickname and an oval-cropped avatar, opens
 * the profile and account-binding web pages with the stored credentials in the query string,
 * starts companion apps by explicit component name, and logs out after a confirmation dialog. Each
 * refresh reads the User fresh from AccountMgr rather than caching it. onResume sends the user to
 * the login page and closes this screen when ExternalInterface reports no user. The back key needs
 * a second press within two seconds to close it.
 */
package com.dranovel.phiaccount.activity;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovel.phiaccount.ExternalInterface;
import com.dranovel.phiaccount.R;
import com.dranovel.phiaccount.account.AccountCons;
import com.dranovel.phiaccount.account.AccountMgr;
import com.dranovel.phiaccount.account.AccountUtils;
import com.dranovel.phiaccount.account.User;
import com.dranovel.phiaccount.tools.BitmapUtiles;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.IOException;

public class IndexPageActivity extends Activity implements View.OnClickListener{
    private TextView mUserName;
    private ImageView mPortrait;
    private RelativeLayout mFxCloud, mSport, mMarket, mBind;
    private Button mExitAccount;
    private static final String TAG = IndexPageActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_indexpage);
        
        // Finishing the listed activities first closes any login web screens left behind, so this
        // screen becomes the only entry. It then registers itself so a later clearStacks closes it
        // too.
        AccountUtils.clearStacks();
        AccountUtils.pushToStack(this);
        initViews();
        // onResume follows onCreate and calls updateViews again when a user exists, so the first
        // display refreshes twice.
        updateViews();
    }

    private void initViews() {
        mPortrait = (ImageView) findViewById(R.id.index_portrait);
        mPortrait.setOnClickListener(this);
        mUserName = (TextView) findViewById(R.id.index_user_name);
        mFxCloud = (RelativeLayout) findViewById(R.id.index_app_fxcloud);
        mFxCloud.setOnClickListener(this);
        mSport = (RelativeLayout) findViewById(R.id.index_app_sport);
        mSport.setOnClickListener(this);
        mMarket = (RelativeLayout) findViewById(R.id.index_app_market);
        mMarket.setOnClickListener(this);
        mBind = (RelativeLayout) findViewById(R.id.index_bind_account);
        mBind.setOnClickListener(this);
        mExitAccount = (Button) findViewById(R.id.index_exit_bt);
        mExitAccount.setOnClickListener(this);
    }

    private void updateViews() {
        AccountMgr accountMgr = AccountMgr.getUniqueInstance(this);
        User info = accountMgr.getAuthentorUserInfo();
        String nickname = "";
        if (info != null) {
            nickname = info.getNickname();
        }
        // Falls back to the placeholder text for an empty nickname and for the literal string
        // "null", which org.json getString returns for a JSON null field.
        if (TextUtils.isEmpty(nickname) || nickname == null || nickname.equals("null")) {
            mUserName.setText("昵称");
        } else {
            mUserName.setText(nickname);
        }
         displayAndRefreshUserPortrait();
    }

    @Override
    public void onClick(View v) {
        // The user is reloaded on every click; the profile and binding branches read its id and
        // AuthInfo fields directly.
        AccountMgr accountMgr = AccountMgr.getUniqueInstance(this);
        User user = accountMgr.getAuthentorUserInfo();
        int id = v.getId();
        if (id == R.id.index_portrait) {
            Intent i = new Intent();
            // The URL starts with BASE_URL, which WebViewActivity requires. The id, openId, expiry
            // and token are appended as plain query values, e.g.
            // ?phicommid=<id>&openId=<openId>&expireseIn=<expiry>&accessToken=<token>.
            i.putExtra("url", AccountCons.PORTRAIT_URI + "?phicommid="
                    + user.getQuarinorId() + "&openId="
                    + user.getAuthInfo().getOpenId() + "&expireseIn="
                    + user.getAuthInfo().getExpireseIn() + "&accessToken="
                    + user.getAuthInfo().getAccessToken());
            i.setClass(IndexPageActivity.this, WebViewActivity.class);
            startActivity(i);
        } else if (id == R.id.index_app_fxcloud) {
            try {
                // An explicit component is started, so when that app is not installed
                // startActivity throws and the catch shows the install hint instead.
                Intent iCloud = new Intent();
                iCloud.setClassName("com.dranovel.fxcloud",
                        "com.dranovel.fxcloud.SplashActivity");
                startActivity(iCloud);
            } catch (Exception e) {
                Toast.makeText(IndexPageActivity.this, "请安装斐讯云同步",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.index_app_sport) {
            try {
                Intent iSport = new Intent();
                iSport.setClassName("com.quarinor.mobilecbb.sport",
                        "com.quarinor.mobilecbb.sport.Splash");
                startActivity(iSport);
            } catch (Exception e) {
                Toast.makeText(IndexPageActivity.this, "请安装轻客运动",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.index_app_market) {
            try {
                Intent iMarket = new Intent();
                iMarket.setClassName("com.dranovel.market",
                        "com.dranovel.market.Splash");
                startActivity(iMarket);
            } catch (Exception e) {
                Toast.makeText(IndexPageActivity.this, "请安装橙子市场",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.index_bind_account) {
            Intent iBind = new Intent();
            // Same query layout as the profile page, sent to the binding endpoint.
            iBind.putExtra("url", AccountCons.THREE_BIND_URI + "?phicommid="
                    + user.getQuarinorId() + "&openId="
                    + user.getAuthInfo().getOpenId() + "&expireseIn="
                    + user.getAuthInfo().getExpireseIn() + "&accessToken="
                    + user.getAuthInfo().getAccessToken());
            iBind.setClass(IndexPageActivity.this, WebViewActivity.class);
            startActivity(iBind);
        } else if (id == R.id.index_exit_bt) {
            showExitAccoutDialog();
        }
    }

    
    /**
     * Loads the stored figureurl through Universal Image Loader. A post-processor crops the bitmap
     * to an oval, memory and disk caching avoid refetching on each resume, and RGB_565 stores two
     * bytes per pixel instead of four.
     */
    public void displayAndRefreshUserPortrait() {
        AccountMgr accountMgr = AccountMgr.getUniqueInstance(this);
        User user = accountMgr.getAuthentorUserInfo();
        String url = "";
        if (user != null) {
            url = user.getFigureurl();
        }

        BitmapProcessor processor = new BitmapProcessor() {

            @Override
            public Bitmap process(Bitmap bitmap) {
                return BitmapUtiles.toOvalBitmap(bitmap);
            }
        };
        // The placeholder drawable covers both an empty URI and a failed load.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.index_ic_head_holo_dark)
                .showImageOnFail(R.drawable.index_ic_head_holo_dark)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).postProcessor(processor)
                .build();
        options.shouldPostProcess();

        // ImageLoader must hold a configuration before displayImage is called, so it is
        // initialized here ahead of it.
        ImageLoader.getInstance().init(
                ImageLoaderConfiguration.createDefault(this));
        // Only a null figureurl skips the loader and sets the placeholder as background instead.
        if (url != null) {
            ImageLoader.getInstance().displayImage(url, mPortrait, options);
        } else {
            mPortrait.setBackgroundResource(R.drawable.index_ic_head_holo_dark);
        }
    }

    @Override
    protected void onResume() {
        ExternalInterface extInterface = new ExternalInterface(this);
        // Checked on each resume. Without a user the login page opens and this screen finishes, so
        // back does not return to it.
        if (!extInterface.hasUser()) {
            Intent i = new Intent();
            i.putExtra("url", AccountCons.LOGIN_URI);
            i.setClass(IndexPageActivity.this, WebViewActivity.class);
            startActivity(i);
            this.finish();
        } else {
            updateViews();
        }
        super.onResume();
    }

    private void showExitAccoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(IndexPageActivity.this);
        builder.setTitle(R.string.exit_account);
        builder.setCancelable(true);
        builder.setMessage(R.string.exit_accout_hint);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               
                AccountMgr accountMgr = AccountMgr.getUniqueInstance(IndexPageActivity.this);
                // 删除账号为异步过程，完成后在回调中关闭页面
                accountMgr.exitAccount(IndexPageActivity.this, new AccountManagerCallback<Boolean>(){

                    @Override
                    public void run(AccountManagerFuture<Boolean> future) {
                        try {
                            // finish runs only when getResult returns normally. A cancelled, IO or
                            // authenticator failure is just logged and the screen stays open.
                            future.getResult().booleanValue();
                            // 退出后，关闭
                            IndexPageActivity.this.finish();
                        } catch (OperationCanceledException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (AuthenticatorException e) {
                            e.printStackTrace();
                        }
                    }
                });
                
                // The dialog closes immediately, before the removal callback fires.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        builder.create().show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and handed to exit(), so a single press never closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
            
        }
           
        return super.onKeyDown(keyCode, event);
    }
    
    /** 是否退出 */  
    private static boolean isExit = false;  
    /**
     * Static, so the flag and its reset are shared by all instances; the delayed message posted by
     * exit() clears isExit.
     */
    private static Handler mHandler = new Handler() {  
  
        @Override
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            isExit = false;  

        }  
    };  
    /** 双击退出 */  
    private void exit() {  
        // Example: a first back press at 0 ms sets the flag, shows the hint and posts a reset at
        // 2000 ms. A second press at 1500 ms finishes the activity, while one at 2500 ms finds the
        // flag cleared and only shows the hint again.
        if (!isExit) {  
            isExit = true;  
            Toast.makeText(getApplicationContext(), R.string.buttonAgain, Toast.LENGTH_SHORT).show();  
            mHandler.sendEmptyMessageDelayed(0, 2000);  
        } else {  
          finish();  
        }  
    }  
    
}
