package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics MobclickAgent: every call is accepted and nothing is sent.
 */
public class MobclickAgent {

    /**
     * Umeng's SDK counts this event; this empty body drops it.
     */
    public static void onEvent(Context ctx, String eventId) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context ctx) {
    }

    public static void onPause(Context ctx) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void updateOnlineConfig(Context ctx) {
    }
}
