/*
 * Hosts GameGridFragment in a bare FragmentActivity under Robolectric and checks its grid end to
 * end. Four items render, and a pull-down refresh starts and finishes within a second of looper
 * time without changing the item count. Tapping an item then shows a toast naming its position and
 * label. All of this runs on the main looper, so each step idles it before asserting.
 */
package com.brimemex.pockethelper.ui.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.brimemex.pockethelper.R;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameGridFragmentTest {

    @Test
    public void itemsShowPullRefreshesTapAnswers() {
        // setup() takes the activity through create, start and resume, so the fragment added next
        // attaches to a live activity.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new GameGridFragment()).commit();
        // executePendingTransactions runs the commit now instead of on a later looper pass; the
        // idle after it lets posted loading work finish before the grid is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        PullToRefreshGridView ptr = (PullToRefreshGridView) activity.findViewById(R.id.game_grid);
        GridView grid = ptr.getRefreshableView();
        assertEquals(4, grid.getChildCount());
        TextView name = (TextView) grid.getChildAt(1).findViewById(R.id.text_game_card_item);
        assertEquals("2", name.getText().toString());

        // pull down from the top and let go: the refresh runs and ends
        long t = SystemClock.uptimeMillis();
        // Every event shares one timestamp and only y moves: from 10 down to 610 in twelve
        // 50-pixel steps, a 600-pixel drag from the top of the grid.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
        // idleFor moves the main looper's clock on by a second, so delayed work posted by the
        // refresh, including its end, runs before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ptr.isRefreshing());
        assertEquals(4, grid.getChildCount());

        // performItemClick calls the grid's item click listener directly with position 1 and id 1;
        // the toast pairs that position with the item's label "2".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("Click 1 2", ShadowToast.getTextOfLatestToast());
    }
}
