package cn.sharesdk.framework.utils;

import android.content.Context;

/**
 * Stand-in for ShareSDK's resource lookup: the app's drawable or string of the lower-cased name, 0 when absent.
 */
public class R {

    public static int getBitmapRes(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name.toLowerCase(), "drawable", ctx.getPackageName());
    }

    public static int getStringRes(Context ctx, String name) {
        return ctx.getResources().getIdentifier(name.toLowerCase(), "string", ctx.getPackageName());
    }
}
