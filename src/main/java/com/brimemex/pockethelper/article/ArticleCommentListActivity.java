/*
 * Shows a paged list of comments for one article, with a bottom bar that opens
 * ArticleCommentPopWindow to post a new comment or reply to a tapped one. onCreate binds views,
 * builds the loading views, reads the intent extras, wires listeners and starts the first load.
 * Each GetCommentListTask fetches with the paging offset it captured when created, and upDataView
 * either replaces mCommentDatas or appends to it, then stores the next offset. The flags
 * mIsPullToRefresh and mIsLoadingFootData are set before a load and cleared when it ends; they
 * control footer paging and the full-screen loading view. After a post the counters grow and the
 * list reloads from the first page, and leaving the screen returns the number of added comments.
 */
package com.brimemex.pockethelper.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.brimemex.base.user.UserManager;
import com.brimemex.base.util.LoadingHelper;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.RefreshListHelp;
import com.brimemex.base.widget.RefreshListView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.bean.ArticleComment;
import com.brimemex.pockethelper.article.net.ArticleDownloader;
import com.brimemex.pockethelper.article.net.ArticleResult;
import com.brimemex.pockethelper.person.OnNeedLoginHelper;

import java.util.ArrayList;

public class ArticleCommentListActivity extends Activity {

    /**
     * Intent extra keys, written by getStartIntent and read by initIntentData.
     */
    public static final String ARTICLEID_KEY = "article_id_key";
    public static final String COMMENT_NUM_KEY = "comment_num_key";
    public static final String ARTICLE_URL_KEY = "article_url_key";

    @ViewMapping(id = R.id.comment_list_refreshview)
    private RefreshListView mRefreshView;
    @ViewMapping(id = R.id.top_return)
    private TextView mTopReturn;
    @ViewMapping(id = R.id.comment_text)
    private TextView commentTextView;
    @ViewMapping(id = R.id.bottom_comment_layout)
    private LinearLayout bottomCommontLayout;
    @ViewMapping(id = R.id.top_title)
    private TextView mTopTitle;

    private LoadingHelper loadingHelper;
    private ArticleCommentAdapter mAdapter;
    private ArrayList<ArticleComment> mCommentDatas = new ArrayList<ArticleComment>();
    private String articleId;
    /**
     * Total comment count: footer paging stops once the list holds this many rows; seeded from the
     * intent and raised by one after each post.
     */
    private long CommentNum;
    /**
     * Paging cursor for the next request: empty asks for the first page, which makes upDataView
     * replace the list instead of appending.
     */
    private String down_offset = "";
    private boolean mIsLoadingFootData = false;
    private boolean mIsPullToRefresh = false;
    /**
     * Set by onScroll when the last item is visible; read on the next idle scroll state.
     */
    private boolean mIsScrollFoot;
    private ArticleCommentPopWindow mCommentPop;
    private String articleUrl;
    // 返回给上级的增加评论的数量
    private long increaseCommentNum;

    private String nickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mapView must fill the annotated fields before setLoading, which attaches the loading
        // views to mRefreshView's parent.
        View view = View.inflate(this,R.layout.article_comment_list,null);
        setContentView(view);
        ViewMappingUtil.mapView(this,view);
        // setLoading and initIntentData run before loadingDatas because the task uses
        // loadingHelper in onPreExecute and articleId in doInBackground.
        setLoading();
        initIntentData(getIntent());
        initViewActions();
        loadingDatas();
    }
    
    /**
     * <p>
     * 如果评论数据改变，通知上一级界面更新对应的评论数量
     */
    public void onFinishActivity() {
        if(null != mCommentPop){
            mCommentPop.dismiss();
        }
        
        // The result code is always 100, and commentNum carries increaseCommentNum, which is 0
        // when nothing was posted on this screen.
        Intent intent = new Intent();
        intent.putExtra("commentNum", increaseCommentNum);
        this.setResult(100, intent);
        finish();
    }


    private void initViewActions(){
        mTopTitle.setText("全部评论");
        // Tapping the title leaves the screen the same way as the return button and the back key,
        // so the result is always set.
        mTopTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onFinishActivity();
            }
        });
        
        mRefreshView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new RefreshListView.OnPullRefreshListener() {

            @Override
            public void onPullRefresh() {
                doRefresh();
            }
        });

        mRefreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // A footer load starts only when scrolling stops at the bottom of a non-empty
                // list, with no refresh or footer load running and fewer rows than CommentNum;
                // with 20 rows and CommentNum 45 it fetches the next page, and at 45 rows it
                // stops.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (mIsScrollFoot)
                        && (mCommentDatas != null) && (mCommentDatas.size() != 0) && (!mIsPullToRefresh)
                        && (mCommentDatas.size() < CommentNum) && (!mIsLoadingFootData)) {
                    // Setting the flag before the load hides the full-screen loading view and
                    // blocks a second footer load from another idle event.
                    mIsLoadingFootData = true;

                    loadingDatas();
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                    mIsScrollFoot = true;
                } else {
                    mIsScrollFoot = false;
                }
            }
        });
        
        mAdapter = new ArticleCommentAdapter(this);

        mRefreshView.setAdapter(mAdapter);

        // The adapter holds this same list instance, which upDataView changes in place before
        // calling notifyDataSetChanged.
        mAdapter.setDatas(mCommentDatas);
        
        mRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped comment becomes the reply target; showPop runs from onHasLogined of
                // OnNeedLoginHelper.
                final ArticleComment articleComment = (ArticleComment) parent.getAdapter().getItem(position);
                new OnNeedLoginHelper(ArticleCommentListActivity.this) {
                    @Override
                    public void onHasLogined() {
                        showPop(articleComment);
                    }
                }.execute();
            }
        });
        
        // The bottom bar passes null, so the popup writes a top-level comment rather than a reply.
        bottomCommontLayout.setOnClickListener(new  View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new OnNeedLoginHelper(ArticleCommentListActivity.this) {
                    @Override
                    public void onHasLogined() {
                        showPop(null);
                    }
                }.execute();
            }
        });
        
        mTopReturn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onFinishActivity();
                
            }
        });

    }
    
    /**
     * Called with the popup's hint and draft when it closes: empty content changes only the hint
     * and leaves any text already in the bar, while non-empty content replaces the text and keeps
     * the hint.
     */
    public void updateComment(String hint,String Content){
        if(commentTextView != null){
            if(TextUtils.isEmpty(Content)){
                commentTextView.setHint(hint);
            } else {
                commentTextView.setText(Content);
            }
        }
    }
    
    /**
     * Shows the bottom bar and resets it to empty text with the default hint.
     */
    public void initCommentLayout() {
        if (bottomCommontLayout != null) {
            bottomCommontLayout.setVisibility(View.VISIBLE);
        }
        if (commentTextView != null) {
            commentTextView.setText(null);
            commentTextView.setHint(getActivity().getString(R.string.comment_hint));
        }
    }
    
    /**
     * Clearing the offset makes the next load fetch the first page and replace the list; the
     * refresh flag suppresses the full-screen loader and blocks footer loads until it ends.
     */
    public void doRefresh() {
        mIsPullToRefresh = true;
        down_offset = "";
        loadingDatas();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initIntentData(intent);
    }
    private void setLoading(){
        // Tapping retry on the loading views reruns the load with the current down_offset.
        loadingHelper = new LoadingHelper(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadingDatas();
            }
        });
        loadingHelper.onCreateView(LayoutInflater.from(this), (ViewGroup)mRefreshView.getParent());
    }
    private void initIntentData(Intent intent) {
        // Each extra overwrites its field only when present, so a new intent without a key keeps
        // the earlier value.
        if (intent.hasExtra(ARTICLEID_KEY)) {
            articleId = intent.getStringExtra(ARTICLEID_KEY);
        }
        if (intent.hasExtra(COMMENT_NUM_KEY)) {
            CommentNum = intent.getLongExtra(COMMENT_NUM_KEY, 0);
        }
        
        if (intent.hasExtra(ARTICLE_URL_KEY)) {
            articleUrl =  intent.getStringExtra(ARTICLE_URL_KEY);
        }
    }
    
    private void loadingDatas(){
        // Every call creates a new task, which captures down_offset at that moment.
        new GetCommentListTask().execute();
    }
    public Activity getActivity(){
        return this;
    }
    /**
     * Merges a successful result into mCommentDatas and advances the paging cursor; it runs only
     * from onPostExecute.
     */
    private void upDataView(ArticleResult<ArrayList<ArticleComment>> result, String offset) {

        // The offset the load asked with tells whether the rows just received belong after the
        // current list.
        boolean loadingNextPage = !StringUtil.isNullOrEmpty(offset);
        if (mCommentDatas == null) {
            mCommentDatas = new ArrayList<ArticleComment>();
        }

        ArrayList<ArticleComment> data = result.getResult();

        if (loadingNextPage) {
            mCommentDatas.addAll(data);
        } else {
            mCommentDatas.clear();
            mCommentDatas.addAll(data);
        }

        // The adapter is normally already set up in initViewActions; this recreates and attaches
        // it if it is missing.
        if (mAdapter == null) {
            mAdapter = new ArticleCommentAdapter(this);
            mAdapter.setDatas(mCommentDatas);
            mRefreshView.setAdapter(mAdapter);
        }

        mAdapter.notifyDataSetChanged();
        // An empty returned offset leaves down_offset at its previous value.
        if (!StringUtil.isNullOrEmpty(result.getDownOffset())) {
            down_offset = result.getDownOffset();
        }
    }
    
    /**
     * Builds the intent that opens this screen; a null context or article id throws
     * IllegalArgumentException, and commentNum becomes the CommentNum that bounds paging.
     */
    public static Intent getStartIntent(Context mContext,String articleId,long commentNum,String article_url){
        if(mContext == null || articleId == null ){
            throw new IllegalArgumentException("传入参数为null 或者 空字符串！");
        }
        Intent intent = new Intent();
        intent.setClass(mContext, ArticleCommentListActivity.class);
        intent.putExtra(ARTICLEID_KEY, articleId);
        intent.putExtra(COMMENT_NUM_KEY, commentNum);
        intent.putExtra(ARTICLE_URL_KEY, article_url);
        return intent;
    }
    
    /**
     * <p>
     * 显示评论 pop
     */
    public void showPop(ArticleComment articleComment) {
        // The nickname is read on every call, but the popup is built once and reused, so later
        // calls change only its target comment.
        nickName = UserManager.getInstance(this).getUser().getUserName();
        if (mCommentPop == null) {
            mCommentPop = new ArticleCommentPopWindow(this, new ArticleDetailActivity.OnDismissCallback() {

                @Override
                public void onDismiss(String hint, String content) {
                    updateComment(hint,content);
                }

                @Override
                public void sendButtonOnclick(Object... obj) {
                    // increaseCommentNum feeds the exit result, CommentNum keeps the paging bound
                    // in step with the new comment, and the bar is reset before reloading the
                    // first page.
                    increaseCommentNum++;
                    CommentNum++;
                    commentTextView.setText(null);
                    commentTextView.setHint(ArticleCommentListActivity.this.getActivity()
                            .getString(R.string.comment_hint));
                    doRefresh();
                }

            }, articleComment, nickName,articleId,articleUrl);
            mCommentPop.showAtLocation(bottomCommontLayout);
        } else {
            // A null comment leaves the popup's current target and text unchanged, because
            // updateViewAndDatas ignores null.
            mCommentPop.updateViewAndDatas(articleComment);
            mCommentPop.showAtLocation(bottomCommontLayout);
        }
    }
    /**
     * One page fetch; only initial and retry loads show the full-screen loading view.
     */
    public class GetCommentListTask extends PriorityAsyncTask<Object, Void, ArticleResult<ArrayList<ArticleComment>>>{
        // The offset of this load, taken when it starts.
        private final String offset = down_offset;

        @Override
        protected void onPreExecute(Object... params) {
            if (!mIsLoadingFootData && !mIsPullToRefresh) {
                loadingHelper.showLoadingView();
            }
            super.onPreExecute(params);
        }

        @Override
        protected ArticleResult<ArrayList<ArticleComment>> doInBackground(Object... params) {

            ArticleDownloader downloader = new ArticleDownloader(ArticleCommentListActivity.this);
            return downloader.getCommentList(articleId, offset);
        }
        @Override
        protected void onPostExecute(ArticleResult<ArrayList<ArticleComment>> result) {
            super.onPostExecute(result);
            // Both flags are cleared before the result is handled, whether it succeeded or failed,
            // so a new refresh or footer load can start.
            mIsPullToRefresh = false;
            mIsLoadingFootData = false;
            // 根据请求结果, 处理加载数据视图.
            if ((result.isHasReturnValidCode()) && (result.getResult() != null)) {
                loadingHelper.showContentView();
                upDataView(result, offset);
            } else {
                // 根据是否加载下一页做不同处理
                if (StringUtil.isNullOrEmpty(offset)) {
                    // A failed first page replaces the list with a retry view; a failed later page
                    // keeps the rows and only shows a toast, with a network tip for ERROR_NET.
                    loadingHelper.showRetryView(ArticleCommentListActivity.this, result.getErrorCode());
                } else {
                    String errorTipsString = null;
                    if (result.getErrorCode() == ArticleResult.ERROR_NET) {
                        errorTipsString = getString(R.string.check_network);
                    } else {
                        errorTipsString = getString(R.string.result_error_default_retry_tips);
                    }

                    ToastManager.getInstance(ArticleCommentListActivity.this).makeToast(errorTipsString, false);
                }
            }
            // Ends the pull header in every case.
            mRefreshView.refreshComplete();
        }
    }
    /**
     * The back key goes through onFinishActivity so the comment count is returned; returning true
     * skips the default back handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onFinishActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
