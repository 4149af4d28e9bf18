/*
 * Holds cache and database paths under an app-specific folder on external storage, all derived
 * from the package name. init must run before these paths are read, because every path field
 * except BIGEYE_CACHE_IMAGE and APK_NAME is null until init assigns it.
 */
package com.brimemex.base.util;

import android.content.Context;
import android.os.Environment;

/**
 * Description: 缓存工具类<br>
 */
public class CacheUtils {
    public static String BASE_DB_PATH;
    public static String BASE_CACHE_HTTP;
    public static String VERSION_DIR;
    public static String SD_ROOT_PATH;
    public static String BASE_CACHE_DIR;
    public static final String BIGEYE_CACHE_IMAGE = "image/";

    public static String APK_PATH = BASE_CACHE_DIR + "/apk/";

    public static String APK_NAME = "pockethelper.apk";

    public static void init(Context ctx) {
        SD_ROOT_PATH = Environment.getExternalStorageDirectory().toString() + "/" + ctx.getPackageName();
        BASE_DB_PATH = SD_ROOT_PATH + "/db/";
        BASE_CACHE_DIR = SD_ROOT_PATH + "/cache";
        BASE_CACHE_HTTP = BASE_CACHE_DIR + "/http/";
        APK_PATH = BASE_CACHE_DIR + "/apk/";
        APK_NAME = "pockethelper.apk";
        // split takes a regex, so the dot is escaped; for example "com.example.app" yields
        // VERSION_DIR "app".
        String[] packageKeys = ctx.getPackageName().split("\\.");
        VERSION_DIR = packageKeys[packageKeys.length - 1];
        LogUtil.e("VERSION_DIR:" + VERSION_DIR);
    }

}
