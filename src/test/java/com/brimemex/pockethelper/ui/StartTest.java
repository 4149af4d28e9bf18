/*
 * Tests the app's start and main screen: the splash hand-over, the Home tab filled from the
 * StubServer, the services started, the upgrade dialog, tab switching and the two-press Back exit.
 * startApp is the shared path: it runs the splash, builds MainTabActivity from the intent the
 * splash started and waits until Home's list holds more than headers and footers. The start test
 * also waits for every requested picture to load, prints the visible texts and writes a screenshot
 * with the dialog drawn over a dimmed screen. Native graphics and a fixed screen qualifier make
 * drawing produce real pixels at a known size.
 */
package com.brimemex.pockethelper.ui;

import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.base.forum.ForumListFragment;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.ArticleFragment;
import com.brimemex.pockethelper.home.HomeFragment;
import com.brimemex.pockethelper.person.PersonCenterFragment;
import com.brimemex.pockethelper.service.FloatingService;
import com.brimemex.pockethelper.service.GuardService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start (splash, main screen, Home tab), the tabs and Back. The start also prints the texts
 * on screen and writes target/start.png: mvn -q test -Dtest=StartTest#start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    /**
     * Posted work on the main looper runs only when the tests idle it through this shadow.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The splash, its hand-over after 500 ms, and the main screen once Home shows its zones. */
    private MainTabActivity startApp() throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals("口袋助手", ((TextView) splash.findViewById(R.id.loading_title)).getText().toString());
        assertFalse(splash.isFinishing());
        // Advancing exactly 500 ms fires the delayed hand-over; until then the splash was still
        // running.
        looper.idleFor(Duration.ofMillis(500));
        assertTrue(splash.isFinishing());
        // Built from the intent the splash started, as the system would launch it.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        final ListView home = (ListView) main.findTabById(MainTabActivity.TAB_HOME).getView()
                .findViewById(R.id.home_listview);
        // Headers and footers count toward getCount, so only a count above both means rows arrived
        // from the server.
        until(() -> home.getCount() > home.getHeaderViewsCount() + home.getFooterViewsCount());
        return main;
    }

    @Test
    public void start() throws Exception {
        MainTabActivity main = startApp();
        assertTrue(main.getCurrentFragment() instanceof HomeFragment);
        assertTrue(main.findViewById(R.id.home_btn).isSelected());

        Application app = RuntimeEnvironment.getApplication();
        // Started services are read in the order they were started: the guard first, then the
        // floating service.
        assertEquals(GuardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the upgrade check finds the server's newer version
        until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());

        // what the screen shows, once the pictures are in: the main window, the dialog over it
        View screen = main.getWindow().getDecorView();
        View dialog = upgrade.getWindow().getDecorView();
        ListView home = (ListView) screen.findViewById(R.id.home_listview);
        // Waits until rows are laid out beyond the headers and every requested picture has loaded
        // in both windows, so the printout and the picture show them.
        until(() -> home.getChildCount() > home.getHeaderViewsCount() && picturesIn(screen) && picturesIn(dialog));
        System.out.println("== 口袋助手: the main screen, Home tab ==");
        printTexts(screen);
        System.out.println("== the upgrade check's dialog over it ==");
        printTexts(dialog);
        Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(png);
        screen.draw(canvas);
        // Lays translucent black over the whole screen before the dialog is drawn, as a dialog
        // dims what lies behind it.
        canvas.drawColor(0x99000000);
        // Centers the dialog using integer halves; for a 720 px wide screen and a 600 px wide
        // dialog, drawing starts at x = 60.
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2, (screen.getHeight() - dialog.getHeight()) / 2);
        dialog.draw(canvas);
        FileOutputStream out = new FileOutputStream("target/start.png");
        png.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== picture: target/start.png ==");
    }

    /** Each picture that v's image views were given shows, loaded. */
    private static boolean picturesIn(View v) {
        if (v instanceof ImageView) {
            String key = ImageLoader.getInstance().getLoadingUriForView((ImageView) v);
            Drawable shown = ((ImageView) v).getDrawable();
            // An image view with no loading URI requested no picture and counts as loaded;
            // otherwise its bitmap must be the very one cached for that URI, not a placeholder.
            return key == null || shown instanceof BitmapDrawable
                    && ((BitmapDrawable) shown).getBitmap() == ImageLoader.getInstance().getMemoryCache().get(key);
        }
        // The instanceof test in the loop condition ends the loop at once for views that are
        // neither image views nor groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (!picturesIn(((ViewGroup) v).getChildAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static void printTexts(View v) {
        // A view that is hidden, or has no part on screen, is skipped along with all its children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    @Test
    public void tabsShowTheirScreensLabelOrLayout() throws Exception {
        MainTabActivity main = startApp();
        // The arrays are parallel by index: the view to tap, the button that must be selected, the
        // fragment tag and the fragment class expected. Article and Home are tapped on their
        // layout and checked on their button.
        int[] taps = {R.id.article_layout, R.id.forum_btn, R.id.welfare_btn, R.id.more_btn, R.id.home_layout};
        int[] labels = {R.id.article_btn, R.id.forum_btn, R.id.welfare_btn, R.id.more_btn, R.id.home_btn};
        String[] tags = {MainTabActivity.F_ARTICLE, MainTabActivity.F_FORUM, MainTabActivity.F_WELFARE,
                MainTabActivity.F_MORE, MainTabActivity.F_HOME};
        Class<?>[] screens = {ArticleFragment.class, ForumListFragment.class, HomeFragment.class,
                PersonCenterFragment.class, HomeFragment.class};
        int select = main.getResources().getColor(R.color.main_tab_text_select_color);
        for (int i = 0; i < taps.length; i++) {
            main.findViewById(taps[i]).performClick();
            looper.idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
            assertTrue(screens[i].isInstance(shown));
            assertSame(shown, main.getCurrentFragment());
            assertTrue(shown.isVisible());
            Button label = (Button) main.findViewById(labels[i]);
            assertTrue(label.isSelected());
            // The welfare button's text color is not checked.
            if (labels[i] != R.id.welfare_btn) {
                assertEquals(select, label.getCurrentTextColor());
            }
            for (String other : tags) {
                Fragment f = main.getSupportFragmentManager().findFragmentByTag(other);
                // Every other tab's fragment is either not yet added or hidden, so only the
                // current tab's fragment is visible.
                assertTrue(f == shown || f == null || f.isHidden());
            }
        }
    }

    @Test
    public void backAtRootHintsThenLeavesTouchRearms() throws Exception {
        MainTabActivity main = startApp();
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // A touch before the second Back resets the pending exit, so that press shows the hint
        // again instead of leaving.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        back(main);
        // Two toasts in total show that the second Back gave the hint again.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        back(main);
        // A Back straight after the second hint finishes the activity.
        assertTrue(main.isFinishing());
    }

    private void back(MainTabActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both key down and key up are sent, and the looper is then idled, so handlers reacting to
        // either one and any work they posted have run.
        looper.idle();
    }
}
