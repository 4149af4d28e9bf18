/*
 * Each load runs AnswerDownloader on a background task and hands the result to the adapter on the
 * main thread. keyword and down_offset are the shared state that decides which page is requested
 * and whether a reply still applies, and the static float-activity slot is held only between
 * onCreate and onDestroy.
 */
package com.brimemex.pockethelper.answer;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.androidplus.os.PriorityAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brimemex.base.network.Result;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.PocketHelperApplication;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.answer.adapter.AnswerListAdapterForGame;
import com.brimemex.pockethelper.answer.bean.QuestionItemBean;
import com.brimemex.pockethelper.answer.network.AnswerDownloader;
import com.brimemex.pockethelper.answer.network.AnswerListInfo;

import java.util.ArrayList;

/**
 * 悬浮球打开的游戏内问答面板：输入即搜索，上拉加载下一页，点击展开问题全文。
 * 打开期间登记为悬浮Activity，悬浮球再次点击时关闭它。
 */
@ViewMapping(id = R.layout.answer_list_dialog)
public class AnswerListDialog extends Activity {
    @ViewMapping(id = R.id.answer_search_edit)
    private EditText mSearchEdit;

    @ViewMapping(id = R.id.answer_list)
    private PullToRefreshListView mAnswerList;

    private AnswerListAdapterForGame mAdapter;

    /**
     * Server cursor for the next page; an empty value asks for the first page, and it changes only
     * when a page returns items.
     */
    private String down_offset = "";

    /**
     * Latest trimmed search text; onPostExecute compares against it to drop replies meant for
     * older text.
     */
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the fields are used: it sets the layout and fills mSearchEdit and
        // mAnswerList, which are null until then.
        ViewMappingUtil.mapView(this, this);
        PocketHelperApplication.setFloatActivity(this);
        mAdapter = new AnswerListAdapterForGame(this);
        mAnswerList.setAdapter(mAdapter);
        // Only pulling up at the end of the list triggers a refresh, and that refresh loads the
        // next page.
        mAnswerList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mAnswerList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });
        mAnswerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // 列表头占一行
                mAdapter.showDetailQuestion(position - 1);
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new first-page load; no earlier request is cancelled, and
                // older replies are dropped in onPostExecute instead.
                keyword = s.toString().trim();
                loadData(true);
            }
        });
        loadData(true);
    }

    /** reset为true时取第一页并替换列表；过时关键字的结果丢弃 */
    private void loadData(final boolean reset) {
        // The task works on copies taken now, so later edits or paging cannot change what this
        // request asks for.
        final String word = keyword;
        final String offset = reset ? "" : down_offset;
        new PriorityAsyncTask<Void, Void, Result<AnswerListInfo>>() {
            @Override
            protected Result<AnswerListInfo> doInBackground(Void... params) {
                // Page size is 10; only the request keyword is lowercased, while keyword itself
                // keeps its case for the stale check.
                return new AnswerDownloader(AnswerListDialog.this).getAnswerListInfo(offset, "10", word.toLowerCase());
            }

            @Override
            protected void onPostExecute(Result<AnswerListInfo> result) {
                super.onPostExecute(result);
                // Called before any early return so the pull indicator always stops, even for
                // stale or failed replies.
                mAnswerList.onRefreshComplete();
                // Typing a and then ab starts two loads; if the reply for a arrives after keyword
                // became ab, it is discarded here.
                if (!word.equals(keyword)) {
                    return;
                }
                if (!result.isHasReturnValidCode()) {
                    Toast.makeText(AnswerListDialog.this,
                            Result.getErrorTips(AnswerListDialog.this, result.getErrorCode(), result.getMsg()),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Clearing waits for a valid reply, so a failed search leaves the old list on
                // screen.
                if (reset) {
                    mAdapter.clear();
                }
                ArrayList<QuestionItemBean> list = result.getResult().getQuestionItemBeanArrayList();
                if (list != null && list.size() > 0) {
                    mAdapter.addAll(list);
                    down_offset = result.getResult().getDown_offset();
                } else if (!reset) {
                    Toast.makeText(AnswerListDialog.this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the panel so the application no longer points at this destroyed Activity.
        PocketHelperApplication.setFloatActivity(null);
    }
}
