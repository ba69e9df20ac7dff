/*
 * Wraps Android AccountManager around a single logged-in account. The account name is the user's
 * quarinorId, the password is the access token, and the whole User object is kept as Gson JSON
 * under the user-data key "account_data". parseLoginInfo takes a raw login response, parses it
 * through AccountUtils.parseHttpData and, on the success status, stores it through finishLogin.
 * The read, update and removal methods then work on the first account of ACCOUNT_TYPE.
 */
package com.dranovel.phiaccount.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

public class AccountMgr {

    private Context mContext;
    private AccountManager mAccountManager;
    public String mLoginInfo;
    private static AccountMgr uniqueInstance;
    private static final String TAG = AccountMgr.class.getSimpleName();
    private AccountMgr(Context context) {
        mContext = context;
        mAccountManager = AccountManager.get(mContext);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context given by
     * the first caller is kept for the life of the process, and later context arguments are
     * ignored.
     */
    public static synchronized AccountMgr getUniqueInstance(Context context) {
        if (uniqueInstance == null) {
            uniqueInstance = new AccountMgr(context);
        }      
        return uniqueInstance;
    }

    /**
     * 执行下次登录验证操作
     * 
     * @return false 表示没有缓存账号，true 表示有缓存的账号
     */
    public boolean AuthentorAccount() {
        boolean result = false;
        AccountManager am = AccountManager.get(mContext);
        Account[] accounts = am
                .getAccountsByType(AccountCons.ACCOUNT_TYPE);

        if (accounts != null && accounts.length > 0) {
            // 加载账号验证
            String account_data = am.getUserData(accounts[0],
                    "account_data");
            Gson gson = new Gson();
            User info = gson
                    .fromJson(account_data, User.class);
            // True only when the stored JSON decodes to a User whose access token is non-null; the
            // expiresIn value is not consulted.
            if (info.getAuthInfo().getAccessToken() != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns null when no account of ACCOUNT_TYPE exists, otherwise whatever Gson decodes from
     * the first account's "account_data" string.
     */
    public User getAuthentorUserInfo() {
        User info = null;

        AccountManager am = AccountManager.get(mContext);
        Account[] accounts = am
                .getAccountsByType(AccountCons.ACCOUNT_TYPE);

        if (accounts != null && accounts.length > 0) {
            // 加载账号验证
            String account_data = am.getUserData(accounts[0],
                    "account_data");
            Gson gson = new Gson();
            info = gson.fromJson(account_data, User.class);
        }
        return info;
    }
    
    /**
     * 更新账号信息，是在当前登录用户的情况
     * @param info
     */
    public void updateUser(User info) {
        AccountManager am = AccountManager.get(mContext);
        Account[] accounts = am.getAccountsByType(AccountCons.ACCOUNT_TYPE);
        // 数据非法或与当前用户的信息相悖，则不更新信息
        if (info == null || info.getQuarinorId() == null
                || !info.getQuarinorId().equals(accounts[0].name)) {
            throw new RuntimeException("illegal parameter");
        }
        Account account = new Account(info.getQuarinorId(),
                AccountCons.ACCOUNT_TYPE);
        // For an account that already exists, addAccountExplicitly adds nothing and returns false,
        // so the JSON written by setUserData below is what refreshes the stored user.
        am.addAccountExplicitly(account, info.getAuthInfo().getAccessToken(),
                null);
        Gson gson = new Gson();
        String infoStr = gson.toJson(info);
        Log.i(TAG, "k-123 updateUser");
        am.setUserData(account, "account_data", infoStr);
    }

    public void exitAccount(Context context) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(AccountCons.ACCOUNT_TYPE);
        if (accounts != null && accounts.length > 0) {
            // Removal is asynchronous and no callback is given, so the account can still be listed
            // right after this returns; use the overload below when the caller must wait.
            am.removeAccount(accounts[0], null, null);
        }
    }
    
    public void exitAccount(Context context, AccountManagerCallback<Boolean> callback) {
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am.getAccountsByType(AccountCons.ACCOUNT_TYPE);
        if (accounts != null && accounts.length > 0) {
            am.removeAccount(accounts[0], callback, null);
        }
        
    }
    
    /**
     * A null or empty response is treated as a network failure. Toasts are shown here, so this
     * must be called on a thread with a Looper, such as the UI thread.
     */
    public void parseLoginInfo(String result) {
        boolean loginSuccess = result != null && result.length() > 0;
        Log.i(TAG, "k-123 success =" + loginSuccess);
        // 获取用户信息并加入到本地
        if (loginSuccess) {
            AccountHttpEntity info = AccountUtils.parseHttpData(result);
            // Status "000" shows the server's desc text, "001" stores the parsed user, and any
            // other value gets the generic failure toast.
            if (info.getStatus().equals(AccountCons.HTTP_RESULT_CODE_FAIL)) {
                Toast.makeText(mContext, info.getDesc(), Toast.LENGTH_SHORT).show();
            }
            else if(info.getStatus().equals(AccountCons.HTTP_RESULT_CODE_SUCCESSS)) {
                User user = info.getUser();
                Log.i(TAG, "k-123 user info : " + user.toString());
                finishLogin(user);
            }
            else {
                Toast.makeText(mContext, "登录失败，请检查网络情况", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "登录失败，请检查网络情况", Toast.LENGTH_SHORT).show();
        }
    }
    
    public void finishLogin(User user) {
        // 登录成功后缓存账号数据
        Account account = new Account(user.getQuarinorId(),
                AccountCons.ACCOUNT_TYPE);
        mAccountManager.addAccountExplicitly(account, user.getAuthInfo().getAccessToken(), null);
        // 传递json对象
        Gson gson = new Gson();
        String infoStr = gson.toJson(user);
        mAccountManager.setUserData(account, "account_data", infoStr);
    }
}
