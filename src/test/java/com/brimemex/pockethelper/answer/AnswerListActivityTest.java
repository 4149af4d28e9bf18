/*
 * Runs the question list activity under Robolectric against StubServer and compares what its list
 * shows with the questions.json fixture. Each test opens a fresh activity and waits for the first
 * page of ten. It then types a search, calls the pull-to-refresh listener directly, or taps rows.
 * Waits go through TestLooper.until, and tasksDone is added where two background loads can
 * overlap. The helpers unwrap the header adapter so that row indexes count only questions, and
 * they reach the registered refresh listener by reflection.
 */
package com.brimemex.pockethelper.answer;

import static com.brimemex.base.TestLooper.tasksDone;
import static com.brimemex.base.TestLooper.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.answer.adapter.AnswerListAdapter;
import com.brimemex.pockethelper.answer.adapter.AnswerListAdapterForGame;
import com.brimemex.pockethelper.answer.bean.QuestionItemBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Data;
import stubserver.StubServer;

/** The question list against the stand-in server's questions. */
@RunWith(RobolectricTestRunner.class)
public class AnswerListActivityTest {
    /**
     * Parsed fixture, reloaded for each test, that gives the expected questions, their order and
     * the empty-result text.
     */
    private JsonObject data;
    private AnswerListActivity activity;
    private PullToRefreshListView list;
    private EditText edit;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; every test's activity loads its data from it.
        StubServer.start();
    }

    @Before
    public void open() throws Exception {
        data = Data.load("home/questions.json").getAsJsonObject();
        activity = Robolectric.buildActivity(AnswerListActivity.class, AnswerListActivity.getLaunchIntent(
                RuntimeEnvironment.getApplication())).setup().get();
        list = (PullToRefreshListView) activity.findViewById(R.id.answer_list);
        edit = (EditText) activity.findViewById(R.id.answer_search_edit);
        // The first page loads in the background, so a test starts only once ten questions are
        // listed.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return adapter().getCount() == 10;
            }
        });
    }

    @Test
    public void questionsLoadTypingSearchesAndPullDownClearsTheSearch() throws Exception {
        JsonArray questions = data.getAsJsonArray("questions");
        // The first row matches the fixture's first question, so the list keeps the server's
        // order.
        assertEquals(questions.get(0).getAsJsonObject().get("question").getAsString(), item(0).getQuestion());

        // Typing alone, with no search key, is what starts the search here.
        edit.setText("帮派");
        until(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < adapter().getCount(); i++) {
                    if (!(item(i).getQuestion() + item(i).getReply()).contains("帮派")) {
                        return false;
                    }
                }
                // The loop above passes vacuously on an empty adapter, such as while the search is
                // loading, so at least one row is also required.
                return adapter().getCount() > 0;
            }
        });

        // Pulling down must clear the search box and bring back the unfiltered first page of ten.
        refreshListener().onPullDownToRefresh(list);
        assertEquals("", edit.getText().toString());
        until(new Callable<Boolean>() {
            public Boolean call() {
                return adapter().getCount() == 10;
            }
        });
    }

    @Test
    public void aPullUpWhileASearchLoadsLeavesTheSearchResultsOnly() throws Exception {
        // Counts the fixture questions whose question or reply contains the word; the search must
        // produce exactly this many rows.
        int found = 0;
        for (JsonElement q : data.getAsJsonArray("questions")) {
            JsonObject o = q.getAsJsonObject();
            found += (o.get("question").getAsString() + o.get("reply").getAsString()).contains("帮派") ? 1 : 0;
        }
        edit.setText("帮派");
        // The page request now races the search, and the final list must hold only the search's
        // rows, with no page appended to them or replacing them.
        refreshListener().onPullUpToRefresh(list); // before the search is back
        until(new Callable<Boolean>() {
            public Boolean call() {
                // tasksDone makes the wait outlast both requests, so a late page load would show
                // up in the count below.
                return tasksDone() && adapter().getCount() > 0;
            }
        });
        assertEquals(found, adapter().getCount());
        for (int i = 0; i < found; i++) {
            assertTrue((item(i).getQuestion() + item(i).getReply()).contains("帮派"));
        }
    }

    @Test
    public void theSearchKeyRefusesEmptyText() {
        // Spaces alone count as empty, so the search key shows a toast instead of searching.
        edit.setText("  ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullUpPagesToTheEnd() throws Exception {
        final int total = data.getAsJsonArray("questions").size();
        // Pulls pages until they cover the fixture; with 25 questions, i=2 expects 20 rows, i=3
        // expects 25 (min caps the short last page), and i=4 stops because 30 is not below 25.
        for (int i = 2; (i - 1) * 10 < total; i++) {
            final int expected = Math.min(i * 10, total);
            refreshListener().onPullUpToRefresh(list);
            until(new Callable<Boolean>() {
                public Boolean call() {
                    return adapter().getCount() == expected;
                }
            });
        }
        // The last row carries the last fixture id and the count matches, so the pages were
        // appended in order.
        assertEquals(data.getAsJsonArray("questions").get(total - 1).getAsJsonObject().get("id").getAsString(),
                item(total - 1).getId());

        // One pull past the end must show the no-more-data toast and leave the count unchanged.
        refreshListener().onPullUpToRefresh(list);
        until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(total, adapter().getCount());
    }

    @Test
    public void aTapUnfoldsAQuestionAndASecondFoldsIt() {
        ListView lv = list.getRefreshableView();
        assertEquals(1, question(lv).getMaxLines());

        // Position 1 is the first question because the refreshable list holds a header at position
        // 0; question() renders adapter row 0 afresh, so it reflects the stored fold state.
        lv.performItemClick(null, 1, 0);
        assertTrue(question(lv).getMaxLines() > 1);

        lv.performItemClick(null, 1, 0);
        assertEquals(1, question(lv).getMaxLines());
    }

    @Test
    public void noResultShowsTheServerText() throws Exception {
        edit.setText("zzzz");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.answer_list_no_content_layout).getVisibility() == View.VISIBLE;
            }
        });

        TextView text = (TextView) activity.findViewById(R.id.answer_list_no_content_text);
        assertEquals(data.get("desc_empty").getAsString().replace("搜索词", "zzzz"), text.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.answer_list_content_layout).getVisibility());
    }

    @Test
    public void aPositionAtTheSizeGivesTheLastQuestion() {
        // Two questions that carry only an id are enough to index both adapters.
        List<QuestionItemBean> beans = new Gson().fromJson("[{\"id\":\"1\"},{\"id\":\"2\"}]",
                new TypeToken<List<QuestionItemBean>>() {
                }.getType());
        AnswerListAdapter adapter = new AnswerListAdapter(activity);
        adapter.addAll(beans);
        AnswerListAdapterForGame game = new AnswerListAdapterForGame(activity);
        game.addAll(beans);

        // Both adapters answer a position equal to their size with the last item instead of
        // throwing.
        assertEquals("2", ((QuestionItemBean) adapter.getItem(2)).getId());
        assertEquals("2", ((QuestionItemBean) game.getItem(2)).getId());
    }

    private TextView question(ListView lv) {
        return (TextView) adapter().getView(0, null, lv).findViewById(R.id.answer_item_question);
    }

    private ListAdapter adapter() {
        ListAdapter a = list.getRefreshableView().getAdapter();
        // The refreshable list wraps the adapter for its header and footer; unwrapping it gives
        // indexes that count only questions.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private QuestionItemBean item(int i) {
        return (QuestionItemBean) adapter().getItem(i);
    }

    @SuppressWarnings("unchecked")
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener() throws Exception {
        // The activity registers its two-way listener in this private field of the pull-to-refresh
        // base, and calling it directly skips gesture recognition.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
    }

}
