/*
 * Shows the message list, backed by a local MessageStore that a server download fills. A pull
 * refresh, and the first load in onCreate, downloads messages, saves them to the store and lists
 * the store's first page through MyMsgAdapter. Scrolling to the bottom then reads more store rows,
 * starting at the count of rows already listed. A long press deletes a row from the adapter and
 * the store, and a row's reply button comes back to showPop to open a comment popup. The flags
 * mIsLoading and mIsScrollFoot gate bottom loads, and one footer view at a time shows the load
 * state text.
 */
package com.brimemex.pockethelper.person;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.util.LayoutUtil;
import com.brimemex.base.network.Result;
import com.brimemex.base.util.LoadingHelper;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.RefreshListHelp;
import com.brimemex.base.widget.RefreshListView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.ArticleCommentPopWindow;
import com.brimemex.pockethelper.article.bean.ArticleComment;
import com.brimemex.pockethelper.person.bean.MessageBean;
import com.brimemex.pockethelper.person.bean.MessageResult;
import com.brimemex.pockethelper.person.db.MessageStore;
import com.brimemex.pockethelper.person.net.PersonOwersDownloader;

import java.sql.SQLException;
import java.util.List;

@ViewMapping(id = R.layout.activity_msgcentre)
public class MyMsgActivity extends Activity implements View.OnClickListener {
    private String TAG = "MsgActivity";
    private MyMsgAdapter mAdapter;

    private ArticleCommentPopWindow mCommentPop;
    @ViewMapping(id = R.id.msg_listview)
    private RefreshListView mListView;
    @ViewMapping(id = R.id.top_title)
    private TextView top_title;
    @ViewMapping(id = R.id.top_return)
    private TextView top_return;
    @ViewMapping(id = R.id.top_rightBtn)
    private TextView top_rightBtn;
    private LoadingHelper loadingHelper;

    /**
     * Set in onDestroy; after that, PullRefreshTask's onPostExecute still ends the refresh but
     * leaves the other views alone.
     */
    private boolean mThreadCancle;
    private TextView mFooterView;
    private MessageStore mStore;
    /**
     * True from the start of a bottom load until GetDataTask's onPostExecute, so another idle
     * scroll at the bottom starts nothing in between.
     */
    private boolean mIsLoading = false;
    /**
     * Updated on every scroll and counts header and footer rows as well as message rows.
     */
    private boolean mIsScrollFoot;
    /**
     * Store page index, counted up by each bottom load. PullRefreshTask resets it to 0 and reads
     * its first page from there; GetDataTask reads on from the rows already listed.
     */
    private int mDBPage = 0;
    /**
     * Set only after the first task is started; the retry click clears it again so the loading
     * page can show.
     */
    private boolean isPullTask;//为true时刷新不显示加载页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewMapping fields from the layout; initViews and initActions use those
        // fields, so this must run first.
        ViewMappingUtil.mapView(this, this);
        initViews();
        initActions();
        // Started with no params; PullRefreshTask ignores them and always reads from store page 0.
        new PullRefreshTask().execute();
        isPullTask = true;
    }

    private void initActions() {
        // Created before any task is started, so the first task's background read has a store.
        mStore = new MessageStore(this);
        top_return.setOnClickListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Loads only when scrolling stops at the bottom with no load running. The task
                    // reads on from the rows listed now, so a deleted row skips none.
                    if (mIsScrollFoot && !mIsLoading) {
                        mDBPage++;
                        new GetDataTask().execute(mAdapter.getCount());
                        mIsLoading = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 判断滚动到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount) {//滑动到最底部了
                    mIsScrollFoot = true;
                } else {
                    mIsScrollFoot = false;
                }
            }
        });


        mListView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new RefreshListView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                new PullRefreshTask().execute(0);
            }
        });


        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // The footer is added with null data, so a long press on it gets null here and the
                // press is not consumed.
                final MessageBean messageBean = (MessageBean) parent.getAdapter().getItem(position);
                if (messageBean != null) {
                    showDelDialog(messageBean, position - 1);//减 1 是因为列表头部占一个位置
                    return true;
                }
                return false;
            }
        });
    }

    private SelectDialog mSelectDialog;

    // 弹出 长按 是否删除消息的对话框
    private void showDelDialog(final MessageBean messageBean, final int pos) {
        // The dialog is built once and reused; the listener is replaced on every show so the
        // choice acts on the row just pressed.
        if (mSelectDialog == null) {
            mSelectDialog = new SelectDialog(this, new String[]{"删除", "取消"});
        }
        mSelectDialog.setOnItemSelectedListener(new SelectDialog.LibOnItemSelectedListener() {
            @Override
            public void onItemSelected(int itemPosition) {
                switch (itemPosition) {
                    case 0:
                        delMessage(messageBean, pos);
                        break;
                    default:
                        break;
                }
            }
        });
        mSelectDialog.show();
    }

    // 从数据库和适配器中删除消息
    private void delMessage(MessageBean bean, int postion) {
        if (bean != null) {
            // The row leaves the list before the store is touched; if the store delete throws, the
            // message stays stored and is listed again by the next store read.
            mAdapter.removeItem(postion);//从适配器变量删除
            if (mAdapter.getCount() == 0) {
                addListFooterView("消息列表为空");
            }
            try {
                mStore.delectById(bean.getMsg_id());//从数据库删除
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {

        top_rightBtn.setVisibility(View.GONE);
        top_rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mListView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new RefreshListView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                new PullRefreshTask().execute(0);
            }
        });


        mAdapter = new MyMsgAdapter(this);
        mListView.setAdapter(mAdapter);

        top_title.setText("消息");
        top_title.setVisibility(View.VISIBLE);

        setLoading();
    }

    /**
     * Built for each reply, so the comment goes to the article of the message replied to.
     */
    public void showPop(ArticleComment commentBean, String articleId, String articleUrl) {
        mCommentPop = new ArticleCommentPopWindow(this, null, commentBean, null, articleId, articleUrl);
        mCommentPop.updateViewAndDatas(commentBean);
        mCommentPop.showAtLocation(mListView);
    }

    private void addListFooterView(String msg) {

        // Only one footer exists at a time: while one is present this call changes nothing, not
        // even the text, so callers that need new text call removeListFooterView first. An empty
        // or null msg falls back to the obtain_more string.
        if (mFooterView == null) {
            mFooterView = new TextView(this);

            if (TextUtils.isEmpty(msg)) {
                mFooterView.setText(R.string.obtain_more);
            } else {
                mFooterView.setText(msg);
            }

            mFooterView.setGravity(Gravity.CENTER);
            // 10 dip above and 20 dip below, converted to pixels for this screen.
            mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(MyMsgActivity.this, 10), 0, LayoutUtil.GetPixelByDIP(MyMsgActivity.this, 20));
            mListView.addFooterView(mFooterView, null, false);
        }
    }

    private void removeListFooterView() {
        if (mFooterView != null) {
            mListView.removeFooterView(mFooterView);
            // Clearing the field lets the next addListFooterView build a new view with the new
            // text.
            mFooterView = null;
        }
    }

    private void setLoading() {
        loadingHelper = new LoadingHelper(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the flag makes PullRefreshTask show the loading page; nothing here sets
                // it back to true.
                isPullTask = false;
                new PullRefreshTask().execute();
            }
        });
        loadingHelper.onCreateView(LayoutInflater.from(MyMsgActivity.this), mListView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return://返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mThreadCancle = true;
    }

    /**
     * 获取数据库数据(下滑)
     */
    private class GetDataTask extends PriorityAsyncTask<Integer, Void, Result<MessageResult>> {
        @Override
        protected void onPreExecute(Integer... params) {
            super.onPreExecute(params);
            // If a footer is already present, its old text stays until onPostExecute swaps it.
            addListFooterView("加载中...");
        }

        @Override
        protected Result<MessageResult> doInBackground(Integer... params) {
            final Result<MessageResult> result = new Result<MessageResult>(new MessageResult());

            try {
                // The offset is the count of rows listed. If the query is empty or throws, the
                // result keeps an empty MessageResult.
                List<MessageBean> timeLimitList = mStore.getListBylimit(params[0]);
                if (timeLimitList != null && timeLimitList.size() != 0) {
                    MessageResult lastResult = new MessageResult();
                    lastResult.setContent(timeLimitList);
                    result.setResult(lastResult);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result<MessageResult> result) {
            super.onPostExecute(result);
            mListView.refreshComplete();
            // Non-empty rows are appended. Otherwise the footer text depends on what is listed: 0
            // rows gives the empty-list text and 20 rows gives the no-more text.
            if (result.getResult() != null && result.getResult().getContent() != null && result.getResult().getContent().size() != 0) {
                removeListFooterView();
                mAdapter.addList(result.getResult().getContent());
            } else {
                if (mAdapter.getCount() == 0) {//如果数据为空
                    removeListFooterView();
                    addListFooterView("消息列表为空");
                } else {
                    removeListFooterView();
                    addListFooterView("没有更多了");
                }

            }
            // Cleared last so the next idle scroll at the bottom can start another load.
            mIsLoading = false;
        }

    }

    /**
     * 下拉刷新时向服务器请求数据
     *
     */
    private class PullRefreshTask extends PriorityAsyncTask<Integer, Void, Result<MessageResult>> {
        @Override
        protected void onPreExecute(Integer... params) {
            // Reset before doInBackground reads mDBPage, so a refresh always starts from the first
            // store page.
            mDBPage = 0;
            if (!isPullTask) {
                loadingHelper.showLoadingView();
            }
            super.onPreExecute(params);
        }

        @Override
        protected Result<MessageResult> doInBackground(Integer... params) {
            // Downloads from the server first; only non-empty content is saved to the store.
            Result<MessageResult> result = new PersonOwersDownloader(getApplicationContext()).getMessageList();
            try {
                if (result.getResult().getContent() != null && result.getResult().getContent().size() != 0) {
                    mStore.saveBeanList(result.getResult().getContent());
                }
                Log.e(TAG, "suc to save all");

                // Whatever the download returned, its content is replaced with the store's first
                // page, so the list shows stored messages rather than only the fresh download.
                List<MessageBean> timeLimitList = mStore.getListBylimit(mDBPage);
                MessageResult lastResult = new MessageResult();
                lastResult.setContent(timeLimitList);
                result.setResult(lastResult);

            } catch (SQLException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result<MessageResult> result) {
            super.onPostExecute(result);
            mListView.refreshComplete();
            if (!mThreadCancle) {
                // The download's result code decides the view: without a valid code the retry page
                // shows with its error code, even though the content came from the store.
                if (result.isHasReturnValidCode() && result.getResult() != null && result.getResult().getContent() != null) {
                    loadingHelper.showContentView();
                    if (result.getResult().getContent().size() != 0) {
                        removeListFooterView();
                        // initList replaces the old rows, so pages added by bottom loads are
                        // dropped.
                        mAdapter.initList(result.getResult().getContent());
                    } else {
                        // An empty store read leaves the adapter's rows as they are and adds the
                        // empty-list footer.
                        addListFooterView("消息列表为空");
                    }
                } else {
                    loadingHelper.showRetryView(MyMsgActivity.this, result.getErrorCode());
                }
            }
        }
    }

}
