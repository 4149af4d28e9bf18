/*
 * Opens HeroCompareActivity for pairs of hero ids served by StubServer and checks the side-by-side
 * view. It covers the names, an eight-cell attribute grid, the restraint line and the race popup.
 * It also replaces the second hero through HeroListActivity and feeds that activity's result back.
 * A second test covers a decimal attribute, and a pair whose attribute lists differ in length,
 * which ends in the retry layout. Loading is asynchronous, so the waits poll with until().
 */
package com.brimemex.pockethelper.zone;

import static com.brimemex.pockethelper.zone.ZoneTestUtil.popupText;
import static com.brimemex.pockethelper.zone.ZoneTestUtil.tapItem;
import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brimemex.pockethelper.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HeroCompareTest {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Returns a TextView's current text as a String, so it can be compared inside until
     * conditions.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void compareShowsBothHeroesAndChangesOne() throws Exception {
        final Activity compare = Robolectric.buildActivity(HeroCompareActivity.class,
                HeroCompareActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "1", "3")).setup().get();
        // The wait is on the second name; the first name is asserted once that wait ends.
        until(() -> "骨弓".equals(text(compare, R.id.hero_compare_name2)));
        assertEquals("铁卫", text(compare, R.id.hero_compare_name1));
        final GridView attributes = (GridView) compare.findViewById(R.id.hero_compare_grid);
        assertEquals(8, attributes.getAdapter().getCount());
        // a value and its "+difference" line stay inside their row
        until(() -> attributes.getChildCount() == 8);
        // Each cell i is compared with cell i - 2, the one directly above it in the grid; a top at
        // or below that bottom shows that no value and difference line overflows into the next
        // row.
        for (int i = 2; i < 8; i++) {
            assertTrue(attributes.getChildAt(i - 2).getBottom() <= attributes.getChildAt(i).getTop());
        }
        assertEquals("铁卫克制骨弓", text(compare, R.id.hero_compare_recommend_text));
        assertEquals(View.VISIBLE, compare.findViewById(R.id.hero_compare_restrain).getVisibility());

        // the race icon opens its description
        compare.findViewById(R.id.hero_compare_race1).performClick();
        assertEquals("人族", popupText(compare, R.id.item_detail_name));

        // change the second hero through the hero list
        compare.findViewById(R.id.hero_compare_change_button2).performClick();
        // The intent the change button started is replayed into a real HeroListActivity; the
        // result that activity sets is delivered back with receiveResult, as on returning.
        Intent pick = shadowOf(compare).getNextStartedActivity();
        final Activity list = Robolectric.buildActivity(HeroListActivity.class, pick).setup().get();
        final GridView grid = (GridView) list.findViewById(R.id.hero_content_grid);
        // The list holds six heroes; tapping position 4 picks 疾风.
        until(() -> grid.getAdapter().getCount() == 6);
        tapItem(grid, 4);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Passing the started intent back ties the result to that request.
        shadowOf(compare).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        until(() -> "疾风".equals(text(compare, R.id.hero_compare_name2)));
        assertEquals("铁卫", text(compare, R.id.hero_compare_name1));
        assertEquals("疾风克制铁卫", text(compare, R.id.hero_compare_recommend_text));
    }

    @Test
    public void aDecimalValueShowsWithoutADifferenceAndAnEntryThatCannotShowOffersRetry() throws Exception {
        // 速度 110 against 105.5: only whole numbers are compared
        final Activity compare = Robolectric.buildActivity(HeroCompareActivity.class,
                HeroCompareActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "2", "4")).setup().get();
        final GridView attributes = (GridView) compare.findViewById(R.id.hero_compare_grid);
        until(() -> "圣光".equals(text(compare, R.id.hero_compare_name2)) && attributes.getChildCount() == 8);
        // Cell 6 holds 速度; its value reads "110" alone, because the other side's 105.5 is not a
        // whole number.
        assertEquals("110", ((TextView) attributes.getChildAt(6).findViewById(R.id.hero_compare_value_text)).getText().toString());

        // the second hero lists fewer attributes than the first
        final Activity broken = Robolectric.buildActivity(HeroCompareActivity.class,
                HeroCompareActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), "1", "6")).setup().get();
        // Ids 1 and 6 give attribute lists of unequal length; the screen then shows the retry
        // layout instead of the grid.
        until(() -> broken.findViewById(R.id.common_retry_layout).getVisibility() == View.VISIBLE);
    }
}
