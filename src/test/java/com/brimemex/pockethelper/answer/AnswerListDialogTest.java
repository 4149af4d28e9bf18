/*
 * Opens the floating question panel under Robolectric against StubServer and walks through one
 * session: a first page of ten, a pull that adds the next ten, a typed search, and a tap that
 * unfolds a row. It also checks that the application holds the panel as its float activity while
 * the panel lives and clears it on destroy. waitFor polls each condition while advancing both real
 * time and the paused main looper.
 */
package com.brimemex.pockethelper.answer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brimemex.pockethelper.PocketHelperApplication;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.answer.bean.QuestionItemBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnswerListDialogTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /**
     * Polls for up to ten seconds. The real sleep lets background loads progress, and idling the
     * main looper by the same 20 ms delivers the results they post to it. On timeout, the final
     * assertion fails.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.call());
    }

    /** 列表项，不含下拉列表的头尾 */
    private static int count(ListView lv) {
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static boolean allAbout(final ListView lv, String word) {
        for (int i = 0; i < count(lv); i++) {
            QuestionItemBean q = (QuestionItemBean) lv.getItemAtPosition(i + lv.getHeaderViewsCount());
            if (!(q.getQuestion() + q.getReply()).contains(word)) {
                return false;
            }
        }
        // An empty list would pass the loop vacuously, so at least one row is required.
        return count(lv) > 0;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void loadsPagesSearchesAndUnfolds() throws Exception {
        ActivityController<AnswerListDialog> controller = Robolectric.buildActivity(AnswerListDialog.class).setup();
        AnswerListDialog panel = controller.get();
        assertEquals(panel, PocketHelperApplication.getFloatActivity());
        PullToRefreshListView list = (PullToRefreshListView) panel.findViewById(R.id.answer_list);
        final ListView lv = list.getRefreshableView();
        waitFor(() -> count(lv) == 10);

        // 上拉：手势由下拉库识别，这里调用面板注册的监听
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        // This panel registers the one-way listener held in mOnRefreshListener, and its onRefresh
        // appends the next page, taking the rows from 10 to 20.
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
        waitFor(() -> count(lv) == 20);

        ((EditText) panel.findViewById(R.id.answer_search_edit)).setText("宠物");
        // Waits until every row's question or reply contains the typed word.
        waitFor(() -> allAbout(lv, "宠物"));

        ListAdapter adapter = lv.getAdapter();
        // This adapter is the header wrapper, so index 1 is the first question; a fresh view is
        // rendered each time to read the current fold state.
        TextView question = (TextView) adapter.getView(1, null, lv).findViewById(R.id.answer_item_question);
        assertEquals(1, question.getMaxLines());
        lv.performItemClick(null, 1, 0);
        question = (TextView) adapter.getView(1, null, lv).findViewById(R.id.answer_item_question);
        // Once unfolded, the question's line limit is lifted to Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, question.getMaxLines());

        controller.destroy();
        assertNull(PocketHelperApplication.getFloatActivity());
    }
}
