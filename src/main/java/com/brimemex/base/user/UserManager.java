/*
 * Reads and writes the signed-in user field by field through SharedPreferencesUtil, so getUser
 * builds a new UserInfo on every call instead of caching one. getInstance must come before any
 * other method, because only it sets mPrefs on the shared instance. Each getInstance call replaces
 * mPrefs with the one for the given context.
 */
package com.brimemex.base.user;

import android.content.Context;

import com.androidplus.util.StringUtil;
import com.brimemex.base.storage.SharedPreferencesUtil;
import com.brimemex.base.user.info.UserInfo;

/**
 * 当前登录用户，保存在 SharedPreferencesUtil 的用户字段中
 */
public class UserManager {
	private static final UserManager sInstance = new UserManager();
	private SharedPreferencesUtil mPrefs;

	public static UserManager getInstance(Context context) {
		sInstance.mPrefs = SharedPreferencesUtil.getInstance(context);
		return sInstance;
	}

	/**
	 * 未登录时返回空的用户，不返回null
	 */
	public UserInfo getUser() {
		UserInfo user = new UserInfo();
		user.setUserId(mPrefs.getUserId());
		user.setUserName(mPrefs.getUserName());
		user.setToken(mPrefs.getToken());
		user.setGender(mPrefs.getUserGender());
		user.setIcon(mPrefs.getUserIcon());
		user.setPhone(mPrefs.getUserPhone());
		user.setMail(mPrefs.getUserMail());
		user.setLevel(mPrefs.getUserLevel());
		user.setBattery(mPrefs.getUserBattery());
		user.setCurrent_score(mPrefs.getUserCurrentScore());
		user.setNeed_score(mPrefs.getUserNeedScore());
		user.setUser_group(mPrefs.getUserGroup());
		return user;
	}

	public void setUser(UserInfo user) {
		mPrefs.saveUserId(user.getUserId());
		mPrefs.saveUserName(user.getUserName());
		mPrefs.saveToken(user.getToken());
		mPrefs.saveUserGender(user.getGender());
		mPrefs.saveUserIcon(user.getIcon());
		mPrefs.saveUserPhone(user.getPhone());
		mPrefs.saveUserMail(user.getMail());
		mPrefs.saveUserLevel(user.getLevel());
		mPrefs.saveUserBattery(user.getBattery());
		mPrefs.saveUserCurrentScore(user.getCurrent_score());
		mPrefs.saveUserNeedScore(user.getNeed_score());
		mPrefs.saveUserGroup(user.getUser_group());
	}

	/**
	 * Being logged in requires both a non-empty user id and a non-empty token; a stored id alone
	 * is not enough.
	 */
	public boolean isLogined() {
		return !StringUtil.isNullOrEmpty(mPrefs.getUserId()) && !StringUtil.isNullOrEmpty(mPrefs.getToken());
	}

	/**
	 * 只清除用户字段（null 即删除该键），其他设置保留
	 */
	public void clearLogin() {
		// A new UserInfo has every field null, so each save call receives null.
		setUser(new UserInfo());
	}
}
