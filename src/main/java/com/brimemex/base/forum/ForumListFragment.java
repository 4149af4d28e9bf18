/*
 * Shows one forum's posts in a pull-to-refresh list, with a header button that folds or unfolds
 * the top-list posts and a footer showing page/total. init builds the views, wires the listeners,
 * then starts the first load. Each load runs GetPostListTask, which fetches through ForumStore
 * either with no last id (a fresh first page that replaces both lists) or with the current last id
 * (the next page, appended). Results are merged into the one PostList shared with
 * ForumListAdapter, and updateListView then creates the adapter or redraws it in the current mode.
 * mContext and mPostList are set before setViewActions, because it inflates the header with
 * mContext and its listeners read mPostList.
 */
package com.brimemex.base.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidplus.ui.ToastManager;
import com.androidplus.util.LogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brimemex.base.forum.bean.PostBean;
import com.brimemex.base.forum.bean.PostList;
import com.brimemex.base.forum.store.ForumStore;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.ui.refresh.GameRefreshListHelp;
import com.brimemex.base.user.LoginActivity;
import com.brimemex.base.user.UserManager;
import com.brimemex.base.util.UmengUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * UI for postlist
 */
public class ForumListFragment extends BaseFragment {

    /**
     * Request code used when a post is opened with startActivityForResult.
     */
    private static final int REQUEST_CODE_POSTDETAILACTIVITY = 15;

    private Context mContext;

    private LinearLayout mTopPostLayout;
    private TextView mTopPostSwitchBtn;

    private PullToRefreshListView mPullRefreshListView;
    private PostList mPostList;
    private ForumListAdapter mForumListAdapter;

    /**
     * Fragment-side copy of the adapter mode, pushed into it through
     * notifyDataSetChanged(boolean).
     */
    private boolean mIsShowTopPost = false;

    /**
     * 1-based page number shown in the footer. A fresh load resets it to 1, pull-up raises it
     * before the request, and a failed page request lowers it again.
     */
    private int mPage = 1;

    private Animation animation;
    private TextView mBottomPageTextView;
    private ImageView mBottomRefreshBtn;
    private ProgressBar mBottomProgressBar;

    /**
     * Forum id sent both to ForumStore and to the publish screen.
     */
    private String fId = "3009";

    @Override
    protected int getLayoutId() {
        return R.layout.forum_activity_list;
    }

    @Override
    protected void init() {
        initTitleBar();
        initViews(getContentView());
        LogUtils.setDebug(true);

        mContext = getActivity();

        // Starting with empty lists lets the header toggle and the adapter read sizes before the
        // first response arrives.
        mPostList = new PostList(new ArrayList<PostBean>(), new ArrayList<PostBean>());

        setViewActions();

        loadNetData();
    }

    private void loadNetData() {
        if (isNetworkAvailable()) {
            // Null last id requests the first page; true shows the loading view and turns a
            // failure into a retry view.
            new GetPostListTask(null, true).execute();
        } else {
            getmLoadingHelper().showRetryView(
                    getActivity().getApplicationContext(),
                    1);
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        getTopView().setTitleText(getString(R.string.main_tab_forum_title));
        getTopView().setNextImageVisibility(View.GONE);
        getTopView().setBackImageVisibility(View.GONE);
        getTopView().setNextText(getString(R.string.post));
        getTopView().setNextTextColor(Color.parseColor("#e7a74c"));
        getTopView().setNextTextClick(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                MobclickAgent.onEvent(mContext, "action_bbs_publish");
                // Users who are not logged in are sent to the login screen instead of the publish
                // screen.
                if (UserManager.getInstance(getActivity()).isLogined()) {
                    Intent intent = PublishPostActivity.getLaunchIntent(getActivity(), fId);
                    startActivity(intent);
                } else {
                    startActivity(LoginActivity.getLaunchIntent(getActivity()));
                }
            }
        });
    }

    private void initViews(View view) {
        // 标题栏用BaseFragment的，隐藏布局中ForumListActivity用的那个
        view.findViewById(R.id.top_bar).setVisibility(View.GONE);
        mPullRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.pull_refresh_list);

        mBottomRefreshBtn = (ImageView) view.findViewById(R.id.forum_list_bottom_refresh);
        mBottomPageTextView = (TextView) view.findViewById(R.id.forum_lis_page);
        mBottomProgressBar = (ProgressBar) view.findViewById(R.id.forum_list_bottom_progressbar);
    }

    private void setViewActions() {

        // This rotation plays on the bottom refresh button while its reload runs; onPostExecute
        // clears it after every result.
        animation = GameRefreshListHelp.initRotateAnimation();
        initRefreshListView();

        // Must come before initViewActions, because this call creates mTopPostSwitchBtn, which
        // that method attaches a listener to.
        setTopPostStatusView();
        initViewActions();
    }

    private void initViewActions() {
        mTopPostSwitchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // With no top posts, the toggle only shows a toast, so the adapter never enters
                // top mode with an empty top list; shown ones (emptied by a refresh) still fold.
                if (mPostList.getToplist().size() == 0 && !mIsShowTopPost) {
                    ToastManager.getInstance(mContext).makeToast(
                            getResources().getString(R.string.forumlist_toppost_empty),
                            false);
                } else {
                    // Flipping the mode redraws without scrolling to the top.
                    mIsShowTopPost = !mIsShowTopPost;
                    setTopPostStatusView();
                    updateListView(false);
                }
            }
        });

        mBottomRefreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Reloads the first page quietly, with no loading view and no retry view on
                // failure.
                new GetPostListTask(null, false).execute();
                mBottomRefreshBtn.startAnimation(animation);
            }
        });

        mPullRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapter, final View view, final int pos,
                                    final long id) {
                // The ListView position counts header views, including the toggle header, so they
                // are subtracted: with one header, pos 1 becomes 0, the first adapter item.
                int position = pos - mPullRefreshListView.getRefreshableView().getHeaderViewsCount();
                // clicks on header views have no post behind them
                if (position < 0) {
                    return;
                }
                // The adapter applies the top/post split, so this is the post shown in the clicked
                // row in either mode.
                PostBean postBean = mForumListAdapter.getItem(position);
                startActivityForResult(PostDetailActivity.getLaunchIntent(mContext, postBean.getId()),
                        REQUEST_CODE_POSTDETAILACTIVITY);
            }
        });
    }

    private void initRefreshListView() {
        // BOTH enables pull-down for a fresh first page and pull-up for the next page;
        // onPostExecute narrows this to pull-down only once no last id comes back.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    final PullToRefreshBase<ListView> refreshView) {
                new GetPostListTask(null, false).execute();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; a failed result rolls it back in onPostExecute.
                mPage++;
                // The last id from the previous response serves as the cursor for the next page.
                new GetPostListTask(mPostList.getLastId(), false)
                        .execute();
            }

        });
    }

    /**
     * 设置置顶的按钮的状态，收起与展开
     */
    private void setTopPostStatusView() {
        // The header is created and added only on the first call; later calls just restyle the
        // text. It is added before updateListView first sets the adapter.
        if (mTopPostSwitchBtn == null) {
            mTopPostLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
                    R.layout.forum_top_bt, null);
            mTopPostSwitchBtn = (TextView) mTopPostLayout.findViewById(R.id.forum_top_post);

            mPullRefreshListView.getRefreshableView().addHeaderView(mTopPostLayout);
        }
        if (mIsShowTopPost) {
            // The string has 7 characters, and the up-arrow image replaces the final space at
            // index 6.
            SpannableString spantext = new SpannableString("收起置顶帖  ");
            Drawable d = getResources().getDrawable(R.drawable.forumlist_label_up);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
            ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            spantext.setSpan(imageSpan, 6, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mTopPostSwitchBtn.setText(spantext);
        } else {
            // The string has 9 characters: the unfold icon replaces the space at index 7, and the
            // red point replaces the leading space at index 0.
            SpannableString spantext = new SpannableString(" 展开置顶帖   ");
            Drawable d = getResources().getDrawable(R.drawable.forumlist_label_unfold);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
            ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            spantext.setSpan(imageSpan, 7, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            Drawable redPointDrawable = getResources().getDrawable(R.drawable.forum_head_red_point);
            redPointDrawable.setBounds(0, 0, redPointDrawable.getIntrinsicWidth(),
                    redPointDrawable.getIntrinsicWidth());
            ImageSpan redPointImageSpan = new ImageSpan(redPointDrawable, ImageSpan.ALIGN_BOTTOM);
            spantext.setSpan(redPointImageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            mTopPostSwitchBtn.setText(spantext);
        }
    }

    private void updateListView(boolean isFocusTop) {
        // The first call creates the adapter over the shared mPostList and attaches it; later
        // calls pass the current mode and redraw.
        if (mForumListAdapter == null) {

            mForumListAdapter = new ForumListAdapter(mContext, mPostList);
            mPullRefreshListView.getRefreshableView().setAdapter(mForumListAdapter);
        } else {
            mForumListAdapter.notifyDataSetChanged(mIsShowTopPost);
            if (isFocusTop) {
                // After a fresh first page the list jumps back to the first row.
                mPullRefreshListView.getRefreshableView().setSelection(0);
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking uses the same name in onResume and onPause so each visit is paired.
        UmengUtil.onResumeFragment("ForumFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment("ForumFragment");
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Loads one page of posts off the main thread and merges it into mPostList. lastId chooses a
     * fresh load (empty) or an append, and showLoading chooses whether loading and retry views are
     * used.
     */
    private class GetPostListTask extends AsyncTask<Integer, Integer, Result<PostList>> {
        private boolean showLoading;
        private String lastId;

        public GetPostListTask(String lastId, boolean showLoading) {
            this.showLoading = showLoading;
            this.lastId = lastId;
        }

        @Override
        protected void onPreExecute() {
            if (showLoading) {
                getmLoadingHelper().showLoadingView();
            }
            super.onPreExecute();
        }

        @Override
        protected Result<PostList> doInBackground(final Integer... params) {
            // The varargs parameters are not read; the request depends only on fId and lastId.
            return new ForumStore(mContext).getPostList(fId, lastId);
        }

        @Override
        protected void onPostExecute(final Result<PostList> result) {
            super.onPostExecute(result);
            // The pull indicator is stopped for both success and failure.
            if (mPullRefreshListView.isRefreshing()) {
                mPullRefreshListView.onRefreshComplete();
            }
            PostList postList = result.getResult();
            // Only code 0 with a non-null body counts as success; everything else goes to the
            // failure branch below.
            if (result.getCode() == 0 && postList != null) {
                getmLoadingHelper().showContentView();
                if (mPostList == null) {
                    mPostList = new PostList(new ArrayList<PostBean>(), new ArrayList<PostBean>());
                }
                // Kept from every response: the last id becomes the cursor for the next pull-up,
                // and the page sum feeds the footer.
                mPostList.setLastId(postList.getLastId());
                mPostList.setPageSum(postList.getPageSum());
                // Fresh load: both lists are replaced with the response, and the list scrolls to
                // the top.
                if (TextUtils.isEmpty(lastId)) {
                    mPage = 1;
                    mPostList.getToplist().clear();
                    mPostList.getPostlist().clear();
                    if(postList.getPostlist() != null) {
                        mPostList.getPostlist().addAll(postList.getPostlist());
                    }
                    mPostList.getToplist().addAll(postList.getToplist());
                    updateListView(true);
                } else {
                    // Next page: only ordinary posts are appended, and the top list is left as it
                    // was.
                    if(postList.getPostlist() != null) {
                        mPostList.getPostlist().addAll(postList.getPostlist());
                    }
                    updateListView(false);
                }
                // An empty last id means no further page, so pull-up is disabled until a later
                // response returns one.
                if (TextUtils.isEmpty(postList.getLastId())) {
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // For example, the second page of five reads "2/5".
                mBottomPageTextView.setText(mPage + "/" + postList.getPageSum());
            } else {
                // Only a failed next-page request undoes the pull-up increment: mPage 3 becomes 2.
                // Fresh loads leave it alone.
                if (mPage > 1 && !TextUtils.isEmpty(lastId)) {
                    mPage--;
                }
                // Quiet refreshes fail silently; only loads that showed the loading view switch to
                // the retry view.
                if (showLoading) {
                    getmLoadingHelper().showRetryView(result.getMsg());
                }
            }
            // Runs on every result, so the bottom button stops spinning after both success and
            // failure.
            mBottomRefreshBtn.clearAnimation();
        }
    }

    @Override
    public void onFailRequest() {
        super.onFailRequest();
        // Reloads the first page with the loading view shown.
        new GetPostListTask(null, true).execute();
    }
}
