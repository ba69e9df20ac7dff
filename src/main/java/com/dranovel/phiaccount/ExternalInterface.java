/*
 * Reads the signed-in user from Android's AccountManager and from AccountMgr's cached user info,
 * for callers outside the account screens. hasUser and deleteAccount query AccountManager for
 * accounts of type AccountCons.ACCOUNT_TYPE. Each getter fetches
 * AccountMgr.getUniqueInstance(mContext).getAuthentorUserInfo() and reads one field, either
 * directly or through getAuthInfo(). Any exception along that chain is caught and printed, and the
 * getter then returns its empty-string default. A null returned by the final getter is passed
 * through unchanged.
 */
package com.dranovel.phiaccount;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.dranovel.phiaccount.account.AccountCons;
import com.dranovel.phiaccount.account.AccountMgr;

/**
 * Holds only the context given at construction, so a new instance can be made per call site.
 */
public class ExternalInterface {
	private static final String TAG = ExternalInterface.class.getSimpleName();
	private Context mContext = null;
	public ExternalInterface(Context context){
		mContext = context;
	}
	
	/**
	 * Returns true when at least one account of the app's type is registered and false for a null
	 * or empty result.
	 */
	public boolean hasUser(){
		AccountManager accountManager=AccountManager.get(mContext);
        Account[] accounts=accountManager.getAccountsByType(AccountCons.ACCOUNT_TYPE);
        
		if(accounts == null || accounts.length <= 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Removes only the first account returned, so with two accounts one remains. No callback or
	 * handler is passed, so the caller neither waits for nor learns the removal result. With no
	 * accounts it does nothing.
	 */
	public void deleteAccount(){
		  AccountManager accountManager=AccountManager.get(mContext);
	      Account[] accounts=accountManager.getAccountsByType(AccountCons.ACCOUNT_TYPE);
	        
	      if(accounts == null || accounts.length <= 0)
	    	  return;
	      else
	    	  accountManager.removeAccount(accounts[0], null, null);
	}
	
	/**
	 * @return the account id
	 */
	public String getQuarinorId() {
		// Stays the empty string if AccountMgr, the user info or the field read throws, for
		// example when no user info has been loaded.
		String quarinorId = "";
		try {
			quarinorId = AccountMgr.getUniqueInstance(mContext).getAuthentorUserInfo().getQuarinorId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return quarinorId;
	}
	
	/**
	 * @return the nickname
	 */
	public String getNickName() {
		
		String nickname = "";
		try {
			nickname = AccountMgr.getUniqueInstance(mContext).getAuthentorUserInfo().getNickname();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nickname;
	}

	/**
	 * @return the userPhoneNumb
	 */
	public String getPhoneNumb() {
		String phoneNumb = "";
		try {
			phoneNumb = AccountMgr.getUniqueInstance(mContext).getAuthentorUserInfo().getUserPhoneNumb();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return phoneNumb;
	}

	/**
	 * @return the figureurl
	 */
	public String getPortrait() {
		String portrait = "";
		
		try {
			portrait = AccountMgr.getUniqueInstance(mContext).getAuthentorUserInfo().getFigureurl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return portrait;
	}

	/**
	 * @return the sex
	 */
	public String getSex() {
		String sex = "";
		try {
			sex = AccountMgr.getUniqueInstance(mContext).getAuthentorUserInfo().getSex();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sex;
	}
	
	/**
	 * @return the access_token
	 */
	public String getAccessToken() {
		String accessToken = "";
		try {
			// Goes one level deeper through getAuthInfo(); a null auth object throws, is caught,
			// and leaves the default empty string.
			accessToken = AccountMgr.getUniqueInstance(mContext).getAuthentorUserInfo().getAuthInfo().getAccessToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return accessToken;
	}
	
	/**
	 * @return the expires_in
	 */
	public String getExpireseIn() {
		String expireseIn = "";
		
		try {
			// The value is passed back as the string the auth info stores; no conversion to a
			// number or time is done here.
			expireseIn = AccountMgr.getUniqueInstance(mContext).getAuthentorUserInfo().getAuthInfo().getExpireseIn();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return expireseIn;
	}
	
	/**
	 * @return the openId
	 */
	public String getOpenId() {
		String openId = "";
		try {
			openId = AccountMgr.getUniqueInstance(mContext).getAuthentorUserInfo().getAuthInfo().getOpenId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return openId;
	}
	
	/**
	 * @return the openKey
	 */
	public String getOpenKey() {
		String openKey = "";
		try {
			openKey = AccountMgr.getUniqueInstance(mContext).getAuthentorUserInfo().getAuthInfo().getOpenKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return openKey;
	}
}
