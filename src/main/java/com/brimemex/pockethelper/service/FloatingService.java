/*
 * Background service that owns the floating ball: onCreate builds a FloatMonitoringForTheApp,
 * gives it a Handler, adds the ball and starts the two-second timer. The timer's messages arrive
 * in handleMessage, which shows or hides the ball or, on a tap, toggles the answer screen.
 * onDestroy clears the application's running flag and removes the ball.
 */
package com.brimemex.pockethelper.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.brimemex.pockethelper.PocketHelperApplication;
import com.brimemex.pockethelper.answer.AnswerListDialog;

public class FloatingService extends Service {
	private volatile int notificationId = 1000;// 通知id

	private NotificationManager mManager;// 消息管理器
	private String title;
	private String gamebody;
	private volatile long begindate;
	private boolean switchs = true;
	private static int count = 0;
	private static int countNumber = 3;
    private int timeDelay = 5;
    
    public static final int SHOW_FLOAT = 100;
    public static final int HIDE_FLOAT = 101;
    public static final int START_ACTIVITY = 102;
    public static final int STOP_SELF = 103;
	FloatMonitoringForTheApp fview = null;
	Handler mHandler = null;
	 @Override
	    public IBinder onBind(Intent intent) {
	        return null;
	    }
		 
	@Override
	public void onCreate() {
		if(fview==null){
			fview=new FloatMonitoringForTheApp(this);
		}
		//处理消息
		 mHandler=new Handler(){

				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
					case SHOW_FLOAT:
					if(fview!=null){
						// SHOW_FLOAT only means the time window is open; the ball appears only if
						// isTopActivity finds a listed game or the answer screen in front.
						if(FloatMonitoringForTheApp.isTopActivity(getBaseContext())){
							fview.ToShowFloatBall();
						}else{ 
							fview.ToHideFloatBall();
						}
					}
						break;
					case HIDE_FLOAT:
						if(fview!=null){
							fview.ToHideFloatBall();
						}
						break;
					case START_ACTIVITY:
						
						// 这里是点击后的响应事件。
						Activity floatActivity = PocketHelperApplication.getFloatActivity();
						if (floatActivity != null) {
							floatActivity.finish();
						}else{
							Intent intent =new  Intent(FloatingService.this.getBaseContext(), AnswerListDialog.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getApplicationContext().startActivity(intent);
						}
							break;
					case STOP_SELF:	
						if(fview!=null){
							// STOP_SELF is handled like HIDE_FLOAT: the ball hides, but the
							// service and its timer keep running.
							fview.ToHideFloatBall();
						}
						break;
					default:
						break;
					}
				}
		 };
		 // CreateView sets up the window first, and SetHandle comes before StartMontail because
		 // the first timer run, 1 ms later, sends through mHandler.
		 fview.CreateView();
		 fview.SetHandle(mHandler);
		 fview.StartMontail();
	}
	
	 @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        // START_STICKY asks the system to recreate the service after it is killed, which runs
	        // onCreate again.
	        return START_STICKY;
	    }
	    
		@Override
	public void onDestroy() {
		super.onDestroy();
		PocketHelperApplication.setIsFloatServiceRunning(false);
		fview.Remove();
		Log.e("gq", "service_ondestroy");
	}
}
