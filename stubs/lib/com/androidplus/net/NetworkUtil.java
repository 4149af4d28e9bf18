package com.androidplus.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for com.androidplus.net.NetworkUtil. Keeps the last non-null context it was given.
 */
public class NetworkUtil {
    private static final NetworkUtil INSTANCE = new NetworkUtil();
    private static Context sContext;

    public static NetworkUtil getInstance(Context ctx) {
        if (ctx != null) {
            sContext = ctx.getApplicationContext();
        }
        return INSTANCE;
    }

    // -1：当前网络不可用 0：移动网络 1：WIFI 9：以太网
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_ETHERNET};
        for (int type : types) {
            NetworkInfo info = cm.getNetworkInfo(type);
            if (info != null && info.isConnected()) {
                return type;
            }
        }
        return -1;
    }

    public boolean isNetworkOK() {
        return getNetworkType() != -1;
    }
}
