/*
 * Runs HomeFragment inside a bare FragmentActivity under Robolectric against StubServer, and
 * checks what it shows against the zone_list of home/home_content.json. Most tests call open(),
 * which hosts the fragment through host() and then waits in waitForZones() until the list's
 * wrapped HomeAdapter holds one item per zone. The tests then drive the list with synthetic touch
 * events, item clicks and main-looper time. host() sets activity and list, and adapter() reads
 * through list, so both helpers depend on host() running first. Loss of network is simulated by
 * nulling the ConnectivityManager's Wi-Fi and mobile network infos.
 */
package com.brimemex.pockethelper.home;

import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.brimemex.base.widget.RefreshListView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.answer.AnswerListActivity;
import com.brimemex.pockethelper.article.ArticleDetailActivity;
import com.brimemex.pockethelper.article.bean.ArticleModel;
import com.brimemex.pockethelper.home.adapter.HomeAdapter;
import com.brimemex.pockethelper.home.bean.HomeDataResult;
import com.brimemex.pockethelper.zone.GoodListActivity;
import com.brimemex.pockethelper.zone.HeroListActivity;
import com.brimemex.pockethelper.zone.LectionListActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.Data;
import stubserver.StubServer;

/** The Home tab hosted in a plain FragmentActivity, against the stand-in server's home content. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * The expected zones in server order, reloaded before each test; zone() and the count checks
     * read it.
     */
    private JsonArray zones;
    private FragmentActivity activity;
    /**
     * The fragment's RefreshListView. Its adapter is a HeaderViewListAdapter wrapping HomeAdapter,
     * so list positions are shifted by one against adapter items.
     */
    private RefreshListView list;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per test class, before any test, so the fragment's requests have something to
        // answer them.
        StubServer.start();
    }

    @Before
    public void data() throws Exception {
        zones = Data.load("home/home_content.json").getAsJsonObject().getAsJsonArray("zone_list");
    }

    @Test
    public void theZonesLoadAndPullDownReloads() throws Exception {
        open();
        // Index zones.size() is the last zone row, because the header takes position 0. The idle
        // lets the selection lay out, and the assert checks that the list's last position is
        // really on screen.
        list.setSelection(zones.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Holds the object itself: the wait below compares by identity, so only a reload that puts
        // a new item object at position 0 passes it, even if the data is equal.
        Object first = adapter().getItem(0);

        pullDown(list);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return adapter().getItem(0) != null && adapter().getItem(0) != first;
            }
        });
        // After the reload the count still equals the number of zones, so the reload replaces the
        // items instead of appending to them.
        assertEquals(zones.size(), adapter().getCount());
    }

    @Test
    public void aPullDownEndsWhenTheListWasScrolledToItsFootMeanwhile() throws Exception {
        open();
        // HeaderViewListAdapter hands back the header view itself for position 0, so later padding
        // reads see the live header. A top padding of 0 means shown; a negative one means hidden.
        final View header = list.getAdapter().getView(0, null, list);
        pullDown(list);
        assertEquals(0, header.getPaddingTop()); // the header shows while the reload runs
        // the frame's layout (the pull's selection of the top), run here: the looper would also
        // run the reload's result
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Five drags of 400 px each push the list toward its foot while the reload is still
        // pending.
        for (int i = 0; i < 5; i++) {
            scrollUp(list);
        }
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        // The header must still fold away, although the list is no longer at its top when the
        // reload ends.
        until(() -> header.getPaddingTop() < 0);
    }

    @Test
    public void withoutNetworkTheRetryViewShowsAndATapReloads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the mobile network can be brought back later in this test.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Only hosts and does not wait for zones: with both networks null the load is expected to
        // end on the retry view.
        host();
        View retry = activity.findViewById(com.brimemex.base.R.id.common_retry_layout);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Restoring the mobile network alone is enough for the retry tap to load.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        activity.findViewById(com.brimemex.base.R.id.common_retry_img).performClick();
        waitForZones();
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void aRecreatedViewGetsItsOwnRetryView() throws Exception {
        open();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment home = fm.findFragmentById(android.R.id.content);
        // Detaching and reattaching makes the fragment build a new view. Executing each
        // transaction at once keeps the steps in order, with the network already off.
        fm.beginTransaction().detach(home).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(home).commit();
        fm.executePendingTransactions();
        // Looks inside home.getView() rather than the activity, so the retry view has to belong to
        // the rebuilt hierarchy.
        View retry = home.getView().findViewById(com.brimemex.base.R.id.common_retry_layout);
        assertNotNull(retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
    }

    @Test
    public void theCarouselMovesByItselfAndItsDotsFollow() throws Exception {
        open();
        HorViewGroup carousel = (HorViewGroup) activity.findViewById(R.id.FocusGroup);
        GalleryFocusStateBar dots = (GalleryFocusStateBar) activity.findViewById(R.id.FocusGroupState);
        // One carousel page per head_box item; the dots start on page 0.
        int count = zone("head_box").getAsJsonArray("datas").size();
        assertEquals(count, carousel.getChildCount());
        assertEquals(0, dots.mPosition);

        // Each 5000 ms of looper time should advance one page, and i % count wraps at the end.
        // With 3 pages, the positions after each step are 1, 2, then 0.
        for (int i = 1; i <= count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            assertEquals(i % count, carousel.mCurrent);
            assertEquals(i % count, dots.mPosition);
        }
    }

    @Test
    public void itemsOpenTheirArticlesAndFunctionCellsTheirScreens() throws Exception {
        open();
        ((ViewGroup) row("head_box").findViewById(R.id.FocusGroup)).getChildAt(1).findViewById(R.id.FocusIcon)
                .performClick();
        // Tapping the second carousel image must open the article of head_box datas[1].
        assertArticle(zone("head_box"), 1);
        click((ListView) row("recommend_box").findViewById(R.id.common_listview), 0);
        assertArticle(zone("recommend_box"), 0);
        click((ListView) row("preview_box").findViewById(R.id.common_listview), 0);
        assertArticle(zone("preview_box"), 0);

        AdapterView<?> grid = (AdapterView<?>) row("function_box").findViewById(R.id.home_function_gridview);
        JsonArray functions = zone("function_box").getAsJsonArray("datas");
        // Both tables are indexed by function_id. screens gives the screen each id must start, and
        // id 0 has none. heroList gives the hero_list_launch value expected for that id, where 0
        // means no extra is checked. For example, id 1 must start HeroListActivity with
        // hero_list_launch 2.
        Class<?>[] screens = {null, HeroListActivity.class, AnswerListActivity.class, HeroListActivity.class,
                GoodListActivity.class, LectionListActivity.class, HeroListActivity.class, AnswerListActivity.class};
        int[] heroList = {0, 2, 0, 1, 0, 0, 1, 0};
        for (int i = 0; i < functions.size(); i++) {
            int id = functions.get(i).getAsJsonObject().get("function_id").getAsInt();
            click(grid, i);
            // Taking the next started intent consumes it, so each click is checked against its own
            // launch.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[id].getName(), started.getComponent().getClassName());
            if (heroList[id] != 0) {
                assertEquals(heroList[id], started.getBundleExtra("hero_list_extra").getInt("hero_list_launch"));
            }
        }
    }

    @Test
    public void aPreviewRowRecycledFromAnEmptyZoneShowsTheNextZone() throws Exception {
        open();
        // A preview_box zone with no data at all; its row must be hidden.
        HomeDataResult.HomeZoneBean empty = new HomeDataResult.HomeZoneBean();
        empty.setType("preview_box");
        HomeAdapter home = new HomeAdapter(activity);
        home.setData(Arrays.asList(empty, adapter().getItem(zones.size() - 1)));
        View row = home.getView(0, null, list);
        assertEquals(View.GONE, row.getVisibility());

        // Passes the hidden row back as convertView for the last zone, so the adapter has to make
        // the recycled row and its comment_parent_layout visible again.
        row = home.getView(1, row, list);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.comment_parent_layout).getVisibility());
    }

    /**
     * Hosts the fragment and returns only once every zone is in the adapter.
     */
    private void open() throws Exception {
        host();
        waitForZones();
    }

    private void host() {
        // setup() takes the activity through its start-up lifecycle. executePendingTransactions()
        // then creates the fragment's view at once, so the findViewById call after it can see
        // home_listview. The final idle runs work the fragment posted.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        list = (RefreshListView) activity.findViewById(R.id.home_listview);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitForZones() throws Exception {
        // Blocks until the adapter exists and holds one item per zone. The extra 100 ms afterwards
        // lets the layout that follows the data run.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return adapter() != null && adapter().getCount() == zones.size();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private HomeAdapter adapter() {
        // Returns null before the fragment sets an adapter, and otherwise unwraps the header
        // wrapper to reach HomeAdapter.
        return list.getAdapter() == null ? null
                : (HomeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private JsonObject zone(String type) {
        // Returns the first JSON zone of that type. A missing type throws an AssertionError naming
        // it, which fails the test.
        for (int i = 0; i < zones.size(); i++) {
            if (zones.get(i).getAsJsonObject().get("type").getAsString().equals(type)) {
                return zones.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError(type);
    }

    /** The row the Home adapter builds for the first zone of that type. */
    private View row(String type) {
        // Builds a fresh row with a null convertView rather than finding the one on screen, so any
        // zone can be clicked without scrolling to it.
        for (int i = 0; i < adapter().getCount(); i++) {
            if (adapter().getItem(i).getType().equals(type)) {
                return adapter().getView(i, null, list);
            }
        }
        throw new AssertionError(type);
    }

    private void assertArticle(JsonObject zone, int i) {
        // Consumes the next started intent. The ArticleModel it carries must take its url from
        // show_param and its articleId from article_id.
        JsonObject item = zone.getAsJsonArray("datas").get(i).getAsJsonObject();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), started.getComponent().getClassName());
        ArticleModel model = (ArticleModel) started.getSerializableExtra("key_article_model");
        assertEquals(item.get("show_param").getAsString(), model.url);
        assertEquals(item.get("article_id").getAsString(), model.articleId);
    }

    private static void click(AdapterView<?> view, int position) {
        // Passes a null view and id 0, so the item listeners are expected to act on the position
        // alone.
        view.performItemClick(null, position, 0);
    }

    /** A finger dragged up the list, held, then lifted (no fling). */
    private static void scrollUp(View view) {
        // Events are timed from now. From y=400 down to y=0 in 20 px steps, event times run from
        // t+20 to t+420. The finger then rests at y=0 until t+1000 before lifting, so the release
        // speed is near zero and no fling starts.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
        for (int y = 400; y >= 0; y -= 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420 - y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 0, 0));
    }

    /** A finger dragged down the list from its top, then lifted. */
    private static void pullDown(View view) {
        // Moves at 1 px per ms, with y 10, 30, … up to 990 at times t+10 … t+990, then lifts at
        // y=1000 at t+1500.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 10; y <= 1000; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 50, 1000, 0));
    }

}
