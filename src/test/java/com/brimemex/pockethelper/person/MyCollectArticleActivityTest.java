package com.brimemex.pockethelper.person;

import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.brimemex.base.widget.RefreshListView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.ArticleDetailActivity;
import com.brimemex.pockethelper.article.net.ArticleDownloader;
import com.brimemex.pockethelper.person.bean.CollectArticleModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** My favourites: 12 favourite articles, newest favourite first, 10 a page. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectArticleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void favouritesLoadPageOpenAndAreRemovedByLongPress() throws Exception {
        PersonTesting.login("白龙马");
        for (int id = 1; id <= 12; id++) {
            new ArticleDownloader(app).articleFavorite(String.valueOf(id), ArticleDownloader.TO_COLLECT);
        }
        MyCollectArticleActivity favourites = Robolectric.setupActivity(MyCollectArticleActivity.class);
        final RefreshListView list = (RefreshListView) favourites.findViewById(R.id.msg_listview);
        until(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 10);
        final MyCollectArticleAdapter adapter = (MyCollectArticleAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("12", ((CollectArticleModel) adapter.getItem(0)).getArticleId());

        list.onScroll(list, 0, list.getCount(), list.getCount());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> adapter.getCount() == 12);

        list.performItemClick(adapter.getView(0, null, list), 1, 0);
        assertEquals(ArticleDetailActivity.class.getName(),
                shadowOf(favourites).getNextStartedActivityForResult().intent.getComponent().getClassName());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list)).performItemClick(null, 0, 0);
        until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())
                && adapter.getCount() == 10 && "11".equals(((CollectArticleModel) adapter.getItem(0)).getArticleId()));
    }
}
