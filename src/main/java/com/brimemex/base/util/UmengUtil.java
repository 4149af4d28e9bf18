/*
 * Wraps Umeng MobclickAgent calls for lifecycle callbacks. The Activity pair records both page and
 * session time, the FragmentActivity pair records only session time, and the Fragment pair records
 * only page start and end. Each resume helper has a matching pause helper that should receive the
 * same name.
 */
package com.brimemex.base.util;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

public class UmengUtil {
	
	public static final void onResumeActivity(Activity act,String activityName) {
		MobclickAgent.onPageStart(activityName); //统计页面
		MobclickAgent.onResume(act);          //统计时长
	}
	
	public static final void onPauseActivity(Activity act,String activityName) {
		MobclickAgent.onPageEnd(activityName);
		MobclickAgent.onPause(act);
	}
	
	public static final void onResumeFragmentActivity(Activity act) {
		MobclickAgent.onResume(act);          //统计时长
	}
	
	public static final void onPauseFragmentActivity(Activity act) {
		MobclickAgent.onPause(act);
	}
	/**
	 * fragment Resume
	 */
	public static final void onResumeFragment(String fragmentName) {
		MobclickAgent.onPageStart(fragmentName); //统计页面
	}
	
	public static final void onPauseFragment(String fragmentName) {
		MobclickAgent.onPageEnd(fragmentName);
	}
}
