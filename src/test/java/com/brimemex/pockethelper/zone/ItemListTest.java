/*
 * Drives the goods and lection list screens under Robolectric against a stub server started once
 * for the class, and checks the parsed download model. Loading, filtering, search and refresh all
 * finish asynchronously. Each screen test therefore builds its activity and then blocks in until()
 * on background tasks and grid adapter counts. Touches and pop-up reads go through ZoneTestUtil.
 * The asserted counts and texts hold only for the data the stub server returns. The last test
 * builds ItemDetailPopupWindow directly to check its two error toasts.
 */
package com.brimemex.pockethelper.zone;

import static com.brimemex.pockethelper.zone.ZoneTestUtil.drag;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.popupText;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.tapFilter;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.tapItem;
import static com.brimemex.base.TestLooper.tasksDone;
import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.network.GoodListDownloader;
import com.brimemex.pockethelper.zone.network.LectionListDownloader;
import com.brimemex.pockethelper.zone.store.GoodListInfo;
import com.brimemex.pockethelper.zone.store.HeroListStore;
import com.brimemex.pockethelper.zone.widget.ItemDetailPopupWindow;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class; every screen and downloader in these tests fetches
        // from it.
        StubServer.start();
    }

    @Test
    public void goodListFiltersSearchesRefreshesAndShowsADetail() throws Exception {
        final Activity activity = Robolectric.buildActivity(GoodListActivity.class,
                GoodListActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.hero_content_grid);
        final ListView filters = (ListView) activity.findViewById(R.id.hero_filter_list);
        // the filters query the cache, which the first load saves
        until(() -> tasksDone() && grid.getAdapter().getCount() == 4 && filters.getAdapter().getCount() == 2);

        // Option 3 of filter group 0 cuts the grid from 4 goods to 2.
        tapFilter(filters, 0, 3);
        until(() -> grid.getAdapter().getCount() == 2);
        ((EditText) activity.findViewById(R.id.hero_list_search_edit)).setText("剑");
        // Setting the text triggers the search, which narrows the two filtered goods to one.
        until(() -> grid.getAdapter().getCount() == 1);

        final PullToRefreshScrollView scroll = (PullToRefreshScrollView) activity.findViewById(R.id.hero_list_scroll_view);
        // A positive dy drags the finger down 600 pixels, which is a pull-to-refresh.
        drag(scroll, 600);
        // The refresh brings back all 4 goods. The wait also requires the scroll view to leave its
        // refreshing state, so the next tap lands on a settled grid.
        until(() -> tasksDone() && grid.getAdapter().getCount() == 4 && !scroll.isRefreshing());

        // the pop-up fetches the detail of the tapped item
        tapItem(grid, 0);
        // The detail arrives asynchronously, so the test waits for the name before it reads the
        // snippet and title.
        until(() -> "精钢长剑".equals(popupText(activity, R.id.item_detail_name)));
        assertEquals("攻击+20", popupText(activity, R.id.item_detail_snippet));
        // The title comes from a string resource, which tells the goods pop-up apart from the
        // lection one checked in the third test.
        assertEquals(activity.getString(R.string.float_good_title), popupText(activity, R.id.item_detail_title));
    }

    @Test
    public void eachFilterGroupAndEachItemKeepTheirOwnValues() throws Exception {
        // Reads the downloader's result straight, with no screen, to check how the response is
        // parsed.
        GoodListInfo goods = new GoodListDownloader(RuntimeEnvironment.getApplication()).getGoodListInfo().getResult();
        // Reading index 1 of both filter groups shows that each group keeps its own option values.
        assertEquals("武器", goods.getFilterBox().get(0).getKvBeanArrayList().get(1).getValue());
        assertEquals("普通", goods.getFilterBox().get(1).getKvBeanArrayList().get(1).getValue());
        // Each item carries one filter value per group, in group order: two for goods and one for
        // lections.
        assertEquals(Arrays.asList("slot#1", "grade#1"), goods.getHeroList().get(0).getFilterValues());
        assertEquals(Arrays.asList("tier#1"), new LectionListDownloader(RuntimeEnvironment.getApplication())
                .getLectionListInfo().getResult().getHeroList().get(0).getFilterValues());
    }

    @Test
    public void lectionListShowsALectionDetail() throws Exception {
        final Activity activity = Robolectric.buildActivity(LectionListActivity.class,
                LectionListActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.hero_content_grid);
        final ListView filters = (ListView) activity.findViewById(R.id.hero_filter_list);
        // The lection list starts with 2 items and this test has no search step.
        until(() -> tasksDone() && grid.getAdapter().getCount() == 2);
        // Option 2 of group 0 leaves a single lection.
        tapFilter(filters, 0, 2);
        until(() -> grid.getAdapter().getCount() == 1);
        tapItem(grid, 0);
        until(() -> "睿智".equals(popupText(activity, R.id.item_detail_name)));
        // Same pop-up class as for goods, but here it shows the lection title string.
        assertEquals(activity.getString(R.string.float_lection_title), popupText(activity, R.id.item_detail_title));
    }

    @Test
    public void pullUpAfterTheFirstLoadAddsNoRepeats() throws Exception {
        Activity activity = Robolectric.buildActivity(LectionListActivity.class,
                LectionListActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.hero_content_grid);
        // A separate store on the same activity reads the cache that the screen's first load
        // writes.
        final HeroListStore store = new HeroListStore(activity);
        // the first load comes from the server and is saved
        until(() -> tasksDone() && grid.getAdapter().getCount() == 2
                && store.getHeroListByFilter("lection_filter", null, null, 1).size() == 2);
        final PullToRefreshScrollView scroll = (PullToRefreshScrollView) activity.findViewById(R.id.hero_list_scroll_view);
        // A negative dy drags up, the pull-up that loads more. Since the first load already holds
        // both lections, the count must stay at 2.
        drag(scroll, -600);
        until(() -> tasksDone() && !scroll.isRefreshing());
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void detailPopUpReportsAMissingItemOrMissingData() throws Exception {
        final Activity activity = Robolectric.buildActivity(GoodListActivity.class,
                GoodListActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        View anchor = activity.findViewById(R.id.hero_content_grid);
        // This uses an item id for which the detail fetch fails, so the shown pop-up ends in the
        // content-fail toast.
        new ItemDetailPopupWindow(activity, "99", "http://zone-api.example/ldxy/hero_api", "get_good_detail",
                null, null, null, true, null).showAtLocation(anchor, 0, 0);
        until(() -> activity.getString(R.string.float_content_fail).equals(ShadowToast.getTextOfLatestToast()));

        // The pop-up is built with no id and no URL, only a name, and is never shown or waited on.
        // So the constructor itself raises the bad-data toast.
        new ItemDetailPopupWindow(activity, null, null, null, "名字", null, null, true, null);
        assertEquals(activity.getString(R.string.zone_bad_data), ShadowToast.getTextOfLatestToast());
    }
}
