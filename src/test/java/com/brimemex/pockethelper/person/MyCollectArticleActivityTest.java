/*
 * Logs in, favourites twelve articles through ArticleDownloader, then opens
 * MyCollectArticleActivity and checks its list. The list shows the first page of 10 with the
 * newest favourite first, formats times in the default time zone, loads the rest when scrolled to
 * its foot, opens an article for a result and removes a favourite from the long-press dialog. The
 * default TimeZone is changed during the test, so restoreZone puts back the zone captured when the
 * instance was built.
 */
package com.brimemex.pockethelper.person;

import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.base.widget.RefreshListView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.ArticleDetailActivity;
import com.brimemex.pockethelper.article.net.ArticleDownloader;
import com.brimemex.pockethelper.person.bean.CollectArticleModel;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import stubserver.StubServer;

/** My favourites: 12 favourite articles, newest favourite first, 10 a page. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectArticleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured per test instance, before any test changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void favouritesLoadPageOpenAndAreRemovedByLongPress() throws Exception {
        PersonTesting.login("白龙马");
        // Favourites ids 1 to 12 in order, so article 12 is the newest favourite and should head
        // the list.
        for (int id = 1; id <= 12; id++) {
            new ArticleDownloader(app).articleFavorite(String.valueOf(id), ArticleDownloader.TO_COLLECT);
        }
        // article 12 went up at 2015-01-30 00:00 UTC, the afternoon before in this zone
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-08:00"));
        MyCollectArticleActivity favourites = Robolectric.setupActivity(MyCollectArticleActivity.class);
        final RefreshListView list = (RefreshListView) favourites.findViewById(R.id.msg_listview);
        until(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 10);
        final MyCollectArticleAdapter adapter = (MyCollectArticleAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("12", ((CollectArticleModel) adapter.getItem(0)).getArticleId());
        // A server time at midnight UTC is shown as 16:00 of the previous day at GMT-08:00, which
        // proves the row formats in the default zone.
        assertEquals("2015-01-29 16:00",
                ((TextView) adapter.getView(0, null, list).findViewById(R.id.tv_post_time)).getText().toString());

        // A first visible item of 0 with every item visible reports the list's foot. The idle
        // scroll state then asks for the next page: 10 + 2 = 12.
        list.onScroll(list, 0, list.getCount(), list.getCount());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> adapter.getCount() == 12);

        // Position 1 is the first item, because the pull header sits at 0.
        list.performItemClick(adapter.getView(0, null, list), 1, 0);
        assertEquals(ArticleDetailActivity.class.getName(),
                shadowOf(favourites).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A long press on the first item (article 12), then option 0 of the dialog. The list must
        // then hold a first page of 10 again, now headed by article 11.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list)).performItemClick(null, 0, 0);
        until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())
                && adapter.getCount() == 10 && "11".equals(((CollectArticleModel) adapter.getItem(0)).getArticleId()));
    }
}
