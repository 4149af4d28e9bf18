/*
 * Shows the signed-in user's collected articles in a pull-to-refresh list with page-by-page
 * loading at the bottom, opening an article on tap and offering un-collect on long press.
 * GetCollectPostsTask fetches pages off the main thread and merges them into collectPostsResult,
 * whose list object is the same one MyCollectArticleAdapter renders, so the list is changed in
 * place and then the adapter is notified. The scroll listener, mIsLoadingFootData, canLoadMore and
 * the footer view together decide when another page may be requested. An un-collect made inside
 * the detail screen is applied on return through mDelPostion, while an un-collect from the dialog
 * reloads the whole list.
 */
package com.brimemex.pockethelper.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.ui.ToastManager;
import com.androidplus.util.LayoutUtil;
import com.brimemex.base.util.LoadingHelper;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.RefreshListHelp;
import com.brimemex.base.widget.RefreshListView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.ArticleDetailActivity;
import com.brimemex.pockethelper.article.bean.ArticleModel;
import com.brimemex.pockethelper.article.net.ArticleDownloader;
import com.brimemex.pockethelper.article.net.ArticleResult;
import com.brimemex.pockethelper.person.bean.CollectArticleModel;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(id = R.layout.activity_msgcentre)
public class MyCollectArticleActivity extends Activity implements View.OnClickListener {
    public static final String CLASS_NAME = "MyCollectArticleActivity";
    private MyCollectArticleAdapter mArticleAdapter;

    @ViewMapping(id = R.id.top_title)
    private TextView  titleTextView;

    @ViewMapping(id = R.id.top_rightBtn)
    private TextView top_rightBtn;

    @ViewMapping(id = R.id.msg_listview)
    private RefreshListView mListView;

    @ViewMapping(id = R.id.top_return)
    private TextView backTextView;

    private LoadingHelper loadingHelper;
    /**
     * Holds the accumulated rows and the paging offset; its list is handed to the adapter once and
     * then only cleared or appended, never replaced, so the adapter keeps seeing it.
     */
    private ArticleResult<List<CollectArticleModel>> collectPostsResult = new ArticleResult<List<CollectArticleModel>>(new ArrayList<CollectArticleModel>()) ;
    private TextView mFooterView;
    /**
     * Set in onDestroy so GetCollectPostsTask results that arrive later are not applied to the
     * views.
     */
    private boolean mThreadCancle;
    /**
     * True while the last adapter row is on screen; only read when scrolling stops.
     */
    private boolean mIsScrollFoot;
    /**
     * Guards against starting a second GET_MORE while one is running; cleared at the end of the
     * GET_MORE branch whatever the outcome.
     */
    private boolean mIsLoadingFootData = false;
    private boolean canLoadMore = false;
    /**
     * Adapter index to drop when the detail screen returns, or -1 for none.
     */
    private int mDelPostion;
    private SelectDialog mSelectDialog;
    private final int REQUEST_ARTICLE_DETIAL = 101;

    /**
     * FIRST_PAGE shows the full-screen loading view, GET_LAST is the pull-to-refresh load; both
     * replace the list, while GET_MORE appends the next page.
     */
    private enum CollectPostsTaskType {
        FIRST_PAGE,
        GET_MORE,
        GET_LAST
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewMappingUtil.mapView(this, this);

        initTopBar();
        initLoadingHelper();
        setViewActions();
        loadData(CollectPostsTaskType.FIRST_PAGE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResumeActivity(this, CLASS_NAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengUtil.onPauseActivity(this, CLASS_NAME);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mThreadCancle = true;
    }

    private void initTopBar(){
        titleTextView.setText(R.string.myCollectArticle);
        backTextView.setOnClickListener(this);
        top_rightBtn.setVisibility(View.GONE);
    }

    private void initLoadingHelper(){
        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(CollectPostsTaskType.FIRST_PAGE);
            }
        });
        // The loading helper wraps the list view, so its loading, retry and content states share
        // the list's area.
        loadingHelper.onCreateView(getLayoutInflater(), mListView);
    }

    private void setViewActions() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling has stopped at the bottom, so one fling that
                // passes the end triggers a single request.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mIsScrollFoot && canLoadMore && !mIsLoadingFootData) {
                        mIsLoadingFootData = true;
                        loadData(CollectPostsTaskType.GET_MORE);
                        if (mFooterView != null) {
                            mFooterView.setText(R.string.obtaining);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example first 2, visible 8, total 10 gives 10, so the bottom is reached; the
                // total includes header and footer rows.
                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    mIsScrollFoot = true;
                } else {
                    mIsScrollFoot = false;
                }
            }
        });

        mListView.setRefreshPull(RefreshListHelp.getRefreshHeader(),
                new RefreshListView.OnPullRefreshListener() {

                    @Override
                    public void onPullRefresh() {
                        loadData(CollectPostsTaskType.GET_LAST);
                    }
                });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the model from the row's plain tag, which MyCollectArticleAdapter sets on
                // every bind; the holder lives under a separate tag key.
                CollectArticleModel collectPost = (CollectArticleModel) view.getTag();
                startArticleDetailActivity(collectPost, position);
            }
        });

        mListView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                        // The footer was added with null data, so pressing it yields null and the
                        // press is left unconsumed.
                        final CollectArticleModel collectArticleModel = (CollectArticleModel)adapterView.getAdapter().getItem(position);
                        if (collectArticleModel == null) {
                            return false;
                        }
                        showDelDialog(collectArticleModel);
                        return true;
                    }
                });
    }

    private void showDelDialog(final CollectArticleModel collectArticleModel) {
        // The dialog is built once and reused; the listener is replaced each time so it acts on
        // the row just pressed.
        if (mSelectDialog == null) {
            mSelectDialog = new SelectDialog(this, new String[]{"取消收藏", "取消"});
        }
        mSelectDialog.setOnItemSelectedListener(new SelectDialog.LibOnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Only the first option un-collects; any other choice just closes.
                switch (position) {
                    case 0:
                        cancelCollectArticle(collectArticleModel);
                        break;
                    default:
                        break;
                }
            }
        });
        mSelectDialog.show();
    }

    private void cancelCollectArticle(CollectArticleModel collectArticleModel) {
        new CancelCollectArticleTask(getApplicationContext(), collectArticleModel).execute();
    }

    private void startArticleDetailActivity(CollectArticleModel collectPost, final int position) {
        final ArticleModel articleModel = new ArticleModel();
        articleModel.setArticleId(collectPost.getArticleId());
        // Every row here is already collected, so the detail screen starts in the collected state.
        articleModel.setIsFavo(1);

        articleModel.setUrl(collectPost.getUrl());
        articleModel.setTitle(collectPost.getTitle());
        articleModel.setDigest(collectPost.getDigest());
        articleModel.setUrl(collectPost.getUrl());
        articleModel.setType(collectPost.getType());
        articleModel.setPostTime(collectPost.getPostTime());
        articleModel.setComment_count(collectPost.getComment_count());

        // Reset before launching so an index from an earlier visit can never be removed by this
        // one.
        mDelPostion = -1;
        final String urlString = articleModel.getUrl();
        if(urlString == null || "".equals(urlString) ){
            Toast.makeText(this, R.string.dataError, Toast.LENGTH_LONG).show();
        }else {
            // 取消收藏后记下要移除的位置（列表位置含头部，需减一）
            startActivityForResult(ArticleDetailActivity.getStartIntent(getApplicationContext(), articleModel, position, CLASS_NAME, new ArticleDetailActivity.OnDataChangedListener() {
                @Override
                public void onDataChanged(int isfav) {
                    articleModel.setIsFavo(isfav);
                    if (isfav == 0) {
                        // For example tapping list position 3 with the header at 0 marks adapter
                        // index 2 for removal.
                        mDelPostion = position - 1;
                    } else {
                        mDelPostion = -1;
                    }

                }
            }), REQUEST_ARTICLE_DETIAL);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("gq","onactivityresult");
        // Only a RESULT_OK return for this request applies the pending removal; other results
        // leave the list as it is.
        if (requestCode == REQUEST_ARTICLE_DETIAL && resultCode == RESULT_OK) {
            if (mDelPostion != -1 && mDelPostion >= 0) {
                collectPostsResult.getResult().remove(mDelPostion);
                // Removal happened on the shared list, so notifying the adapter is enough to
                // refresh the rows.
                setCollectPostsAdapter();
                if (mArticleAdapter != null) {
                    if (mArticleAdapter.getCount() == 0) {
                            // Removing the last row switches to the same empty-state message the
                            // first load shows.
                            loadingHelper.showRetryView("没有任何收藏文章，赶快去收藏吧！");
                    }
                }
                mDelPostion = -1;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_return:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Empties the shared list and resets the offset so the next GET_MORE cannot continue from the
     * old position; canLoadMore stays false until a new page arrives.
     */
    private void reInital(){
        collectPostsResult.getResult().clear();
        collectPostsResult.setDownOffset("");
        canLoadMore = false;
    }

    private void loadData(CollectPostsTaskType taskType) {
        // The application context is passed so the task does not hold the activity through its
        // downloader.
        new GetCollectPostsTask(getApplicationContext(), taskType).execute();
    }

    private class GetCollectPostsTask extends PriorityAsyncTask<Void, Void, ArticleResult<List<CollectArticleModel>>> {
        private Context mContext;
        private CollectPostsTaskType taskType;

        public GetCollectPostsTask(Context context, CollectPostsTaskType taskType) {
            mContext = context;
            this.taskType = taskType;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // Pull-to-refresh shows its own header and GET_MORE uses the footer text, so only the
            // first load covers the screen.
            if (taskType == CollectPostsTaskType.FIRST_PAGE) {
                loadingHelper.showLoadingView();
            }
        }

        @Override
        protected ArticleResult<List<CollectArticleModel>> doInBackground(Void... params) {
            ArticleDownloader articleDownloader = new ArticleDownloader(mContext);
            // Only GET_MORE continues from the offset saved by the last successful load; the other
            // two types request with an empty offset, as reInital also stores.
            String downOffset = taskType != CollectPostsTaskType.GET_MORE ? "" : collectPostsResult.getDownOffset();

            ArticleResult<List<CollectArticleModel>> result = articleDownloader.getCollectArticleList(downOffset);
            // 每页10条，与请求的limit一致
            result.setPageNumber(10);
            return result;
        }

        @Override
        protected void onPostExecute(ArticleResult<List<CollectArticleModel>> result) {
            super.onPostExecute(result);

            // Runs before the destroyed check so the pull header is always closed, even when the
            // result is then discarded.
            mListView.refreshComplete();
            if (mThreadCancle) {
                return;
            }
            if (taskType == CollectPostsTaskType.FIRST_PAGE
                    || taskType == CollectPostsTaskType.GET_LAST) {//首次加载或下拉刷新
                if (result.isHasReturnValidCode()) {
                    // A valid reply with rows replaces the whole list; a valid reply with an empty
                    // list shows the empty-state message, and a null list shows the generic retry
                    // view.
                    if(result.getResult() != null && result.getResult().size() >0){
                        //显示正常界面，并且把处理数据
                        loadingHelper.showContentView();
                        collectPostsResult.getResult().clear();
                        collectPostsResult.getResult().addAll(result.getResult());
                        collectPostsResult.setDownOffset(result.getDownOffset());
                        setCollectPostsAdapter();
                        // With the page size of 10, a first load of 10 rows enables more loading,
                        // while 7 rows removes the footer and disables it.
                        if (collectPostsResult.getResult().size() >= result.getPageNumber() && result.getPageNumber() != 0) {//判断是否达到每页文章数
                            canLoadMore = true;
                        } else {//否则移除尾部加载更多的view
                            removeCollectPostsListFooterView();
                            canLoadMore = false;
                        }
                    }else {
                        if (result.getResult() != null && result.getResult().size() == 0) {
                            //说明是内容为空，设置提示语
                            loadingHelper.showRetryView("没有任何收藏文章，赶快去收藏吧！");
                        }else {
                            loadingHelper.showRetryView();
                        }
                    }
                }else { //请求失败，显示重试界面
                    // Error 3000 shows the re-login tip; other codes are passed to the loading
                    // helper to pick its own message.
                    if(result.getErrorCode() == 3000){
                        loadingHelper.showRetryView(getString(R.string.reLogin_retry_tips));
                    }else{
                        loadingHelper.showRetryView(mContext, result.getErrorCode());
                    }
                }
            } else if (taskType == CollectPostsTaskType.GET_MORE) { //获得更多的处理！
                // Error codes are checked before validity, so any of these three only updates the
                // footer and leaves the list and canLoadMore untouched.
                if (result.getErrorCode() == 1) {
                    if (mFooterView != null)
                        mFooterView.setText(R.string.obtain_fail_checknetwork);
                    Toast.makeText(mContext, R.string.net_error_retry_tips, Toast.LENGTH_SHORT).show();
                } else if(result.getErrorCode() == 1003) {
                    if (mFooterView != null)
                        mFooterView.setText(R.string.obtain_fail_tryagain);
                }else if (result.getErrorCode() == 3000) {
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.reLogin_retry_tips);
                    }
                } else if (result.isHasReturnValidCode() && result.getResult() != null
                        && result.getResult().size() > 0) {
                    collectPostsResult.getResult().addAll(result.getResult());
                    collectPostsResult.setDownOffset(result.getDownOffset());
                    // A page shorter than 10 is treated as the last one, for example 4 rows
                    // removes the footer.
                    if (result.getResult().size() < result.getPageNumber()) {//设置是否允许加载更多
                        removeCollectPostsListFooterView();
                        canLoadMore = false;
                    } else {
                        canLoadMore = true;
                    }
                    setCollectPostsAdapter();

                } else {
                    if (mFooterView != null) {   //当前项无内容
                        mFooterView.setText(R.string.obtain_fail_tryagain);
                    }
                }
                if(mIsLoadingFootData){
                    mIsLoadingFootData = false;
                }
            }
        }
    }

    private void setCollectPostsAdapter() {
        // The footer is added before setAdapter on the first call only, the order older ListView
        // versions require for footers; later calls just notify.
        if (mArticleAdapter == null) {
            addCollectPostsListFooterView();
            mArticleAdapter = new MyCollectArticleAdapter(getApplicationContext(), collectPostsResult.getResult());
            mListView.setAdapter(mArticleAdapter);
        } else {
            mArticleAdapter.notifyDataSetChanged();
        }
    }

    private class CancelCollectArticleTask extends PriorityAsyncTask<Void, Void, ArticleResult<Void>> {
        private Context             mContext;
        private CollectArticleModel articleModel;

        public CancelCollectArticleTask(Context context, CollectArticleModel articleModel) {
            mContext = context;
            this.articleModel = articleModel;
        }

        @Override
        protected ArticleResult<Void> doInBackground(Void... params) {
            ArticleDownloader articleDownloader = new ArticleDownloader(mContext);
            // On success the whole list is cleared and the first page reloaded rather than
            // removing one row, so the offset and paging flags start over.
            return articleDownloader.articleFavorite(articleModel.getArticleId(), 1);
        }

        @Override
        protected void onPostExecute(ArticleResult<Void> result) {
            super.onPostExecute(result);
            if(result.isHasReturnValidCode()){
                ToastManager.getInstance(mContext).makeToast("取消收藏成功", false);
                reInital();
                loadData(CollectPostsTaskType.FIRST_PAGE);

            }else if (result.getErrorCode() == 1) {
                // Error 1 gets the network retry tip; any other failure gets the generic failure
                // toast.
                String tipsString = mContext.getString(R.string.net_error_retry_tips);
                ToastManager.getInstance(mContext).makeToast(tipsString, false);
            }else {
                ToastManager.getInstance(mContext).makeToast("取消收藏失败...", false);
            }
        }
    }

    private void addCollectPostsListFooterView() {
        // This is the only place the footer is created and it is reached only before the adapter
        // exists, so once removed the footer stays absent; the null checks on mFooterView
        // elsewhere rely on that.
        if (mFooterView == null) {
            mFooterView = new TextView(MyCollectArticleActivity.this);
            mFooterView.setText(R.string.obtain_more);
            mFooterView.setGravity(Gravity.CENTER);
            mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(MyCollectArticleActivity.this, 10),
                    0, LayoutUtil.GetPixelByDIP(MyCollectArticleActivity.this, 20));
            // Added with null data and not selectable, so taps on it do not reach the item
            // listeners as a row.
            mListView.addFooterView(mFooterView, null, false);
        }
    }

    private void removeCollectPostsListFooterView() {
        if (mFooterView != null) {
            mListView.removeFooterView(mFooterView);
            mFooterView = null;
        }
    }

    /**
     * Throws IllegalArgumentException for a null context instead of returning an intent.
     */
    public static Intent getStartIntent(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null!");
        }
        return new Intent(context, MyCollectArticleActivity.class);
    }
}
