/*
 * Checks HeroListActivity in two of its launch modes against StubServer. Launch 1 loads heroes and
 * filter groups, narrows them by filter and search, refreshes and pages by pull, and opens a hero.
 * Launch 2 is team picking: it needs three heroes, keeps the choice across visits and leads to the
 * lineup list. HeroListStore and FilterListStore are opened on the activity's context to see what
 * the screen saved. Other tests parse the downloader result directly, drive HeroGridAdapter on its
 * own, and switch the network off with online() to reach the retry and cache paths.
 */
package com.brimemex.pockethelper.zone;

import static com.brimemex.pockethelper.zone.ZoneTestUtil.drag;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.online;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.tapFilter;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.tapItem;
import static com.brimemex.base.TestLooper.tasksDone;
import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.network.HeroListDownloader;
import com.brimemex.pockethelper.zone.store.FilterListStore;
import com.brimemex.pockethelper.zone.store.HeroListInfo;
import com.brimemex.pockethelper.zone.store.HeroListStore;
import com.brimemex.pockethelper.zone.store.adapter.HeroGridAdapter;
import com.brimemex.pockethelper.zone.store.bean.HeroItemBean;
import com.brimemex.pockethelper.zone.store.bean.imagebox.ImageBoxBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HeroListTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private Activity open(int launch) {
        // The first argument after the context selects the screen's mode; this test opens modes 1
        // and 2.
        return Robolectric.buildActivity(HeroListActivity.class,
                HeroListActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), launch, "1", "")).setup().get();
    }

    @Test
    public void heroListLoadsFiltersSearchesRefreshesAndOpensAHero() throws Exception {
        Activity activity = open(1);
        final GridView grid = (GridView) activity.findViewById(R.id.hero_content_grid);
        final ListView filters = (ListView) activity.findViewById(R.id.hero_filter_list);
        until(() -> grid.getAdapter().getCount() == 6 && filters.getAdapter().getCount() == 2);
        // The stores read the data the activity saved, so the waits below confirm that the load
        // was also cached.
        final HeroListStore heroes = new HeroListStore(activity);
        final FilterListStore filterStore = new FilterListStore(activity);
        // Page 1 of the cached heroes under "hero_filter", with both filter arguments null, must
        // hold all six.
        until(() -> heroes.getHeroListByFilter("hero_filter", null, null, 1).size() == 6
                && filterStore.getFilterList("hero_filter").size() == 2);

        // 人族, then 战士: 铁卫 alone
        tapFilter(filters, 0, 1);
        // Trace: six heroes, then 2 after 人族, then 1 after adding 战士, then 2 once the race group
        // goes back to its first option.
        until(() -> grid.getAdapter().getCount() == 2);
        tapFilter(filters, 1, 1);
        until(() -> grid.getAdapter().getCount() == 1);
        // "all" of the race group keeps the job
        tapFilter(filters, 0, 0);
        until(() -> grid.getAdapter().getCount() == 2);

        EditText search = (EditText) activity.findViewById(R.id.hero_list_search_edit);
        search.setText("星");
        // Typing "星" narrows the grid to one hero; the clear button empties the field and restores
        // all six.
        until(() -> grid.getAdapter().getCount() == 1);
        activity.findViewById(R.id.edit_login_clear).performClick();
        until(() -> grid.getAdapter().getCount() == 6);

        // pull down reloads from the server and saves again. The cache's own query runs alongside
        // and may land last, so the heroes stay in the cache and the filters show the reload.
        filterStore.clearCacheList("hero_filter");
        // The cached filters were cleared just before, so their count can only return to two
        // through the reload's save.
        final PullToRefreshScrollView scroll = (PullToRefreshScrollView) activity.findViewById(R.id.hero_list_scroll_view);
        drag(scroll, 600);
        // The refresh state is set by the drag itself, before any load completes.
        assertTrue(scroll.isRefreshing());
        until(() -> tasksDone() && filterStore.getFilterList("hero_filter").size() == 2);
        assertEquals(6, grid.getAdapter().getCount());
        assertFalse(scroll.isRefreshing());

        // pull up appends page 2 of the cache: nothing more
        drag(scroll, -600);
        // Pull-up asks the cache for page 2, which is empty, so refreshing ends with the count
        // still six.
        assertTrue(scroll.isRefreshing());
        until(() -> !scroll.isRefreshing());
        assertEquals(6, grid.getAdapter().getCount());

        tapItem(grid, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeroContentActivity.class.getName(), next.getComponent().getClassName());
        // The first cell's hero id "1" is passed on under "hero_detail_hero_id".
        assertEquals("1", next.getStringExtra("hero_detail_hero_id"));
    }

    @Test
    public void eachFilterGroupAndEachHeroKeepTheirOwnValues() throws Exception {
        // Parses the served hero list without any screen.
        HeroListInfo info = new HeroListDownloader(RuntimeEnvironment.getApplication()).getHeroListInfo().getResult();
        assertEquals("人族", info.getFilterBox().get(0).getKvBeanArrayList().get(1).getValue());
        assertEquals("战士", info.getFilterBox().get(1).getKvBeanArrayList().get(1).getValue());
        // Each hero carries one "group#index" value per filter group, and the index matches the
        // option's place in that group: 铁卫 is race#1 (人族) and job#1 (战士).
        assertEquals(Arrays.asList("race#1", "job#1"), info.getHeroList().get(0).getFilterValues());
        assertEquals(Arrays.asList("race#3", "job#1"), info.getHeroList().get(5).getFilterValues());
    }

    private void tapAvatar(GridView grid, int pos) {
        // In team mode the avatar, not the whole cell, toggles selection.
        grid.getChildAt(pos).findViewById(R.id.hero_list_item_avatar).performClick();
    }

    @Test
    public void teamPickNeedsThreeHeroesKeepsTheChoiceAndShowsLineups() throws Exception {
        // Launch 2 with no hero arguments is team mode; the controller is kept so that this
        // activity can be torn down later.
        ActivityController<HeroListActivity> controller = Robolectric.buildActivity(HeroListActivity.class,
                HeroListActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), 2)).setup();
        HeroListActivity activity = controller.get();
        final GridView grid = (GridView) activity.findViewById(R.id.hero_content_grid);
        // Waits for six laid-out children, since avatars are reached through the child views.
        until(() -> grid.getChildCount() == 6);
        Button certain = (Button) activity.findViewById(R.id.hero_list_certain_button);
        tapAvatar(grid, 0);
        tapAvatar(grid, 1);
        // Two picks are too few: the press only shows the at-least-three toast and starts nothing.
        certain.performClick();
        assertEquals(activity.getString(R.string.hero_at_least_three), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapAvatar(grid, 2);
        // The label appends the number picked, here certain + "(3)" after the third tap.
        assertEquals(activity.getString(R.string.certain) + "(3)", certain.getText().toString());
        certain.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LineupRecommendListActivity.class.getName(), next.getComponent().getClassName());

        // leaving keeps the choice for the next visit
        controller.pause().stop().destroy();
        // After destroy, a fresh activity in the same mode shows "(3)" again, so the picks outlive
        // the activity instance.
        HeroListActivity again = Robolectric.buildActivity(HeroListActivity.class,
                HeroListActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), 2)).setup().get();
        final Button certain2 = (Button) again.findViewById(R.id.hero_list_certain_button);
        until(() -> (again.getString(R.string.certain) + "(3)").equals(certain2.getText().toString()));
        // delete_select empties the choice, and the label drops its count.
        again.findViewById(R.id.hero_list_delete_select).performClick();
        assertEquals(again.getString(R.string.certain), certain2.getText().toString());

        // the lineups holding all three come first
        Activity lineups = Robolectric.buildActivity(LineupRecommendListActivity.class, next).setup().get();
        // The intent the confirmed pick started is reused to open the lineup list.
        final ListView list = ((PullToRefreshListView) lineups.findViewById(R.id.lineup_recommend_list)).getRefreshableView();
        // The adapter count includes header and footer views, so exceeding them means at least one
        // lineup has loaded.
        until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        ImageBoxBean first = (ImageBoxBean) list.getAdapter().getItem(1);
        assertEquals("全能阵", first.getTitle());
    }

    @Test
    public void teamTapsGoToTheCallersListAndStopOutsideTeamMode() throws Exception {
        final int[] reported = {-1};
        // The listener records the count the adapter reports after a selection change.
        HeroGridAdapter adapter = new HeroGridAdapter(RuntimeEnvironment.getApplication(), count -> reported[0] = count);
        ArrayList<String> picked = new ArrayList<>();
        // The adapter adds picked ids to this caller-owned list, so the test can read the picks
        // from it.
        adapter.setSelectHeroIds(picked);
        adapter.setFromTeam(true);
        adapter.addAll(Arrays.asList(new HeroItemBean("hero_filter", "1", "http://images.example/zone/hero_1.png", "铁卫",
                new ArrayList<>(Arrays.asList("race#1", "job#1")))));
        View row = adapter.getView(0, null, null);
        row.findViewById(R.id.hero_list_item_avatar).performClick();
        assertEquals(Arrays.asList("1"), picked);
        assertEquals(1, reported[0]);

        // the same row, bound again outside team mode
        adapter.setFromTeam(false);
        // The same recycled row, rebound with team mode off, has no avatar click listener:
        // performClick returns false and picked stays unchanged.
        assertFalse(adapter.getView(0, row, null).findViewById(R.id.hero_list_item_avatar).performClick());
        assertEquals(Arrays.asList("1"), picked);
    }

    @Test
    public void offlineTheListOffersRetryOrShowsTheCache() throws Exception {
        String tips = RuntimeEnvironment.getApplication().getString(R.string.net_error_retry_tips);
        // The network is off before the screen opens, so the first load fails into the retry
        // layout with the tips toast.
        online(false);
        Activity activity = open(1);
        final View retry = activity.findViewById(R.id.common_retry_layout);
        until(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(tips, ShadowToast.getTextOfLatestToast());

        online(true);
        // With the network back, the retry image reloads, filling both the grid and the cache.
        activity.findViewById(R.id.common_retry_img).performClick();
        final GridView grid = (GridView) activity.findViewById(R.id.hero_content_grid);
        final HeroListStore heroes = new HeroListStore(activity);
        until(() -> grid.getAdapter().getCount() == 6 && heroes.getHeroListByFilter("hero_filter", null, null, 1).size() == 6);

        online(false);
        // Offline again, a new screen fills from the cache, so six heroes show without the
        // network.
        Activity cached = open(1);
        final GridView cachedGrid = (GridView) cached.findViewById(R.id.hero_content_grid);
        until(() -> cachedGrid.getAdapter().getCount() == 6);
        // Clearing earlier toasts makes sure the tips toast read after the drag comes from the
        // refresh.
        ShadowToast.reset();
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) cached.findViewById(R.id.hero_list_scroll_view);
        drag(scroll, 600);
        assertEquals(tips, ShadowToast.getTextOfLatestToast());
        // With no network the pull-down refresh ends at once, so refreshing is already false right
        // after the drag.
        assertFalse(scroll.isRefreshing());
    }
}
