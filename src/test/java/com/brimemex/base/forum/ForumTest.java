/*
 * Robolectric tests drive the forum screens against StubServer: the list tab and the floating
 * list, the post page, the reply and publish editors and the picture viewer. Each test starts
 * logged out and calls `login()` when it needs a user, which writes a server-made account straight
 * into UserManager. The post page's HTML is read from the WebView shadow's last
 * `loadDataWithBaseURL`, link taps go straight to its WebViewClient, and later pages arrive as
 * scripts recorded by ScriptsWebView. Background work is awaited with `TestLooper.until`, which
 * fails after ten seconds.
 */
package com.brimemex.base.forum;

import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.base.forum.bean.CommentBean;
import com.brimemex.base.forum.bean.PostBean;
import com.brimemex.base.forum.bean.PostDetail;
import com.brimemex.base.forum.bean.PostList;
import com.brimemex.base.forum.bean.ReplyDetail;
import com.brimemex.base.forum.store.ForumStore;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.FullImageActivity;
import com.brimemex.base.user.LoginActivity;
import com.brimemex.base.user.UserManager;
import com.brimemex.base.user.info.UserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.StubServer;
import stubserver.Users;

/** The forum screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ForumTest.ScriptsWebView.class)
public class ForumTest {
    /**
     * Application context for UserManager and ForumStore; the login-gated tests rely on the
     * screens seeing the login stored through it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Keeps every script the page is given. */
    @Implements(WebView.class)
    public static class ScriptsWebView extends ShadowWebView {
        /**
         * Lives as long as the shadow and is never cleared, so `nextPage` notes its size before a
         * tap and reads only the entries added after it.
         */
        final List<String> scripts = new ArrayList<String>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Records before delegating, so the list keeps arrival order and the normal shadow
            // behaviour still runs.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void logout() {
        // Clears the device login before each test so one test's `login()` cannot carry into the
        // next.
        UserManager.getInstance(ctx).clearLogin();
    }

    // ---- the Forum tab

    @Test
    public void forumTabLoadsPagesAndReloads() throws Exception {
        ForumListFragment tab = showTab();
        PullToRefreshListView pull = (PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list);
        TextView page = (TextView) tab.getView().findViewById(R.id.forum_lis_page);
        // The label reads current/total; the first load shows page 1 of 2 with PAGE posts.
        until(() -> "1/2".equals(page.getText().toString()));
        assertEquals(PAGE, posts(pull).getCount());

        // Pull-up adds the next page to the posts already shown, so the count passes PAGE.
        pull(pull, true);
        until(() -> "2/2".equals(page.getText().toString()));
        assertTrue(posts(pull).getCount() > PAGE);
        // the last page turns pull-up off
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

        // Pull-down reloads from page 1 and replaces the list, so the count drops back to exactly
        // PAGE.
        pull(pull, false);
        until(() -> "1/2".equals(page.getText().toString()));
        assertEquals(PAGE, posts(pull).getCount());

        pull(pull, true);
        until(() -> "2/2".equals(page.getText().toString()));
        // The bottom refresh button also returns from the last page to page 1.
        tab.getView().findViewById(R.id.forum_list_bottom_refresh).performClick();
        until(() -> "1/2".equals(page.getText().toString()));
        assertEquals(PAGE, posts(pull).getCount());
    }

    @Test
    public void forumTabFoldsTopPostsAndOpensAPost() throws Exception {
        ForumListFragment tab = showTab();
        PullToRefreshListView pull = (PullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list);
        // `posts()` is null until the list has its adapter, so both parts of the check are needed.
        until(() -> posts(pull) != null && posts(pull).getCount() > 0);
        TextView fold = (TextView) tab.getView().findViewById(R.id.forum_top_post);

        // Unfolding puts the two top posts ahead of the page: 5 + 2 = 7 rows, the notice first;
        // folding again removes them.
        fold.performClick();
        assertEquals(PAGE + 2, posts(pull).getCount());
        assertEquals("【公告】论坛版规", posts(pull).getItem(0).getTitle());
        assertTrue(fold.getText().toString().startsWith("收起置顶帖"));
        fold.performClick();
        assertEquals(PAGE, posts(pull).getCount());
        assertTrue(fold.getText().toString().contains("展开置顶帖"));

        ListView list = pull.getRefreshableView();
        PostBean first = posts(pull).getItem(0);
        // List positions count header views, so `getHeaderViewsCount()` is the position of the
        // first post row.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.getId(), open.getStringExtra("post_pid"));
    }

    @Test
    public void forumTabPostNeedsALogin() throws Exception {
        ForumListFragment tab = showTab();
        // one title bar: the tab's
        assertEquals(View.GONE, tab.getView().findViewById(R.id.top_bar).getVisibility());
        // The post button sits in the host's title bar, so it is found from the root view with the
        // base module's id, not inside the fragment view.
        View post = tab.getView().getRootView().findViewById(com.brimemex.base.R.id.top_next_text);
        assertEquals("发帖", ((TextView) post).getText().toString());

        // Logged out, the tap opens LoginActivity instead of the editor.
        post.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(tab.getActivity()).getNextStartedActivity().getComponent().getClassName());

        login();
        post.performClick();
        Intent publish = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(PublishPostActivity.class.getName(), publish.getComponent().getClassName());
        // The editor gets the tab's forum id as the `fid` extra, the same 3009 the other tests
        // use.
        assertEquals("3009", publish.getStringExtra("fid"));
    }

    @Test
    public void recycledRowDropsTheAvatarOfItsLastPost() throws Exception {
        // Gson accepts the single-quoted JSON; only the first bean has an avatar URL.
        PostBean with = new Gson().fromJson("{'post_id':'1','post_authoravatar':'http://images.example/forum/avatar_1.png'}",
                PostBean.class);
        PostBean without = new Gson().fromJson("{'post_id':'2'}", PostBean.class);
        // Both post lists hold the same two beans, so each pass sees row 0 with an avatar and row
        // 1 without.
        ForumListAdapter adapter = new ForumListAdapter(ctx, new PostList(
                new ArrayList<PostBean>(Arrays.asList(with, without)), new ArrayList<PostBean>(Arrays.asList(with, without))));
        // common rows, then top rows
        for (boolean top : new boolean[] {false, true}) {
            adapter.notifyDataSetChanged(top);
            View row = adapter.getView(0, null, null);
            ImageView avatar = (ImageView) row.findViewById(R.id.image_avatar);
            // The avatar is set asynchronously; the CircleDrawable shows the first post's avatar
            // has arrived.
            until(() -> avatar.getDrawable() instanceof CircleBitmapDisplayer.CircleDrawable);
            // Reusing the row for the bean without an avatar must clear the image, or the recycled
            // row would keep the first post's avatar.
            adapter.getView(1, row, null);
            assertNull(avatar.getDrawable());
        }
    }

    // ---- the stand-alone list

    @Test
    public void floatingForumListClosesEveryScreen() throws Exception {
        // A plain list stays underneath to show that closing the floating one finishes it as well.
        Activity under = Robolectric.buildActivity(ForumListActivity.class,
                ForumListActivity.getLaunchIntent(ctx, "3009", "论坛", false)).setup().get();
        Intent intent = ForumListActivity.getLaunchIntent(ctx, "3009", "天涯", true);
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity list = Robolectric.buildActivity(ForumListActivity.class, intent).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.pull_refresh_list);
        until(() -> posts(pull) != null && posts(pull).getCount() == PAGE);
        assertEquals("天涯", ((TextView) list.findViewById(R.id.text_top_title)).getText().toString());
        // The floating list hides back and shows the given title; the plain one shows back and
        // hides close.
        assertEquals(View.GONE, list.findViewById(R.id.img_top_back).getVisibility());
        assertEquals(View.VISIBLE, under.findViewById(R.id.img_top_back).getVisibility());
        assertEquals(View.GONE, under.findViewById(R.id.text_close).getVisibility());

        // Close on the floating list finishes both screens, not only itself.
        list.findViewById(R.id.text_close).performClick();
        assertTrue(list.isFinishing());
        assertTrue(under.isFinishing());
    }

    // ---- reading a post

    @Test
    public void postShowsFloorsPagesAndPictures() throws Exception {
        PostDetailActivity post = openPost(PostDetailActivity.getLaunchIntent(ctx, "201"));
        WebView web = web(post);
        // With no previous page, the first render of post 201 counts: its title as an h1, the
        // first floors and none of the later floor.
        String html = waitForPage(web, null).data;
        assertTrue(html.contains("<h1 class='mainTit'>新手求问选门派</h1>"));
        assertTrue(html.contains("推荐天香"));
        assertFalse(html.contains("明白了"));
        // attachment 501 sits at its tag, 502 is appended as a link to the big picture
        assertTrue(html.contains("<img src=\"http://images.example/forum/attach_501.png\" />"));
        // Attachment 502 has no tag in the text, so it is appended in the link form that `click()`
        // later feeds back to open the big picture.
        assertTrue(html.contains("http://imageurl%3Dhttp%3A%2F%2Fimages.example/forum/attach_502.png"));

        // The later floor arrives only with the next-page scripts.
        assertTrue(nextPage(web).contains("明白了"));

        // a picture of the second page opens the viewer with every picture of the thread
        click(web, "kdjn://images.example/forum/tip.png");
        Intent viewer = shadowOf(post).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("http://images.example/forum/tip.png", viewer.getStringExtra("full_image_url"));
        assertTrue(viewer.getStringArrayListExtra("full_image_list").contains("http://images.example/forum/tip.png"));

        // The attachment link opens the in-page big picture instead of the viewer, and Back first
        // hides it.
        click(web, "http://imageurl%3Dhttp%3A%2F%2Fimages.example/forum/attach_502.png");
        View big = post.findViewById(R.id.forum_image_big);
        assertEquals(View.VISIBLE, big.getVisibility());
        post.onBackPressed();
        assertEquals(View.GONE, big.getVisibility());
    }

    @Test
    public void authorOnlyTogglesAndSurvivesAPullDown() throws Exception {
        PostDetailActivity post = openPost(PostDetailActivity.getLaunchIntent(ctx, "201"));
        WebView web = web(post);
        // Each render is a new LoadDataWithBaseURL object, so passing the last one makes
        // `waitForPage` wait for the next.
        ShadowWebView.LoadDataWithBaseURL all = waitForPage(web, null);

        // Tapping the title shows the author's floors only: the author's reply stays, the other
        // reply goes.
        post.findViewById(R.id.text_top_title).performClick();
        ShadowWebView.LoadDataWithBaseURL author = waitForPage(web, all);
        assertTrue(author.data.contains("多谢"));
        assertFalse(author.data.contains("推荐天香"));

        // the reload reads the author from the floors it keeps
        pull(post.findViewById(R.id.forum_comment_webview), false);
        // After the pull-down reload the page is still author-only.
        ShadowWebView.LoadDataWithBaseURL again = waitForPage(web, author);
        assertFalse(again.data.contains("推荐天香"));

        // A second title tap brings back every floor.
        post.findViewById(R.id.text_top_title).performClick();
        assertTrue(waitForPage(web, again).data.contains("推荐天香"));
        // the viewer lists each picture of the page once after the switches
        assertViewerListsEachPictureOnce(post, web);
    }

    @Test
    public void likeNeedsALoginAndCountsOnce() throws Exception {
        PostDetailActivity post = openPost(PostDetailActivity.getLaunchIntent(ctx, "201"));
        WebView web = web(post);
        ShadowWebView.LoadDataWithBaseURL page = waitForPage(web, null);
        // Liking while logged out opens LoginActivity.
        click(web, "http://likePid=2003");
        assertEquals(LoginActivity.class.getName(), shadowOf(post).getNextStartedActivity().getComponent().getClassName());

        login();
        // Reads floor 2003's count first; e.g. 3 here means the reloaded page must show 4.
        int likes = likes(page.data, "2003");
        click(web, "http://likePid=2003");
        // A like updates the open page through this javascript URL rather than a reload, so the
        // count is checked after a pull-down.
        until(() -> "javascript:updateCommentLikeNum(2003)".equals(shadowOf(web).getLastLoadedUrl()));
        pull(post.findViewById(R.id.forum_comment_webview), false);
        assertEquals(likes + 1, likes(waitForPage(web, page).data, "2003"));

        // A second like of the same floor is refused with a toast.
        click(web, "http://likePid=2003");
        until(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void postGivenAsABeanOpens() throws Exception {
        PostBean bean = new PostBean();
        // A bean with only the id set is enough to open the post.
        bean.setId("101");
        PostDetailActivity post = openPost(PostDetailActivity.getLaunchIntent(ctx, bean));
        assertTrue(waitForPage(web(post), null).data.contains("论坛版规"));
    }

    @Test
    public void titleShowsAsTextAndSecureLinksOpen() throws Exception {
        login();
        // Posts straight through ForumStore on the test thread, with < and > in the title.
        Result<ReplyDetail> sent = new ForumStore(ctx).sendPost("3010", "0", "力量<敏捷还是>体质?", "求解答",
                "", UserManager.getInstance(ctx).getUser().getToken());
        PostDetailActivity post = openPost(PostDetailActivity.getLaunchIntent(ctx, sent.getResult().tid));
        WebView web = web(post);
        // The title is HTML-escaped in the h1, so it shows as text, not markup.
        assertTrue(waitForPage(web, null).data.contains("<h1 class='mainTit'>力量&lt;敏捷还是&gt;体质?</h1>"));

        // An https link leaves the app as an ACTION_VIEW intent for that address.
        click(web, "https://news.example/guide");
        Intent browser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/guide", browser.getDataString());
    }

    // ---- replying

    @Test
    public void replyToAFloorAppearsInTheThread() throws Exception {
        PostDetailActivity post = openPost(PostDetailActivity.getLaunchIntent(ctx, "201"));
        WebView web = web(post);
        ShadowWebView.LoadDataWithBaseURL page = waitForPage(web, null);
        login();
        // `replyIndex=1` answers a floor, so `reply_owner` is false; the default of true makes a
        // missing extra fail the check.
        click(web, "http://replyIndex=1");
        Intent replyIntent = shadowOf(post).getNextStartedActivity();
        assertFalse(replyIntent.getBooleanExtra("reply_owner", true));

        ReplyPostActivity reply = Robolectric.buildActivity(ReplyPostActivity.class, replyIntent).setup().get();
        ((EditText) reply.findViewById(R.id.reply_post_message)).setText("同意楼上:gutian_2:");
        // Sending finishes the editor with the reply-success code and the new floor as the
        // `commentList` extra.
        reply.findViewById(R.id.text_top_right).performClick();
        until(reply::isFinishing);
        assertEquals(PostDetailActivity.RESULT_CODE_REPLY_SUCCESS, shadowOf(reply).getResultCode());
        CommentBean floor = (CommentBean) shadowOf(reply).getResultIntent().getSerializableExtra("commentList");

        // Hands the editor's result to the post page as `onActivityResult` would, which makes it
        // reload.
        shadowOf(post).receiveResult(replyIntent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        String html = waitForPage(web, page).data;
        // the new floor is on the last page
        String more = html;
        // Page 1 marks more pages with `var hasNext = true`, each later batch with a leading
        // `javascript:hasNext=true` script; the loop gathers pages until neither shows.
        while (more.contains("var hasNext = true") || more.startsWith("javascript:hasNext=true")) {
            more = nextPage(web);
            html += more;
        }
        // The new floor quotes floor 2 and its author, then the message with `:gutian_2:` turned
        // into the smiley image.
        assertTrue(html.contains("<blockquote>回复 2楼 青衫客：推荐天香，奶妈好组队。</blockquote>同意楼上"
                + "<img src=\"http://images.example/static/image/smiley/gutian_2.png\" />"));
        assertTrue(html.contains(floor.getNumber()));
        // the reload lists each picture of the thread once for the viewer
        assertViewerListsEachPictureOnce(post, web);

        // the list learns the new reply count
        post.finish();
        // Finishing the post page returns the reply-success code and `replyNum`, which must match
        // the count the server now reports.
        assertEquals(PostDetailActivity.RESULT_CODE_REPLY_SUCCESS, shadowOf(post).getResultCode());
        Result<PostDetail> thread = new ForumStore(ctx).getCommentList("201", "", false, 0);
        assertEquals(thread.getResult().getReplies(), shadowOf(post).getResultIntent().getStringExtra("replyNum"));
    }

    @Test
    public void replyButtonOpensTheEditorForThePost() throws Exception {
        PostDetailActivity post = openPost(PostDetailActivity.getLaunchIntent(ctx, "201"));
        waitForPage(web(post), null);
        login();
        post.findViewById(R.id.text_top_right).performClick();
        // The reply button answers the post itself: `reply_owner` is true, defaulting to false if
        // absent, and the post bean comes along.
        Intent reply = shadowOf(post).getNextStartedActivity();
        assertEquals(ReplyPostActivity.class.getName(), reply.getComponent().getClassName());
        assertTrue(reply.getBooleanExtra("reply_owner", false));
        assertEquals("201", ((PostBean) reply.getSerializableExtra("post")).getId());
    }

    @Test
    public void selectDialogWithoutAListenerKeepsTheTap() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SelectDialog dialog = new SelectDialog(host, new String[] {"相机拍摄", "手机相册", "取消"});
        dialog.show();
        ListView list = (ListView) dialog.findViewById(R.id.select_list);
        // With no listener set, tapping item 1 still records it as selected and closes the dialog.
        list.performItemClick(null, 1, 1);
        assertEquals(1, dialog.getSelectedItemPosition());
        assertFalse(dialog.isShowing());
    }

    // ---- publishing

    @Test
    public void publishedPostWithPhotosAppearsInTheList() throws Exception {
        login();
        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class,
                PublishPostActivity.getLaunchIntent(ctx, "3009")).setup().get();
        ((EditText) publish.findViewById(R.id.reply_post_subject)).setText("新人报到");
        ((EditText) publish.findViewById(R.id.reply_post_message)).setText("大家好:gutian_1:");
        addPhoto(publish);
        addPhoto(publish);
        GridView photos = (GridView) publish.findViewById(R.id.reply_post_gridview);
        // Two photos plus the add slot make three grid items.
        assertEquals(3, photos.getAdapter().getCount());
        // the strip shows the two photos and the add slot in one row
        until(() -> !photos.isLayoutRequested() && photos.getNumColumns() == 3);

        // Sending uploads the post; the editor finishes with the success toast.
        publish.findViewById(R.id.text_top_right).performClick();
        until(publish::isFinishing);
        assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());

        // The new post is read back from the server as the first of forum 3009's list.
        PostBean first = new ForumStore(ctx).getPostList("3009", null).getResult().getPostlist().get(0);
        assertEquals("新人报到", first.getTitle());
        String message = new ForumStore(ctx).getCommentList(first.getId(), "", false, 0).getResult()
                .getCommentList().get(0).getMessage();
        assertTrue(message.startsWith("大家好<img src=\"http://images.example/static/image/smiley/gutian_1.png\" />"));
        // Two attachment markers split the message into three pieces, so 3 − 1 = 2, as long as
        // something follows the last marker.
        assertEquals(2, message.split("\\[附件:").length - 1);
    }

    @Test
    public void publishRefusesBadInput() throws Exception {
        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class,
                PublishPostActivity.getLaunchIntent(ctx, "3009")).setup().get();
        EditText title = (EditText) publish.findViewById(R.id.reply_post_subject);
        EditText message = (EditText) publish.findViewById(R.id.reply_post_message);
        View send = publish.findViewById(R.id.text_top_right);

        // Empty title and message while logged out: the title check answers first.
        send.performClick();
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        title.setText("标题");
        message.setText("你好");
        // With both filled, a logged-out send opens LoginActivity.
        send.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());

        login();
        message.setText("");
        // An emoji appended as a surrogate pair is filtered out: the text stays empty and a toast
        // explains.
        message.getText().append("\uD83D\uDE00");
        assertEquals("", message.getText().toString());
        assertEquals("暂不支持输入表情符号", ShadowToast.getTextOfLatestToast());
        message.setText("ab");
        // Two characters fall below the four-character minimum.
        send.performClick();
        assertEquals("发帖内容不得少于4个字符", ShadowToast.getTextOfLatestToast());
        // 5001 copies of one CJK character already get the too-long toast, whose text names 10000.
        message.setText(new String(new char[5001]).replace('\0', '字'));
        send.performClick();
        assertEquals("发帖内容不得大于10000个字符", ShadowToast.getTextOfLatestToast());

        // After seven photos position 7 is the add slot, and tapping it is refused with the
        // maximum toast.
        for (int i = 0; i < 7; i++) {
            addPhoto(publish);
        }
        GridView photos = (GridView) publish.findViewById(R.id.reply_post_gridview);
        photos.performItemClick(null, 7, 7);
        assertEquals("最多上传7张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }

    // ---- helpers

    private static final int PAGE = 5;

    private ForumListFragment showTab() {
        // `executePendingTransactions` makes the fragment's view exist before returning; `commit`
        // alone only schedules the add.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ForumListFragment tab = new ForumListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return tab;
    }

    private static ForumListAdapter posts(PullToRefreshListView pull) {
        // The list has header views, so its adapter wraps the ForumListAdapter; before one is set
        // both are null.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) pull.getRefreshableView().getAdapter();
        return adapter == null ? null : (ForumListAdapter) adapter.getWrappedAdapter();
    }

    /** Taps a picture of the page and checks that the viewer gets each picture once. */
    private static void assertViewerListsEachPictureOnce(PostDetailActivity post, WebView web) {
        click(web, "kdjn://images.example/forum/tip.png");
        List<String> pictures = shadowOf(post).getNextStartedActivity().getStringArrayListExtra("full_image_list");
        // A set drops duplicates, so equal sizes mean no repeats; e.g. [a, b, a] gives 2 against 3
        // and fails.
        assertEquals(new HashSet<>(pictures).size(), pictures.size());
    }

    private PostDetailActivity openPost(Intent intent) {
        return Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
    }

    private static WebView web(PostDetailActivity post) {
        // The inner WebView holds the shadow and client the other helpers use.
        return ((com.handmark.pulltorefresh.library.PullToRefreshWebView) post.findViewById(R.id.forum_comment_webview))
                .getRefreshableView();
    }

    /** Waits for a page other than previous. */
    private static ShadowWebView.LoadDataWithBaseURL waitForPage(WebView web, ShadowWebView.LoadDataWithBaseURL previous)
            throws Exception {
        // Compares by reference: null accepts any page, otherwise only a later render counts, even
        // with the same HTML.
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL() != previous);
        return shadowOf(web).getLastLoadDataWithBaseURL();
    }

    /** Taps "next page" and answers the scripts that add its floors. */
    private static String nextPage(WebView web) throws Exception {
        List<String> scripts = ((ScriptsWebView) shadowOf(web)).scripts;
        int before = scripts.size();
        click(web, "http://type=nextPage");
        // A next page arrives as exactly three scripts; joined, they are what the tests search.
        until(() -> scripts.size() == before + 3);
        return String.join("", scripts.subList(before, before + 3));
    }

    /** A tap on a link of the page. */
    private static void click(WebView web, String url) {
        // Calls the page's WebViewClient as a tapped link would reach it; the return value is
        // ignored.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private static int likes(String html, String pid) {
        // The count is the digits in the element with id `likePid_` plus the floor id; a missing
        // element fails the test.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("id='likePid_" + pid + "'>(\\d+)<").matcher(html);
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /** The gesture's effect: the list's own pull listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void pull(View view, boolean up) throws Exception {
        // Reads the listener from PullToRefreshBase's private field and runs the refresh the
        // gesture would start, without touch events.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(view);
        if (up) {
            listener.onPullUpToRefresh((PullToRefreshBase) view);
        } else {
            listener.onPullDownToRefresh((PullToRefreshBase) view);
        }
    }

    /** A picture picked from the album. */
    private static void addPhoto(PublishPostActivity activity) throws Exception {
        // The temp file is returned as the album's pick through `onActivityResult` with the album
        // request code.
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        activity.onActivityResult(PhotoSelect.REQUEST_CODE_LAUNCHALBUM, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
    }

    /** A user of the server, logged in on the device. */
    private void login() {
        // Creates a server account whose username is built from its uid, then stores id, token and
        // name in UserManager without the login screen.
        Users.User user = Users.add("secret");
        user.info.put("username", "小白" + user.uid);
        UserInfo info = new UserInfo();
        info.setUserId(user.uid);
        info.setToken(user.token);
        info.setUserName(user.info.get("username"));
        UserManager.getInstance(ctx).setUser(info);
    }

}
