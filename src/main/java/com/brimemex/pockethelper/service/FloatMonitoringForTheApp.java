/*
 * Manages a floating ball overlay drawn over other apps and decides every two seconds whether it
 * should be visible. CreateView adds the hidden ball to the WindowManager, and a tap on it sends
 * START_ACTIVITY to the handler given through SetHandle. StartMontail starts a Timer whose task
 * calls startBallService, which sends STOP_SELF, SHOW_FLOAT or HIDE_FLOAT depending on the ball
 * switch preference and the clock. The static isTopActivity helper reports whether a listed game
 * package is in front, and Remove cancels the timer and takes the ball out of the window.
 */
package com.brimemex.pockethelper.service;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brimemex.base.storage.SharedPreferencesUtil;
import com.brimemex.base.util.DisplayUtil;
import com.brimemex.pockethelper.PocketHelperApplication;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatMonitoringForTheApp {

	private ImageView mFloatCard;
	private ImageView mFloatBbs;
	private ImageView mFloatCensus;
	private ImageView mFloatStart;
	private ImageView mFloatSetting;
	private ImageView mFloatInstance;
	private ImageView mFloatRecruit;
	EditText search_edit;
	private LinearLayout mFloatContainer;
	private LinearLayout mFloatCore;
	float density = 0.0f;
	private WindowManager wm = null;
	private WindowManager.LayoutParams imageParams = null;
	private WindowManager.LayoutParams layoutParams = null;

	private MyFloatImageView mFloatImg = null;

	private FloatSearchBar floatSearchBar = null;
	Handler mHandler = null;
	Context context = null;
	/**
	 * Created by StartMontail and cancelled in Remove; its task runs on the timer's own thread, so
	 * it only posts messages and leaves view changes to the handler.
	 */
	Timer mTimerForMonitor = null;  
	private InputMethodManager mInputMethodManager;
	private static final int PERIOD=2000;
	
	public FloatMonitoringForTheApp(Context aContext){
		context = aContext;
	}
	public void SetHandle(Handler aHandler){
		mHandler = aHandler;
	}
	public void Show(){
		if(mFloatImg!=null){
			mFloatImg.setVisibility(View.VISIBLE);	
		}
	}
	public void CreateView() {
		wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		PocketHelperApplication app = (PocketHelperApplication) context
				.getApplicationContext();
		imageParams = app.getImageParams();
		layoutParams = app.getLayoutParams();
		getDensity();
		mFloatImg = new MyFloatImageView(context.getApplicationContext());
		mFloatImg.setVisibility(View.GONE);
		
		// TYPE_PHONE draws the ball above other apps, and NOT_FOCUSABLE with NOT_TOUCH_MODAL lets
		// keys and touches outside the 40dp ball reach the app underneath; the ball is pinned to
		// the top-left corner.
		imageParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		imageParams.format = PixelFormat.RGBA_8888;
		imageParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		imageParams.gravity = Gravity.LEFT | Gravity.TOP;
		imageParams.x = 0;
		imageParams.y = 0;
		int imageSize = DisplayUtil.dip2px(context.getApplicationContext(), 40);
		imageParams.width = imageSize;
		imageParams.height = imageSize;
		wm.addView(mFloatImg, imageParams);
		mFloatImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 这里是点击后的响应事件。
				mHandler.sendEmptyMessage(FloatingService.START_ACTIVITY);
				MobclickAgent.onEvent(context,
						"FLOAT_BALL_ONCLICK");
			}

		});

	}

	private void getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		System.out.println("屏幕密度=" + dm.density);

		// For example, a density of 3.0 gives 3.0 / 3 * 2 = 2.0, and 1.5 gives 1.0.
		this.density = dm.density / 3.0f * 2.0f;

	}

	public void StartMontail(){
		//开启子线程监听app状态
		mTimerForMonitor = new Timer();
		// The first run comes after 1 ms and the next ones every PERIOD (2000 ms); each run passes
		// the current mHandler field, so SetHandle must be called before this.
		mTimerForMonitor.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.e("gq", "FloatService running...");
				// 检测当前应用
				startBallService(mHandler);
			}
		}, 1, PERIOD);
	}
	public boolean checkBallSwitch() {
		return SharedPreferencesUtil.getInstance(
				context.getApplicationContext()).getBallSwitch();
	}

	public static boolean isTopActivity(Context aContext) {
		String packageName = "";
		String activityName = "";
		// getRunningTasks(1) asks only for the most recent task, whose top activity supplies both
		// names on older systems.
		List<ActivityManager.RunningTaskInfo> tasksInfo = ((ActivityManager) aContext
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			packageName = tasksInfo.get(0).topActivity.getPackageName();
			activityName = tasksInfo.get(0).topActivity.getClassName();
		}
		// On SDK 21 and later the package comes from getCurrentPkgName instead, while the activity
		// name still comes from the task list.
		if (Build.VERSION.SDK_INT > 20) {// 判断SDK版本是不是5.0以上
			return checkPackgeName(
					FloatMonitoringForTheApp.getCurrentPkgName(aContext), activityName);
		} else {
			return checkPackgeName(packageName, activityName);
		}
	}

	/**
	 * Returns the name of the first foreground process whose processState field, read by
	 * reflection, equals 2, or null when none matches. If the field lookup fails, each getInt
	 * throws and is caught, state stays null, and the result is null.
	 */
	public static String getCurrentPkgName(Context context) {

        Field processStateField = null;

        int START_TASK_TO_FRONT = 2;

        String currentApp = null;

        try {

            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");

        } catch (Exception e) {

            e.printStackTrace();

        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo app : appList) {
            if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                Integer state = null;

                try {

                    state = processStateField.getInt(app);

                } catch (Exception e) {

                    e.printStackTrace();

                }

                if (state != null && state == START_TASK_TO_FRONT) {

                    currentApp = app.processName;

                    break;

                }

            }

        }

        return currentApp;

    }
	public static boolean checkPackgeName(String packageName, String activityName) {
		boolean isSamePkg = false;
		// Empty names give false, which is also where a null from getCurrentPkgName ends up.
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(activityName)) {
			return false;
		}
		// The app's own AnswerListDialog in front also counts, so the ball stays up while that
		// screen is open.
		if (activityName
				.contains("com.brimemex.pockethelper.answer.AnswerListDialog")) {
			return true;
		}
		Log.e("gq_packgename", packageName);
		Log.e("gq_activityname", activityName);
		// Only GUANFANG, YIDONG and OPPO are tested, and each test is contains, so any package
		// that merely includes one of them is accepted.
		if (packageName.contains(FloatServiceConstant.GUANFANG)){
			isSamePkg = true;
		}else if(packageName.contains(FloatServiceConstant.YIDONG)){
			isSamePkg = true;
		}else if(packageName.contains(FloatServiceConstant.OPPO)){
			isSamePkg = true;
		}
		return isSamePkg;
	}

	public void sendMsgToShow(Handler mHandler) {
		mHandler.sendEmptyMessage(FloatingService.SHOW_FLOAT);
	}

	public void sendMsgToHide(Handler mHandler) {
		mHandler.sendEmptyMessage(FloatingService.HIDE_FLOAT);
	}

	public void sendMsgToStopSelf(Handler mHandler) {
		mHandler.sendEmptyMessage(FloatingService.STOP_SELF);
	}

	public void startBallService(Handler mHandler) {
		// When the switch preference is off, STOP_SELF is sent and the time check is skipped.
		if (!checkBallSwitch()) {
			sendMsgToStopSelf(mHandler);
		} else {
			Calendar calendar_now = Calendar.getInstance();
			int cur_hour = calendar_now.get(Calendar.HOUR_OF_DAY);
			int cur_min = calendar_now.get(Calendar.MINUTE);

			// The ball is shown from 19:58 through 23:59 and hidden otherwise; for example 19:57
			// hides, 19:58 shows and 00:00 hides.
			if (cur_hour == 19 && cur_min >= 58) {
				// 19:58-19:59
				sendMsgToShow(mHandler);
			} else if (cur_hour >= 20 && cur_hour < 23) {
				// 20:00-22:59
				sendMsgToShow(mHandler);
			} else if (cur_hour == 23 && cur_min <= 59) {
				// 23:00-23:59
				sendMsgToShow(mHandler);
			} else {
				sendMsgToHide(mHandler);
			}
		}
	}

	public void ToShowFloatBall() {
		if (mFloatImg != null) {
			mFloatImg.setVisibility(View.VISIBLE);
		}
	}

	public void ToHideFloatBall() {
		if (mFloatImg != null) {
			mFloatImg.setVisibility(View.GONE);
		}
	}

	public void Remove(){
		if (mTimerForMonitor != null) {
			mTimerForMonitor.cancel();
		}
		
		// CreateView must have run first, since wm and mFloatImg are set only there; clearing the
		// field afterwards turns the show and hide methods into no-ops.
		wm.removeView(mFloatImg);
		
		mFloatImg = null;
	}
}
