package com.brimemex.pockethelper.zone;

import static com.brimemex.pockethelper.zone.ZoneTestUtil.drag;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.tapFilter;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.tapItem;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.store.FilterListStore;
import com.brimemex.pockethelper.zone.store.HeroListStore;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HeroListTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private Activity open(int launch) {
        return Robolectric.buildActivity(HeroListActivity.class,
                HeroListActivity.getLaunchIntent(org.robolectric.RuntimeEnvironment.getApplication(), launch, "1", "")).setup().get();
    }

    @Test
    public void heroListLoadsFiltersSearchesRefreshesAndOpensAHero() throws Exception {
        Activity activity = open(1);
        final GridView grid = (GridView) activity.findViewById(R.id.hero_content_grid);
        final ListView filters = (ListView) activity.findViewById(R.id.hero_filter_list);
        waitFor(() -> grid.getAdapter().getCount() == 6 && filters.getAdapter().getCount() == 2);
        final HeroListStore heroes = new HeroListStore(activity);
        final FilterListStore filterStore = new FilterListStore(activity);
        waitFor(() -> heroes.getHeroListByFilter("hero_filter", null, null, 1).size() == 6
                && filterStore.getFilterList("hero_filter").size() == 2);

        // 人族, then 战士: 铁卫 alone
        tapFilter(filters, 0, 1);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        tapFilter(filters, 1, 1);
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // "all" of the race group keeps the job
        tapFilter(filters, 0, 0);
        waitFor(() -> grid.getAdapter().getCount() == 2);

        EditText search = (EditText) activity.findViewById(R.id.hero_list_search_edit);
        search.setText("星");
        waitFor(() -> grid.getAdapter().getCount() == 1);
        activity.findViewById(R.id.edit_login_clear).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 6);

        // pull down reloads from the server and saves again
        heroes.clearCacheList("hero_filter");
        final PullToRefreshScrollView scroll = (PullToRefreshScrollView) activity.findViewById(R.id.hero_list_scroll_view);
        drag(scroll, 600);
        waitFor(() -> heroes.getHeroListByFilter("hero_filter", null, null, 1).size() == 6
                && grid.getAdapter().getCount() == 6 && !scroll.isRefreshing());

        // pull up appends page 2 of the cache: nothing more
        drag(scroll, -600);
        waitFor(() -> !scroll.isRefreshing());
        assertEquals(6, grid.getAdapter().getCount());

        tapItem(grid, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeroContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("hero_detail_hero_id"));
    }
}
