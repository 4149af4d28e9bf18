/*
 * Keeps one process-wide list of live activities so callers can close a whole group at once.
 * BaseActivity adds itself in onCreate and removes itself in onDestroy. The finish methods only
 * ask each activity to close and leave the removal to that onDestroy.
 */
package com.brimemex.base.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的BaseActivity，用于批量关闭。
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final List<Activity> mActivities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 关闭所有属于type（类或接口）的Activity
     */
    public void finishSubActivity(Class<?> type) {
        // Loops over a snapshot, so removals made while finishing cannot disturb the iteration.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            if (type.isInstance(activity)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
    }
}
