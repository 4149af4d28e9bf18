package com.androidplus.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Stand-in for com.androidplus.ui.ToastManager: one Toast at a time, shown on the main thread.
 */
public class ToastManager {
    private static final ToastManager INSTANCE = new ToastManager();
    private static Context sContext;
    private Toast mToast;

    public static ToastManager getInstance(Context ctx) {
        if (ctx != null) {
            sContext = ctx.getApplicationContext();
        }
        return INSTANCE;
    }

    /** longTime为true时长时间显示 */
    public void makeToast(String text, boolean longTime) {
        makeToast(text, longTime, false);
    }

    /** 第三个参数不起作用 */
    public void makeToast(final String text, final boolean longTime, boolean unused) {
        Runnable show = new Runnable() {
            public void run() {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(sContext, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                mToast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
