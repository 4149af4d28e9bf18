/*
 * Exercises the article screens under Robolectric against StubServer. It covers the categorized
 * article tab with paging and pull-to-refresh, the detail page with its rendered HTML, image
 * viewer and favourites, and the comment list with paging, posting and replies. Each test starts
 * logged out, and logIn puts a server account's id and token into the shared UserManager when a
 * test needs it. Gestures are built as touch events through drag, popups are read from the latest
 * popup window, and await alternates a frame of main-looper time with a real sleep until its
 * condition holds. Server state is read back through ArticleDownloader to confirm what the screens
 * sent.
 */
package com.brimemex.pockethelper.article;

import static com.brimemex.base.TestLooper.tasksDone;
import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.base.user.LoginActivity;
import com.brimemex.base.user.UserManager;
import com.brimemex.base.user.info.UserInfo;
import com.brimemex.base.widget.RefreshListView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.bean.ArticleComment;
import com.brimemex.pockethelper.article.bean.ArticleModel;
import com.brimemex.pockethelper.article.net.ArticleDownloader;
import com.brimemex.pockethelper.article.viewpagerindicator.TabPageIndicator;
import com.brimemex.pockethelper.person.bean.CollectArticleModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import stubserver.Users;

/** The article screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ArticleScreensTest {
    /**
     * UserManager is the app-wide instance, so a login set by one test would carry into the next
     * without the reset that runs before each test.
     */
    private final UserManager users = UserManager.getInstance(RuntimeEnvironment.getApplication());

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void loggedOut() {
        users.clearLogin();
    }

    @Test
    public void articlesTabListsPagesReloadsAndOpens() throws Exception {
        // A bare FragmentActivity hosts the tab, so only the fragment's own behaviour is under
        // test.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ArticleFragment tab = articlesTab(host);
        final TabPageIndicator indicator = (TabPageIndicator) host.findViewById(R.id.indicator);
        // The categories load in the background, and the wait ends once the indicator is visible.
        await(() -> indicator.getVisibility() == View.VISIBLE);
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("游戏攻略", ((TextView) tabs.getChildAt(0)).getText().toString()); // 重点推荐
        assertEquals("新闻公告", ((TextView) tabs.getChildAt(1)).getText().toString());

        // the first category: a page of 10, then the last 2 at the foot
        final RefreshListView list = list(tab, 0);
        await(() -> rows(list) == 10);
        // Position 1 is the first article because the refreshable list keeps a header at position
        // 0.
        assertEquals("竞技场冲榜攻略", ((ArticleModel) list.getItemAtPosition(1)).title);
        // Dragging up from 370 to 10 scrolls to the foot, and a second drag there starts the next
        // page, which brings the two remaining articles.
        drag(list, 370, 10);
        drag(list, 370, 10); // stops at the foot
        await(() -> rows(list) == 12);

        // pulling down reloads the first page
        list.setSelection(0);
        // One frame lets the selection take effect in layout, so the drag starts with the list at
        // its top.
        frame();
        // Dragging down from 10 to 700 pulls the refresh header, and the reload replaces the
        // twelve rows with a first page of ten.
        drag(list, 10, 700);
        await(() -> rows(list) == 10);

        // a tap on a tab selects its page, whose list is of its category
        tabs.getChildAt(1).performClick();
        // The second tab's list lives in another pager fragment, which is looked up by its tag.
        final RefreshListView news = list(tab, 1);
        await(() -> rows(news) == 3);
        assertEquals(1, ((android.support.v4.view.ViewPager) host.findViewById(R.id.pager)).getCurrentItem());

        // a tap opens the article
        list.performItemClick(list, 1, 0);
        // The detail intent carries the tapped article as a serializable extra under
        // key_article_model.
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("3", ((ArticleModel) open.getSerializableExtra("key_article_model")).getArticleId());
    }

    @Test
    public void offlineTheTabOffersARetry() throws Exception {
        // The active network is kept so that the test can restore it later.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // Clearing both the active network and the info for its type makes the app see no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(net.getType(), null);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        articlesTab(host);
        final View retry = host.findViewById(com.brimemex.base.R.id.common_retry_layout);
        await(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(host.getString(R.string.net_error_retry_tips),
                ((TextView) host.findViewById(com.brimemex.base.R.id.common_retry_tv)).getText().toString());

        // With the network back, tapping retry must load the tab as usual.
        shadowOf(cm).setNetworkInfo(net.getType(), net);
        host.findViewById(com.brimemex.base.R.id.common_retry_img).performClick();
        // the pages' loads end here too, so none lands in the next test
        await(() -> tasksDone() && host.findViewById(R.id.indicator).getVisibility() == View.VISIBLE);
    }

    @Test
    public void readingAnArticleShowsItsPagePictureAndCommentCount() throws Exception {
        // The count of 12 set on the model must appear on the more-comments button.
        final ArticleDetailActivity a = detail(model("3", 12));
        final ShadowWebView web = shadowOf((android.webkit.WebView) a.findViewById(R.id.informationDetailWebView));
        // The page HTML is built after a background load, so the test waits for the WebView's
        // first loadDataWithBaseURL call.
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>竞技场冲榜攻略</h1>"));
        // Pictures in the page are wired to call the JavaScript interface named
        // imageOnClickHelper.
        assertTrue(html.contains("onclick=\"imageOnClickHelper.image("));
        assertEquals("更多评论(12)", ((TextView) a.findViewById(R.id.top_more_comment_btn)).getText().toString());

        // the page's picture opens the viewer, whose tap closes it
        String pic = "http://images.example/article/3.png";
        // The picture URL is passed in as the page's script would pass it, and the viewer's intent
        // must carry it under key_imgurl.
        js(web, pic);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(pic, viewer.getStringExtra("key_imgurl"));
        ArticleImageDetailActivity image = Robolectric.buildActivity(ArticleImageDetailActivity.class, viewer).setup().get();
        ShadowWebView imageWeb = shadowOf((android.webkit.WebView) image.findViewById(R.id.webView));
        // The viewer embeds the same URL as the src of its image.
        assertTrue(imageWeb.getLastLoadDataWithBaseURL().data.contains("src='" + pic + "'"));
        // The viewer exposes the same interface name, and a call on it must finish the viewer.
        js(imageWeb, pic);
        assertTrue(image.isFinishing());
    }

    @Test
    public void aVideoBecomesAPlayButton() throws Exception {
        final ArticleDetailActivity a = detail(model("8", 0));
        final ShadowWebView web = shadowOf((android.webkit.WebView) a.findViewById(R.id.informationDetailWebView));
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        String html = web.getLastLoadDataWithBaseURL().data;
        // The video in article 8 is replaced by a play prompt, so no video element reaches the
        // WebView.
        assertTrue(html.contains("点击播放视频"));
        assertFalse(html.contains("<video"));
    }

    @Test
    public void favouriteAndUnfavouriteNeedLogin() throws Exception {
        ArticleDetailActivity out = detail(model("5", 0));
        // When logged out, the collect button opens the login screen instead of saving.
        more(out).findViewById(R.id.top_collectBtn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // A one-element array lets the lambda record the last value: -1 means not yet called, then
        // 1 after a favourite and 0 after its removal.
        final int[] changed = {-1};
        ArticleDetailActivity.OnDataChangedListener listener = isFavo -> changed[0] = isFavo;
        final ArticleDetailActivity a = detail(model("5", 0), listener);
        // Waiting for the more button lets the favourite status load before the label is read.
        await(() -> a.findViewById(R.id.top_rightBtn).getVisibility() == View.VISIBLE);
        View pop = more(a);
        final TextView label = (TextView) pop.findViewById(R.id.collectButton_tv);
        assertEquals("收藏", label.getText().toString());

        pop.findViewById(R.id.top_collectBtn).performClick();
        await(() -> changed[0] == 1);
        assertEquals(a.getString(R.string.collectSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("取消", label.getText().toString());
        // Reading the favourites back from the server shows article 5 at the head of the list.
        assertEquals("5", new ArticleDownloader(a).getCollectArticleList("").getResult().get(0).getArticleId());

        // opened again, the status comes from the server
        final ArticleDetailActivity again = detail(model("5", 0), listener);
        await(() -> again.findViewById(R.id.top_rightBtn).getVisibility() == View.VISIBLE);
        assertEquals("取消", ((TextView) more(again).findViewById(R.id.collectButton_tv)).getText().toString());

        // The first page's pop is reused, so the removal goes through the activity that already
        // shows the favourite.
        pop.findViewById(R.id.top_collectBtn).performClick();
        await(() -> changed[0] == 0);
        assertEquals(a.getString(R.string.cancelCollectSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("收藏", label.getText().toString());
        // No entry for article 5 may remain on the server.
        for (CollectArticleModel c : new ArticleDownloader(a).getCollectArticleList("").getResult()) {
            assertFalse("5".equals(c.getArticleId()));
        }
    }

    @Test
    public void commentsPageAndPostingACommentOrAReplyAddsIt() throws Exception {
        logIn();
        // The intent carries the article id, its comment count and its page URL.
        Intent intent = ArticleCommentListActivity.getStartIntent(RuntimeEnvironment.getApplication(), "3", 12,
                "http://news.example/ldxy/article/3.html");
        final ArticleCommentListActivity a = Robolectric.buildActivity(ArticleCommentListActivity.class, intent).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.comment_list_refreshview);
        await(() -> rows(list) == 10);
        assertEquals("哪吒", comment(list, 1).user_nickname); // newest first
        // Two drags to the foot, as on the article tab, load the last two of the twelve comments.
        drag(list, 370, 10);
        drag(list, 370, 10);
        await(() -> rows(list) == 12);

        // Tapping the bottom bar opens the comment pop, and send fills its box and presses send.
        a.findViewById(R.id.bottom_comment_layout).performClick();
        send(a, "写得真好");
        // After a post, the list reloads its first page, so it returns to ten rows with the new
        // comment on top.
        await(() -> rows(list) == 10 && "写得真好".equals(comment(list, 1).content));
        assertEquals("评论成功.", ShadowToast.getTextOfLatestToast());
        assertEquals("tester", comment(list, 1).user_nickname);

        // a tap on a comment replies to its writer
        list.performItemClick(list, 2, 0);
        // A reply puts @nickname: in the hint, and the posted text begins with it.
        assertEquals("@哪吒:", popupText(a).getHint().toString());
        send(a, "同意");
        await(() -> "@哪吒:同意".equals(comment(list, 1).content));

        // the article page shows the comments posted here when it comes back
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        // The result carries commentNum 2: one for the comment and one for the reply.
        assertEquals(2, shadowOf(a).getResultIntent().getLongExtra("commentNum", 0));

        // posted from the article page's own bar, the comment counts on its button at once
        ArticleDetailActivity page = detail(model("3", 12));
        page.findViewById(R.id.bottom_comment_layout).performClick();
        send(page, "收藏了");
        final TextView more = (TextView) page.findViewById(R.id.top_more_comment_btn);
        // The count rises from the 12 on the model to 13 without reopening the page.
        await(() -> "更多评论(13)".equals(more.getText().toString()));
    }

    @Test
    public void aRefreshDuringTheNextPageLoadKeepsTheCommentsInOrder() throws Exception {
        Intent intent = ArticleCommentListActivity.getStartIntent(RuntimeEnvironment.getApplication(), "3", 12,
                "http://news.example/ldxy/article/3.html");
        final ArticleCommentListActivity a = Robolectric.buildActivity(ArticleCommentListActivity.class, intent).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.comment_list_refreshview);
        await(() -> rows(list) == 10);
        drag(list, 370, 10);
        drag(list, 370, 10); // the next page loads
        // One frame lets the next-page request start before the refresh is issued, so both
        // requests are in flight.
        frame();
        a.doRefresh(); // pulled down before it is back
        // Waits for both tasks to finish, not only for rows to appear.
        until(() -> tasksDone() && rows(list) >= 10);

        // The expected order is the server's first page followed by the page it returns for "10".
        List<ArticleComment> all = new ArrayList<ArticleComment>(new ArticleDownloader(a).getCommentList("3", "").getResult());
        all.addAll(new ArticleDownloader(a).getCommentList("3", "10").getResult());
        // Each shown row, shifted by one for the header, must match the server's order at its
        // index, so a late page may not land out of place.
        for (int i = 0; i < rows(list); i++) {
            assertEquals(all.get(i).comment_id, comment(list, i + 1).comment_id);
        }
    }

    @Test
    public void aRecycledCommentRowShowsItsPostTime() {
        ArticleComment untimed = new ArticleComment();
        ArticleComment timed = new ArticleComment();
        // Only the second comment has a post time.
        timed.post_time = 1423400000;
        ArticleCommentAdapter adapter = new ArticleCommentAdapter(RuntimeEnvironment.getApplication());
        adapter.setDatas(new ArrayList<ArticleComment>(Arrays.asList(untimed, timed)));
        // Row 0 has no post time, so its time view is hidden.
        View row = adapter.getView(0, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.comment_post_time).getVisibility());

        // Reusing that row for the timed comment must show the view again, so the adapter has to
        // reset what it hid.
        row = adapter.getView(1, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.comment_post_time).getVisibility());
    }

    @Test
    public void anEmptyOrTooLongCommentIsRefused() throws Exception {
        logIn();
        final ArticleDetailActivity a = detail(model("4", 1));
        a.findViewById(R.id.bottom_comment_layout).performClick();
        EditText box = popupText(a);
        // Text made only of spaces is refused.
        send(a, "   ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

        StringBuilder longText = new StringBuilder();
        // Twenty-five runs of ten characters make 250, which is over the 200 limit.
        for (int i = 0; i < 25; i++) {
            longText.append("一二三四五六七八九十");
        }
        a.findViewById(R.id.bottom_comment_layout).performClick();
        box.setText(null);
        // The box cuts the insert down to 200 characters and shows the over-limit toast.
        box.getText().insert(box.getSelectionStart(), longText); // typed or pasted at the cursor
        assertEquals("字数超200啦", ShadowToast.getTextOfLatestToast());
        assertEquals(200, box.getText().length());
        // A further insert in the middle of the full box must leave the text unchanged rather than
        // push characters off its end.
        box.setSelection(50);
        box.getText().insert(box.getSelectionStart(), "多打的字"); // typed in the middle of the full box
        assertEquals(longText.substring(0, 200), box.getText().toString());
        // Article 4 still has its single comment, so neither attempt was posted.
        assertEquals(1, new ArticleDownloader(a).getCommentList("4", "").getResult().size());
    }

    private void logIn() {
        // Copies the server account's uid and token into UserManager, which logs in without going
        // through the login screen.
        Users.User u = Users.find("username", "tester");
        UserInfo me = new UserInfo();
        me.setUserId(u.uid);
        me.setToken(u.token);
        me.setUserName("tester");
        users.setUser(me);
    }

    private static ArticleModel model(String id, long comments) {
        ArticleModel m = new ArticleModel();
        m.setArticleId(id);
        // The URL follows the same pattern as the comment list intents.
        m.setUrl("http://news.example/ldxy/article/" + id + ".html");
        m.setComment_count(comments);
        return m;
    }

    private static ArticleFragment articlesTab(FragmentActivity host) {
        ArticleFragment tab = new ArticleFragment();
        // Running the pending transaction at once gives the fragment its views before the test
        // looks them up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return tab;
    }

    private static ArticleDetailActivity detail(ArticleModel m) {
        return detail(m, null);
    }

    private static ArticleDetailActivity detail(ArticleModel m, ArticleDetailActivity.OnDataChangedListener l) {
        return Robolectric.buildActivity(ArticleDetailActivity.class,
                ArticleDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), m, 0, "test", l)).setup().get();
    }

    private static RefreshListView list(ArticleFragment tab, int page) {
        // Looks up the page fragment by the tag android:switcher:<pager id>:<page>, then finds its
        // list view.
        return (RefreshListView) tab.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
                .getView().findViewById(R.id.informationListView);
    }

    /** The rows of the list less its header and footer. */
    private static int rows(ListView list) {
        // Returns -1 before any adapter is set, so waits keep going; once an adapter is set, it is
        // expected to be the header wrapper.
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static ArticleComment comment(ListView list, int position) {
        return (ArticleComment) list.getItemAtPosition(position);
    }

    /** The pop of the "more" button: share and collect. */
    private static View more(Activity a) {
        a.findViewById(R.id.top_rightBtn).performClick();
        // The pop that the tap just showed is the latest popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** The text box of the comment pop that is showing. */
    private static EditText popupText(Activity a) {
        return (EditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.commentContent);
    }

    private static void send(Activity a, String text) {
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.commentContent)).setText(text);
        pop.findViewById(R.id.commentSend).performClick();
    }

    /** What the page's script does on a tap of the picture. */
    private static void js(ShadowWebView web, String src) throws Exception {
        Object helper = web.getJavascriptInterface("imageOnClickHelper");
        // The helper's class is unknown to the test, so its image method is found and invoked by
        // reflection.
        Method image = helper.getClass().getDeclaredMethod("image", String.class);
        image.setAccessible(true);
        image.invoke(helper, src);
    }

    /** A finger dragged from y0 to y1 over the list, held, then lifted (no fling). */
    private static void drag(View v, int y0, int y1) {
        long t0 = SystemClock.uptimeMillis();
        long t = t0;
        // Moves go in 20-pixel steps 10 ms apart; from 370 to 10 that makes 19 moves, at 370, 350,
        // and so on down to 10.
        int step = y1 > y0 ? 20 : -20;
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
        for (int y = y0; step > 0 ? y <= y1 : y >= y1; y += step) {
            v.dispatchTouchEvent(MotionEvent.obtain(t0, t += 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // The lift comes 500 ms after the last move, so the list sees no velocity and does not
        // fling.
        v.dispatchTouchEvent(MotionEvent.obtain(t0, t + 500, MotionEvent.ACTION_UP, 50, y1, 0));
    }

    /** Runs the main looper over the next frame (layout included). */
    private static void frame() {
        // Twenty milliseconds of looper time covers one frame, including any pending layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until done holds (the app's tasks run on background threads). */
    private static void await(BooleanSupplier done) throws Exception {
        // Runs at most 500 rounds, about ten seconds of real time; the sleep gives background
        // threads time, and the frame delivers what they post.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            frame();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
