/*
 * Helpers that turn test steps into touch events and main-looper time, and read text back from the
 * window manager. drag and tapFilter dispatch MotionEvents, so the views' own gesture handling
 * runs. tapItem calls performItemClick directly. popupText relies on the detail pop-up being the
 * most recently added window. online fakes connectivity through the ConnectivityManager shadow.
 */
package com.brimemex.pockethelper.zone;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** The gestures the tests make, and what they read of the screens. */
final class ZoneTestUtil {
    /** A finger drag over v, down (dy > 0) or up. */
    static void drag(View v, float dy) {
        // All events share down time t, and their event times step forward from it.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // small steps: the pull passes "pull to refresh" before "release to refresh"
        for (int i = 1; i <= 50; i++) {
            // Step i of 50 moves the finger dy*i/50 from the start, 10 ms apart. For example, dy
            // 600 gives 12 pixels per step, and step 25 is at y+300.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 50, 0));
        }
        // The finger lifts 520 ms after the down, at the full distance y+dy.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 520, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Taps option pos of the filter group row that the list shows, where the option is laid out on screen. */
    static void tapFilter(ListView filters, int row, int pos) {
        // Adapter positions are turned into child indexes, because getChildAt counts only the
        // views on screen.
        GridView grid = (GridView) filters.getChildAt(row - filters.getFirstVisiblePosition())
                .findViewById(com.brimemex.pockethelper.R.id.list_filter_grid);
        View option = grid.getChildAt(pos - grid.getFirstVisiblePosition());
        // the options stand side by side in one row, and this one shows its whole width
        Rect seen = new Rect();
        // Fails the test rather than tapping an option that is wrapped to another row or partly
        // off screen, where its centre might hit another view.
        assertTrue(option.getTop() == grid.getChildAt(0).getTop() && option.getGlobalVisibleRect(seen) && seen.width() == option.getWidth());
        int[] at = new int[2];
        option.getLocationInWindow(at);
        // The touch goes to the centre in window coordinates through the root view. The list and
        // grid then route it the way they route a real finger.
        float x = at[0] + option.getWidth() / 2f, y = at[1] + option.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        option.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        option.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // the list performs the click once the pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    static void tapItem(AdapterView<?> v, int pos) {
        v.performItemClick(null, pos, pos);
    }

    /** The text of view id in the latest window that a screen added (the detail pop-up). */
    static String popupText(android.app.Activity a, int id) {
        ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = wm.getViews();
        // No checks: this throws if no window was added or if the last one has no TextView with
        // this id.
        return ((TextView) views.get(views.size() - 1).findViewById(id)).getText().toString();
    }

    /**
     * Mobile is always off and wifi follows on, so connectivity checks see a connection only when
     * on is true.
     */
    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
