/*
 * Screen helper that returns the default display's width in pixels, read through the Activity's
 * window manager.
 */
package com.brimemex.pockethelper.article;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 设备相关工具
 */
public class DeviceUtil {

	public static int getScreenWidthInPixel(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
