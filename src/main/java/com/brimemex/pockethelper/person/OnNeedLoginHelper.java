/*
 * Runs an action only for a logged-in user: execute asks UserManager, then calls the subclass's
 * onHasLogined when logged in and otherwise starts LoginActivity. When a listener was given to the
 * constructor, it is handed to LoginActivity's static setter after the activity is started, so the
 * caller can react to the login.
 */
package com.brimemex.pockethelper.person;

import android.content.Context;

import com.brimemex.base.user.LoginActivity;
import com.brimemex.base.user.OnLoginListener;
import com.brimemex.base.user.UserManager;

/**
 * 需要登录才能执行某个操作。
 * 子类复写onHasLogined()，已登录时直接回调，未登录时跳转到登录页。
 */
public  abstract  class   OnNeedLoginHelper {
    private Context mContext;
    private OnLoginListener mOnLoginListener;

    public OnNeedLoginHelper(Context mContext, OnLoginListener onLoginListener) {
        this.mContext = mContext;
        this.mOnLoginListener = onLoginListener;

    }

    public OnNeedLoginHelper(Context mContext) {
        this.mContext = mContext;

    }

    public void execute() {
        checkLoginStatu();
    }

    /**
     * 判断是否登录了
     */
    public void checkLoginStatu() {
        UserManager userManager = UserManager.getInstance(mContext);
        boolean isLogined = userManager.isLogined();
        if (isLogined) {
            onHasLogined();
        } else {
            onNeedLogined();
        }
    }

    /**
     * 需要登录的操作
     */
    public void onNeedLogined() {
        startLoginActivity();
    }

    /**
     * 去登录，并设置登录回调
     */
    public void startLoginActivity() {
        mContext.startActivity(LoginActivity.getLaunchIntent(mContext));
        // The one-argument constructor leaves the listener null, so then no callback is
        // registered.
        if (null != mOnLoginListener) {
            LoginActivity.setmOnLoginListener(mOnLoginListener);
        }

    }

    /**
     * 已经登录的操作
     */
    public abstract void onHasLogined();

}
