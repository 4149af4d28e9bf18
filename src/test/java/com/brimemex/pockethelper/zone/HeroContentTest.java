/*
 * Opens HeroContentActivity for hero "1" against StubServer and walks its three pager pages. The
 * first test checks the detail list of six boxes and the popups, folding and intents those boxes
 * drive. The second covers the materials list, the paged matches list with its pull-up load and
 * filter, and opening a hero from a lineup. Lists recycle their rows, so show and row scroll a
 * position into view and wait for layout before a child is read.
 */
package com.brimemex.pockethelper.zone;

import static com.brimemex.pockethelper.zone.ZoneTestUtil.drag;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.popupText;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.tapFilter;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.tapItem;
import static com.brimemex.base.TestLooper.tasksDone;
import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.pockethelper.AppConfig;
import com.brimemex.pockethelper.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HeroContentTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private Activity open() {
        // Launches with id "1" and name "铁卫", the hero the detail boxes are expected to show.
        return Robolectric.buildActivity(HeroContentActivity.class,
                HeroContentActivity.getStartIntent(RuntimeEnvironment.getApplication(), "1", "铁卫")).setup().get();
    }

    /** Scrolls list to position pos and waits for the layout that shows it. */
    private static void show(ListView list, int pos) throws Exception {
        list.setSelection(pos);
        // setSelection only requests a layout; the position counts as shown once no layout is
        // pending and it lies between the first and last visible positions.
        until(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= pos && pos <= list.getLastVisiblePosition());
    }

    /** The row of list at position pos, scrolled into view. */
    private static View row(ListView list, int pos) throws Exception {
        show(list, pos);
        // Children are indexed from the first visible position, so that position is subtracted to
        // find the child.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    @Test
    public void heroPageShowsTheDetailBoxesAndTheirPopUps() throws Exception {
        final Activity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.hero_content_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // HERO_CONTENT_TITLE supplies the page titles by index.
        assertEquals(AppConfig.HERO_CONTENT_TITLE[1], pager.getAdapter().getPageTitle(1));
        final ListView list = (ListView) activity.findViewById(R.id.hero_detail_list);
        until(() -> list.getAdapter().getCount() == 6);
        // The info box may not exist until its row is created, so it is null-checked before its
        // name is read.
        until(() -> activity.findViewById(R.id.info_box_name) != null
                && "铁卫".equals(((TextView) activity.findViewById(R.id.info_box_name)).getText().toString()));

        // the race opens its description
        activity.findViewById(R.id.info_box_race_look_text).performClick();
        assertEquals("人族", popupText(activity, R.id.item_detail_name));

        // the long story folds out and back
        View text = row(list, 1);
        // The label flips from collapse to close_collapse on the first tap and back on the second.
        TextView collapse = (TextView) text.findViewById(R.id.text_box_collapse);
        assertEquals(activity.getString(R.string.collapse), collapse.getText().toString());
        text.findViewById(R.id.layout_box_collapse).performClick();
        assertEquals(activity.getString(R.string.close_collapse), collapse.getText().toString());
        text.findViewById(R.id.layout_box_collapse).performClick();
        assertEquals(activity.getString(R.string.collapse), collapse.getText().toString());

        // compare from the attribute box: the hero list picks the second hero
        View attributes = row(list, 2);
        assertEquals(4, ((GridView) attributes.findViewById(R.id.attribute_box_grid)).getAdapter().getCount());
        attributes.findViewById(R.id.attribute_box_compare_button).performClick();
        // The compare button opens the hero list with launch value 4 in the "hero_list_extra"
        // bundle.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeroListActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(4, pick.getBundleExtra("hero_list_extra").getInt("hero_list_launch"));

        // a skill shows its own text; an item is fetched
        tapItem((GridView) row(list, 3).findViewById(R.id.image_box_grid), 0);
        // The skill popup is filled at once from the row's data, while the item in row 4 is
        // fetched, so only the item's name is awaited.
        assertEquals("盾击", popupText(activity, R.id.item_detail_name));
        tapItem((GridView) row(list, 4).findViewById(R.id.image_box_grid), 1);
        until(() -> "秘银胸甲".equals(popupText(activity, R.id.item_detail_name)));
    }

    @Test
    public void materialsAndMatchesWithFilterAndPaging() throws Exception {
        final Activity activity = open();
        final ListView materials = (ListView) activity.findViewById(R.id.fly_material_list);
        // Waiting for one child as well as one adapter item makes sure the row is laid out before
        // its grid is read.
        until(() -> materials.getAdapter().getCount() == 1 && materials.getChildCount() == 1);
        tapItem((GridView) materials.getChildAt(0).findViewById(R.id.image_box_grid), 0);
        until(() -> "星尘".equals(popupText(activity, R.id.item_detail_name)));

        final PullToRefreshListView matches = (PullToRefreshListView) activity.findViewById(R.id.hero_match_content_list);
        final ListView filter = (ListView) activity.findViewById(R.id.hero_match_filter);
        // The adapter count includes two entries beyond the matches, so 10 matches read as 12.
        until(() -> matches.getRefreshableView().getAdapter().getCount() == 10 + 2 && filter.getAdapter().getCount() == 1);
        ((ViewPager) activity.findViewById(R.id.hero_content_pager)).setCurrentItem(2, false);
        // at the end of the list, pull up for the next page
        show(matches.getRefreshableView(), 10);
        // Scrolling to position 10 and dragging up 600 pixels loads the next page, which adds one
        // match: 12 becomes 13.
        drag(matches, -600);
        until(() -> matches.getRefreshableView().getAdapter().getCount() == 11 + 2);
        // A second pull-up at position 11 finds no further page; the wait also requires tasksDone,
        // so the load has finished before the toast is read.
        show(matches.getRefreshableView(), 11);
        drag(matches, -600);
        until(() -> tasksDone() && activity.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));

        // Option 1 of filter group 0 narrows the list to 6 matches, which reads as 8 with the two
        // extra entries.
        tapFilter(filter, 0, 1);
        until(() -> matches.getRefreshableView().getAdapter().getCount() == 6 + 2);
        // a hero of a lineup opens its own page
        tapItem((GridView) row(matches.getRefreshableView(), 1).findViewById(R.id.image_box_grid), 1);
        // Tapping the second image in the lineup row at position 1 starts HeroContentActivity for
        // hero "4".
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HeroContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("hero_detail_hero_id"));
    }
}
