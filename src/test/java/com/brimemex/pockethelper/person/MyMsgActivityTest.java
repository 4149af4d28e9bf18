/*
 * Exercises MyMsgActivity for a logged-in user. Notices from the server must be stored in
 * MessageStore, listed newest first in pages of 10, and deleted by long press. Replies to the
 * user's comments, made by posting comments as a second user, must be answerable from a popup and
 * must link to their article. open() starts a new activity each time and reassigns list, so row()
 * and the long press always act on the latest one.
 */
package com.brimemex.pockethelper.person;

import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimemex.base.widget.RefreshListView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.ArticleDetailActivity;
import com.brimemex.pockethelper.person.bean.MessageBean;
import com.brimemex.pockethelper.person.db.MessageStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Users;

/** Messages: the notices of stubs/data/person/messages.json (s1..s11, s11 newest) and replies to the user's comments. */
@RunWith(RobolectricTestRunner.class)
public class MyMsgActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RefreshListView list;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Starts the activity and waits until its adapter holds rows items.
     */
    private MyMsgAdapter open(final int rows) throws Exception {
        list = (RefreshListView) Robolectric.setupActivity(MyMsgActivity.class).findViewById(R.id.msg_listview);
        final MyMsgAdapter adapter = (MyMsgAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        until(() -> adapter.getCount() == rows);
        return adapter;
    }

    @Test
    public void messagesComeIntoTheDatabaseListNewestFirstPageFromItAndDelete() throws Exception {
        PersonTesting.login("唐僧");
        // Only 10 of the 11 notices fit the first page, with s11 on top.
        final MyMsgAdapter adapter = open(10);
        assertEquals("s11", adapter.getItem(0).getMsg_id());

        list.onScroll(list, 0, list.getCount(), list.getCount());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        until(() -> adapter.getCount() == 11);
        // The second page adds only the oldest notice, s1.
        assertEquals("s1", adapter.getItem(10).getMsg_id());

        // the server delivers each message once: a second visit lists them from the database
        final MyMsgAdapter again = open(10);
        // Position 1 is the first item, s11, and option 0 deletes it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list)).performItemClick(null, 0, 0);
        assertEquals(9, again.getCount());
        assertEquals("s10", again.getItem(0).getMsg_id());
        // Row 0 of the first database page is also s10, so the deletion reached the store as well
        // as the list.
        assertEquals("s10", new MessageStore(app).getListBylimit(0).get(0).getMsg_id());
    }

    private void reply(Users.User from, Users.User to, String articleId, String text) throws Exception {
        // Posts as from, replying to to. The content starts with "@", to's username and a colon,
        // the prefix that answer() later searches for.
        PersonTesting.post("https://api.example/ldxy/user_api/commit_comment", "uid", from.uid, "token", from.token,
                "article_id", articleId, "reply_user_id", to.uid, "reply_content", "@" + to.info.get("username") + ":" + text);
    }

    private String comments(String articleId) throws Exception {
        // Returns the raw reply text of the article's comment list.
        return PersonTesting.post("https://api.example/ldxy/cms_api/comment_list", "article_id", articleId);
    }

    private View row(MyMsgAdapter adapter, String newsId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            MessageBean m = adapter.getItem(i);
            // Only type 2 messages with a matching news_id count, and the first of them is rebuilt
            // with a null convertView.
            if (m.getType() == 2 && newsId.equals(m.getNews_id())) {
                return adapter.getView(i, null, list);
            }
        }
        throw new AssertionError("no reply on article " + newsId);
    }

    /** A reply posts a comment on the article of the message replied to, each time. */
    private void answer(View row, final String text, final String articleId) throws Exception {
        // The reply button opens a popup, and the test takes the latest popup window's content.
        // The wait ends once the comment list of the article contains the answer, prefixed with
        // the other user's name.
        row.findViewById(R.id.btn_reply).performClick();
        View pop = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.commentContent)).setText(text);
        pop.findViewById(R.id.commentSend).performClick();
        until(() -> comments(articleId).contains("@悟空:" + text));
    }

    @Test
    public void aNewsReplyIsAnsweredOnItsArticleAndItsTitleOpensTheArticle() throws Exception {
        Users.User me = PersonTesting.login("唐僧");
        Users.User other = Users.add("pass1234");
        // A fixed username, so the "@name:" prefixes and the msg_from text can be checked.
        other.info.put("username", "悟空");
        // articles no other test comments on: the server lives for the whole test run
        reply(other, me, "16", "第一阵容很强");
        reply(other, me, "17", "学到了");
        // The two replies are among the 10 rows of the first page.
        MyMsgAdapter adapter = open(10);
        View onLast = row(adapter, "17");
        assertEquals("悟空", ((TextView) onLast.findViewById(R.id.msg_from)).getText().toString());
        // The post title must start with its fixed prefix.
        assertTrue(((TextView) onLast.findViewById(R.id.post_title)).getText().toString().startsWith("原帖："));

        answer(onLast, "谢谢", "17");
        // Each answer has to land on its own article. The toast checked below is the one left by
        // the second send.
        answer(row(adapter, "16"), "同意", "16");
        assertEquals("评论成功.", ShadowToast.getTextOfLatestToast());

        // Tapping the title must start ArticleDetailActivity.
        onLast.findViewById(R.id.post_title).performClick();
        assertEquals(ArticleDetailActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
