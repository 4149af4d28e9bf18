/*
 * Holds process-wide state: ImageLoader is initialised once at start, the two window layout params
 * live as long as the application, and static fields track the open float panel.
 */
package com.brimemex.pockethelper;

import android.app.Activity;
import android.app.Application;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载，保存悬浮窗共用的参数与状态。
 */
public class PocketHelperApplication extends Application {

    /**
     * Set by AnswerListDialog in its onCreate and cleared in its onDestroy.
     */
    private static Activity sFloatActivity;

    private static boolean sIsFloatServiceRunning;

    /** 悬浮球与悬浮搜索栏各共用一份布局参数，拖动时改的是同一个对象 */
    private final WindowManager.LayoutParams mImageParams = new WindowManager.LayoutParams();

    private final WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();

    @Override
    public void onCreate() {
        super.onCreate();
        // Because init happens here, the isInited check in ImageLoaderUtil skips its own init.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public WindowManager.LayoutParams getImageParams() {
        // Returns the same object on every call, so a change made by one caller is seen by all.
        return mImageParams;
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    /** 当前打开的悬浮问答面板，没有时为null */
    public static Activity getFloatActivity() {
        return sFloatActivity;
    }

    public static void setFloatActivity(Activity activity) {
        sFloatActivity = activity;
    }

    public static void setIsFloatServiceRunning(boolean isRunning) {
        sIsFloatServiceRunning = isRunning;
    }

    /** 主界面销毁时释放全局引用；悬浮服务继续运行 */
    public static void appRelease() {
        sFloatActivity = null;
    }
}
