/*
 * Runs in the background and, every two seconds, checks whether FloatingService appears among the
 * running services, starting it again if it does not. A Timer thread only posts an empty message;
 * the Handler then does the check and calls startService on the thread that created it.
 * onStartCommand posts the same message for an immediate check and returns START_STICKY. onDestroy
 * cancels the Timer, which stops further ticks.
 */
package com.brimemex.pockethelper.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class GuardService extends Service {
	Timer mTimerForMonitor;
	private Handler mHandler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mTimerForMonitor = new Timer();
		// Created in onCreate, so the Handler is bound to the main thread's looper and the check
		// runs there, not on the Timer thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// restart the floating service if it is no longer running
				if (!ServiceisWorked()) {
					Intent intent = new Intent(GuardService.this, FloatingService.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startService(intent);
				}

			}

		};
		// First tick after 1 ms, then one every 2000 ms.
		mTimerForMonitor.schedule(new TimerTask() {
			@Override
			public void run() {
				Log.e("gq", "GuardService running...");
				mHandler.sendEmptyMessage(0);
			}
		}, 1, 2 * 1000);

	}

	/**
	 * Matches the exact class name string against at most 60 running services returned by the
	 * ActivityManager, and returns true if any entry matches.
	 */
	public boolean ServiceisWorked() {
		boolean isWork = false;
		ActivityManager myManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<RunningServiceInfo> runningService = (ArrayList<RunningServiceInfo>) myManager
				.getRunningServices(60);

		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName()
					.equals("com.brimemex.pockethelper.service.FloatingService")) {
				isWork = true;
			}
		}
		return isWork;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		mHandler.sendEmptyMessage(0);
		// START_STICKY asks the system to recreate this service after it is killed, which keeps
		// the monitor alive.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTimerForMonitor != null) {
			mTimerForMonitor.cancel();
		}
	}

}
