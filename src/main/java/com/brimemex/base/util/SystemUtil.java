/*
 * Reads this app's own versionCode from the package manager; a failed lookup yields 0, which
 * callers can treat as unknown.
 */
package com.brimemex.base.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {

    /** 本应用的versionCode，取不到时为0 */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
