/*
 * Gathers static helpers for the account screens. They keep a list of open activities that can be
 * finished together, send profile update requests through one shared PortraitAyncTask with the
 * stored openId attached, and parse server JSON into an AccountHttpEntity holding status, desc and
 * a User with its AuthInfo. updateAccountInfo depends on an account stored earlier by AccountMgr,
 * since it reads the openId from that account's "account_data" JSON.
 */
package com.dranovel.phiaccount.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dranovel.phiaccount.tools.IHttpCallBack;
import com.dranovel.phiaccount.tools.PortraitAyncTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {
    /**
     * Shared across calls so that at most one update request runs at a time; it is replaced only
     * once the previous task reports FINISHED.
     */
    public static PortraitAyncTask accountAyncTask;
    private static final String TAG = AccountUtils.class.getSimpleName();
    /**
     * Holds strong references to every pushed activity until one of the clear methods runs;
     * pushToStack does not check for duplicates.
     */
    private static List<Activity> stacks = new ArrayList<Activity>();
    
    public static void pushToStack(Activity activity) {
        stacks.add(activity);
    }
    
    /**
     * Forgets the activities without finishing them.
     */
    public static void clearOnlyStacks() {
        stacks.clear();
    }
    
    /**
     * Finishes each listed activity, skipping null entries, then empties the list.
     * IndexPageActivity calls this before pushing itself, so earlier login screens close.
     */
    public static void clearStacks() {
        for (int i = 0; i < stacks.size(); i++) {
            Activity ac = stacks.get(i);
            if (ac != null) {
                ac.finish();
            }
        }
        stacks.clear();
    }
    
    /**
     * Returns true only when an account exists and a new task was started. It returns false with
     * no request when no account is stored, and false with a wait toast when the previous task is
     * still pending or running.
     */
    public static boolean updateAccountInfo(final Context context, String httpurl, NameValuePair info, IHttpCallBack callBack) {
        boolean result = false;
        AccountManager am = AccountManager.get(context);
        Account[] accounts = am
                .getAccountsByType(AccountCons.ACCOUNT_TYPE);

        if (accounts != null && accounts.length > 0) {
            // 加载账号验证
            String account_data = am.getUserData(accounts[0],
                    "account_data");
            Gson gson = new Gson();
            User user = gson
                    .fromJson(account_data, User.class);
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            // The openId parameter always comes first; the optional extra pair follows it.
            paramList.add(new BasicNameValuePair(AccountCons.PARAM_OPENID,
                    user.getAuthInfo().getOpenId()));
            if (info != null) {
                paramList.add(info);
            }
            
            if (accountAyncTask != null) {
                Log.i(TAG, "AyncTask status: " + accountAyncTask.getStatus());
            }
            if (accountAyncTask != null
                    && accountAyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                Toast.makeText(context, "请稍候再试", Toast.LENGTH_SHORT).show();
            } else {
                accountAyncTask = new PortraitAyncTask(httpurl, paramList, callBack);
                // Runs on the thread-pool executor so the request does not wait behind other
                // AsyncTasks queued on the default serial executor.
                accountAyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                result = true ;
            }
        }
        return result;
    }
    
    public static boolean editAccountHeadportrait(final Context context, String bitstring, IHttpCallBack callBack) {
        // The bitstring value travels as the headPortrait parameter to the upload endpoint,
        // alongside the openId added by updateAccountInfo.
        NameValuePair info = new BasicNameValuePair(AccountCons.PARAM_HEADPORTRATI, bitstring);
        String httpuri = AccountCons.UPLOAD_HEADPORTRAIT_URI;
        return updateAccountInfo(context, httpuri, info, callBack);
    }
    
    /**
     * Fields absent from the JSON stay unset. On a JSONException the entity is returned with
     * whatever was set before the failure. For example, a response with status and desc but no
     * "data" object keeps both and has no User, because setUser runs only at the end.
     */
    public static AccountHttpEntity parseHttpData(String result) {
        AccountHttpEntity aht = new AccountHttpEntity();
        User user = new User();
        AuthInfo token = new AuthInfo();
        try {
            JSONObject parentObject = new JSONObject(result);
            if (parentObject.has(AccountCons.HTTP_RESULT_CODE_IDENTIFICATION)) {
                String status = parentObject
                        .getString(AccountCons.HTTP_RESULT_CODE_IDENTIFICATION);
                aht.setStatus(status);
            }
            if (parentObject.has("desc")) {
                String desc = parentObject.getString("desc");
                aht.setDesc(desc);
            }
            
            JSONObject jsonObject = parentObject.getJSONObject("data");
            if (jsonObject.has(AccountCons.PARAM_TOKEN)) {
                token.setAccessToken(jsonObject.getString(AccountCons.PARAM_TOKEN));
            }
            if (jsonObject.has(AccountCons.PARAM_EXPIRESEIN)) {
                token.setExpireseIn(jsonObject
                        .getString(AccountCons.PARAM_EXPIRESEIN));
            }
            if (jsonObject.has(AccountCons.PARAM_OPENID)) {
                token.setOpenId(jsonObject.getString(AccountCons.PARAM_OPENID));
            }
            if (jsonObject.has("openKey")) {
                token.setOpenKey(jsonObject.getString("openKey"));
            }
            // The AuthInfo is attached even when none of its four keys were present.
            user.setAuthInfo(token);
            if (jsonObject.has("quarinorId")) {
                user.setQuarinorId(jsonObject.getString("quarinorId"));
            }
            if (jsonObject.has("nickname")) {
                user.setNickname(jsonObject.getString("nickname"));
            }
            if (jsonObject.has("sex")) {
                user.setSex(jsonObject.getString("sex"));
            }
            if (jsonObject.has("birthday")) {
                user.setBirthday(jsonObject.getString("birthday"));
            }
            if (jsonObject.has("figureurl")) {
                if (jsonObject.getString("figureurl").startsWith("http://")
                        || jsonObject.getString("figureurl").startsWith("https://")) {
                    user.setFigureurl(jsonObject.getString("figureurl"));
                } else {
                    // 相对路径需补全头像服务器地址
                    user.setFigureurl("http://203.0.113.13:8080/marketFile/"
                            + jsonObject.getString("figureurl"));
                }

            }
            if (jsonObject.has("userPhoneNumb")) {
                user.setUserPhoneNumb(jsonObject.getString("userPhoneNumb"));
            }
            if (jsonObject.has("userEmail")) {
                user.setUserEmail(jsonObject.getString("userEmail"));
            }
            if (jsonObject.has("openqq")) {
                user.setOpenqq(jsonObject.getString("openqq"));
            }
            if (jsonObject.has("openqqinfo")) {
                user.setOpenqqinfo(jsonObject.getString("openqqinfo"));
            }
            if (jsonObject.has("openweixin")) {
                user.setOpenweixin(jsonObject.getString("openweixin"));
            }
            if (jsonObject.has("openweixininfo")) {
                user.setOpenweixininfo(jsonObject.getString("openweixininfo"));
            }
            aht.setUser(user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return aht;
    }
}
