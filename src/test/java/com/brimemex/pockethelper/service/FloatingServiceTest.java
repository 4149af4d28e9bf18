/*
 * Tests the floating ball service: when the ball is shown, and how taps and drags on it behave.
 * Visibility depends on the local time of day, on the app in the foreground and on the ball
 * switch. setLocalTime moves the default time zone, front fakes the foreground task and process,
 * and setUp and tearDown turn the switch back on. Each visibility check starts a fresh service,
 * runs one timer check and destroys the service again. The ball is found among the window
 * manager's views as a MyFloatImageView.
 */
package com.brimemex.pockethelper.service;

import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.brimemex.base.storage.SharedPreferencesUtil;
import com.brimemex.pockethelper.PocketHelperApplication;
import com.brimemex.pockethelper.answer.AnswerListDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FloatingServiceTest {
    private static final String GAME = FloatServiceConstant.GUANFANG;
    /**
     * Saved before any test changes it; tearDown restores it, because TimeZone.setDefault affects
     * the whole JVM and would leak into later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtil.getInstance(app).setBallSwitch(true);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        SharedPreferencesUtil.getInstance(app).setBallSwitch(true);
    }

    /** 换默认时区，使此刻的本地时间为hour:minute（服务读的是本地时间） */
    private static void setLocalTime(int hour, int minute) {
        long day = 24 * 3600 * 1000L;
        // Finds how far the target time of day is ahead of the current UTC time of day, wrapped
        // into one day; for example, at 02:00 UTC a target of 19:58 gives 17h58m.
        long offset = ((hour * 60 + minute) * 60000L - System.currentTimeMillis() % day + day) % day;
        // Offsets over half a day become negative to stay within ±12 h, so 17h58m turns into
        // −6h02m, which still reads 19:58 locally.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test"));
    }

    /** 前台的应用与其顶层Activity */
    private void front(String pkg, String activity) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, activity);
        // The running task and the running process are both set to the same package, so either one
        // that the service reads names that package.
        shadowOf(am).setTasks(Collections.singletonList(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] {pkg});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        process.processState = 2;
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    /** 启动服务并做一次计时器的检查（计时器每2秒调用同一方法） */
    private static ServiceController<FloatingService> startAndTick() {
        ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class).create();
        service.get().fview.startBallService(service.get().mHandler);
        // Idling runs what the check posted to the main looper, so the ball's visibility is
        // settled when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private View ball() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof MyFloatImageView) {
                return v;
            }
        }
        throw new AssertionError("no ball");
    }

    private boolean ballShown() {
        ServiceController<FloatingService> service = startAndTick();
        boolean shown = ball().getVisibility() == View.VISIBLE;
        // Destroyed at once, so the next check starts from a new service and a new window.
        service.destroy();
        return shown;
    }

    @Test
    public void ballShowsOnlyWithSwitchOnInEveningOverGameOrPanel() throws Exception {
        setLocalTime(19, 58);
        front(GAME, GAME + ".MainActivity");
        assertTrue(ballShown());
        front(app.getPackageName(), AnswerListDialog.class.getName());
        // At 19:58 the ball shows over the game and over the app's own answer panel, but not over
        // another app.
        assertTrue(ballShown());
        front("com.example.other", "com.example.other.MainActivity");
        assertFalse(ballShown());

        front(GAME, GAME + ".MainActivity");
        setLocalTime(19, 57);
        // One minute earlier the ball is hidden, so the shown period begins between 19:57 and
        // 19:58.
        assertFalse(ballShown());
        setLocalTime(23, 59);
        SharedPreferencesUtil.getInstance(app).setBallSwitch(false);
        // At 23:59 only the switch-off case is checked.
        assertFalse(ballShown());
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tapTogglesPanelAndDragMovesBall() throws Exception {
        setLocalTime(21, 0);
        front(GAME, GAME + ".MainActivity");
        ServiceController<FloatingService> service = startAndTick();
        View ball = ball();
        assertEquals(View.VISIBLE, ball.getVisibility());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        // A down and an up at the same point count as a tap. The panel is opened with
        // FLAG_ACTIVITY_NEW_TASK, which Android requires when a service context starts an
        // activity.
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        looper.idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AnswerListDialog.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The panel is built from the started intent, and once it is set up the application
        // reports it as the float activity.
        AnswerListDialog panel = Robolectric.buildActivity(AnswerListDialog.class, intent).setup().get();
        assertEquals(panel, PocketHelperApplication.getFloatActivity());
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        looper.idle();
        // A second tap while the panel is open finishes the panel and starts nothing new.
        assertTrue(panel.isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // 拖动：球随手指移动，松手后滑回左边
        WindowManager.LayoutParams params = ((PocketHelperApplication) app).getImageParams();
        touch(ball, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 200, 300);
        // params.x follows the finger minus the point where it was pressed: 200 − 10 = 190.
        assertEquals(190, params.x);
        int y = params.y;
        // y is only checked to have moved down; its exact value is kept for the check after
        // release.
        assertTrue(y > 200);
        touch(ball, MotionEvent.ACTION_UP, 200, 300);
        long end = System.currentTimeMillis() + 5000;
        // The slide back runs in real time, so the loop sleeps and idles the looper until x
        // reaches 0 or 5 s have passed.
        while (params.x != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            looper.idle();
        }
        assertEquals(0, params.x);
        // Release moves only x; y stays where the drag left it, and the release is not taken for a
        // tap.
        assertEquals(y, params.y);
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // 拖出左边一部分再松手，球也回到左边
        touch(ball, MotionEvent.ACTION_DOWN, 30, 10);
        // Released 20 px left of the press point, which would put x below 0; the ball must still
        // return to 0.
        touch(ball, MotionEvent.ACTION_UP, 10, 10);
        until(() -> params.x == 0);
        service.destroy();
    }
}
