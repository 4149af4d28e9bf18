package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Stand-in for ShareSDK's FakeActivity: a page object that runs inside {@link ShareSDKUIShell}.
 */
public class FakeActivity {
    static FakeActivity sShowing;
    protected Activity activity;

    /** 启动宿主Activity，由它调用onCreate() */
    public void show(Context context, Intent i) {
        sShowing = this;
        if (i == null) {
            i = new Intent();
        }
        i.setClass(context, ShareSDKUIShell.class);
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    public void onCreate() {
    }

    public void onPause() {
    }

    /** 返回true表示按键已处理 */
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    /** 宿主结束前调用，返回true则不结束 */
    public boolean onFinish() {
        return false;
    }

    public void finish() {
        if (activity != null) {
            activity.finish();
        }
    }

    public Context getContext() {
        return activity;
    }
}
