package com.androidplus.util;

import android.content.Context;

/**
 * Stand-in for com.androidplus.util.LayoutUtil.
 */
public class LayoutUtil {

    /** dip转像素，四舍五入 */
    public static int GetPixelByDIP(Context ctx, int dip) {
        return (int) (dip * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
