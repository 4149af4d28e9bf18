/*
 * Shows one article category in a pull-to-refresh list. create() stores the category in the
 * arguments, onCreate reads it back, and init() maps views, wires the listeners and starts the
 * first load. Each load runs a GetArticleListTask. The task's type picks the paging offset and
 * which handler merges the result into mResult, whose list the adapter shares, so appending rows
 * and calling setAdapter refreshes the screen. Scroll position, canLoadMore and mIsLoadingFootData
 * together decide when a load-more request is allowed, and the footer view shows its progress. Two
 * static id lists carry favourite changes across all instances and are applied to an item when it
 * is clicked.
 */
package com.brimemex.pockethelper.article;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplus.util.LayoutUtil;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.RefreshListHelp;
import com.brimemex.base.widget.RefreshListView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.bean.ActicleCategoryModel;
import com.brimemex.pockethelper.article.bean.ArticleModel;
import com.brimemex.pockethelper.article.net.ArticleDownloader;
import com.brimemex.pockethelper.article.net.ArticleResult;

import java.util.ArrayList;
import java.util.List;

public class ArticleInnerListFragment extends BaseFragment {
    public static final String CLASS_NAME = "ArticleFragmentInnerList";
    public static final String ARTICLE_CATEGORY_MODEL = "acticleCategoryModel";
    @ViewMapping(id = R.id.informationListView)
    private RefreshListView informationListView;
    /**
     * True while the last row of the list is on screen; set in onScroll and read when scrolling
     * comes to rest.
     */
    private boolean mIsScrollFoot;
    /**
     * Attached only while more pages may exist and null whenever it is not attached, which
     * addListFooterView and removeListFooterView rely on.
     */
    private TextView mFooterView;
    private ArticleInnerListFragmentAdapter mInformationAdapter;
    /**
     * Holds every loaded article plus the offset for the next page; it starts with an empty list
     * so setAdapter can bind before any data arrives.
     */
    private ArticleResult<List<ArticleModel>> mResult = new ArticleResult<>(new ArrayList<ArticleModel>());
    /**
     * Set when a load-more task starts and cleared when it finishes, so at most one such task runs
     * at a time.
     */
    private boolean mIsLoadingFootData = false;

    ActicleCategoryModel currentActicleCategoryModel;

    /**
     * Static, so these lists are shared by all instances for the life of the process; an id sits
     * in at most one of the two lists, because collectArticle and cancelCollectArticle each remove
     * it from the other.
     */
    private static List<String> collectArticleList = new ArrayList<>();
    private static List<String> cancleCollectArticleList = new ArrayList<>();

    /**
     * Turned on when a page came back full and off when it came back short, so reaching the end of
     * the list asks for more only after a full page.
     */
    private boolean canLoadMore = false;

    /**
     * The type chooses both the request offset in onSendRequest and the result handler in
     * onPostExecute.
     */
    enum InformationTaskType {
        TYPE_GET_LASTEST, // 获取最新的
        TYPE_GET_MORE,  // 获取更多的
        TYPE_FIRST_GET, // 第一次获取
    }

    /**
     * getIntentData expects the category argument set here, so instances must be built through
     * this method rather than the bare constructor.
     */
    public static ArticleInnerListFragment create(ActicleCategoryModel acticleCategoryModel) {
        ArticleInnerListFragment articleFragmentInnerList = new ArticleInnerListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ARTICLE_CATEGORY_MODEL, acticleCategoryModel);
        articleFragmentInnerList.setArguments(bundle);

        return articleFragmentInnerList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.article_fragment_innerlist;
    }

    @Override
    protected void init() {
        // Views must be mapped before initListView and setAdapter use informationListView.
        ViewMappingUtil.mapView(this, getView());
        initListView();
        setAdapter();
        // The first load shows the loading view in onPreExecute and reports failure through the
        // retry view.
        loadData(InformationTaskType.TYPE_FIRST_GET);
    }


    @Override
    public void onFailRequest() {
        super.onFailRequest();
        // Repeats the first load, sending the same null-offset request as the initial one.
        loadData(InformationTaskType.TYPE_FIRST_GET);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResumeFragment(CLASS_NAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment(CLASS_NAME);
    }

    private void getIntentData() {
        // The category may still be null here; in that case loadData starts no request.
        currentActicleCategoryModel = (ActicleCategoryModel) getArguments().getSerializable(ARTICLE_CATEGORY_MODEL);
    }

    private void loadData(InformationTaskType type) {
        // Without a category there is no id to request, so nothing happens and the current view
        // state is left as it is.
        if (currentActicleCategoryModel != null) {
            // Needs the fragment to be attached, because getActivity() supplies the context.
            new GetArticleListTask(type, getActivity()
                    .getApplicationContext()).execute();
        }
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        // Builds the adapter once over mResult's own list, so later addAll calls on that list show
        // up through notifyDataSetChanged alone. After reInitalState clears mInformationAdapter,
        // the next call builds and sets a new adapter.
        if (mInformationAdapter == null && mResult.getResult() != null) {
            mInformationAdapter = new ArticleInnerListFragmentAdapter(getActivity().getApplicationContext(), mResult.getResult());
            informationListView.setAdapter(mInformationAdapter);
        }
        if (mInformationAdapter != null) {
            mInformationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化listView
     */
    private void initListView() {
        /**
         * 配置scrollListener
         */
        informationListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling comes to rest with the last row visible and the
                // previous page was full.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mIsScrollFoot && canLoadMore) {
                    // mIsLoadingFootData is set right after the task starts and cleared in
                    // onPostGetMoreExecute, which blocks a second request in the meantime.
                    if (!mIsLoadingFootData) {
                        loadData(InformationTaskType.TYPE_GET_MORE);
                        mIsLoadingFootData = true;
                        if (mFooterView != null) {
                            mFooterView.setText(R.string.obtaining);
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: with rows 5 to 10 visible in an 11-row list, 5 + 6 == 11, so the end
                // counts as reached.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    mIsScrollFoot = true;
                } else {
                    mIsScrollFoot = false;
                }
            }
        });
        /**
         * 配置RefreshListener
         */
        informationListView.setRefreshPull(RefreshListHelp.getRefreshHeader(), new RefreshListView.OnPullRefreshListener() {
            @Override
            public void onPullRefresh() {
                // Refresh uses TYPE_GET_LASTEST, which replaces the list only when the server
                // returns rows.
                loadNewestData();
            }
        });

        informationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The static favourite lists override the item's own flag, so a change recorded by
                // any instance shows up before the detail screen opens.
                final ArticleModel articleModel = (ArticleModel) adapterView.getAdapter().
                        getItem(position);
                //如果缓存里面已经有
                if (collectArticleList.contains(articleModel.getArticleId())) {
                    articleModel.setIsFavo(1);
                } else if (cancleCollectArticleList.contains(articleModel.getArticleId())) {
                    articleModel.setIsFavo(0);
                }
                String urlString = articleModel.getUrl();
                // Items without a URL open nothing and show a data-error toast instead.
                if (!TextUtils.isEmpty(urlString)) {
                    articleModel.setCurrentActicleCategoryModel(currentActicleCategoryModel);
                    // The category is attached to the item first, and the listener writes the
                    // favourite flag that the detail screen reports back onto this same item
                    // object.
                    getActivity().startActivity(ArticleDetailActivity.getStartIntent(getActivity().getApplicationContext(), articleModel, position - 1, CLASS_NAME, new ArticleDetailActivity.OnDataChangedListener() {
                        @Override
                        public void onDataChanged(int isfav) {
                            articleModel.setIsFavo(isfav);
                        }
                    }));

                } else {
                    Toast.makeText(getActivity(),
                            R.string.dataError, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Records a favourite for every instance to see on the next click; adding the same id twice
     * has no effect, and the id is removed from the cancel list.
     */
    public static void collectArticle(String articleId) {
        if (!collectArticleList.contains(articleId)) {
            collectArticleList.add(articleId);
        }
        if (cancleCollectArticleList.contains(articleId)) {
            cancleCollectArticleList.remove(articleId);
        }
    }

    /**
     * Mirror of collectArticle: marks the id as unfavourited and drops it from the favourite list.
     */
    public static void cancelCollectArticle(String articleId) {
        if (!cancleCollectArticleList.contains(articleId)) {
            cancleCollectArticleList.add(articleId);
        }
        if (collectArticleList.contains(articleId)) {
            collectArticleList.remove(articleId);
        }
    }


    /**
     * One request per instance, built by loadData; the type fixed at construction decides the
     * offset, the loading view and how the result is handled.
     */
    private class GetArticleListTask extends ArticleAsyncTask<ArrayList<ArticleModel>> {

        /**
         * Page size for every request; a page of exactly this size is taken to mean more may
         * follow.
         */
        private final static int PER_PAGE_COUNT = 10;
        private final InformationTaskType currentType;
        private Context mContext;

        public GetArticleListTask(InformationTaskType type, Context context) {
            currentType = type;
            mContext = context;
        }

        @Override
        protected ArticleResult<ArrayList<ArticleModel>> onSendRequest() {
            // Only TYPE_GET_MORE continues from the stored offset; first and latest loads pass
            // null instead.
            if (currentType != InformationTaskType.TYPE_FIRST_GET && currentType != InformationTaskType.TYPE_GET_LASTEST) {
                ArticleDownloader helper = new ArticleDownloader(mContext);
                return helper.getArticleList("", mResult.getDownOffset(), PER_PAGE_COUNT,
                        currentActicleCategoryModel.getArticle_category_id());
            } else {
                ArticleDownloader helper = new ArticleDownloader(mContext);
                return helper.getArticleList("", null, PER_PAGE_COUNT,
                        currentActicleCategoryModel.getArticle_category_id());
            }
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute(params);
            // Only the first load covers the screen with the loading view; refresh and load-more
            // show progress in the header and footer.
            if (currentType == InformationTaskType.TYPE_FIRST_GET) {
                // 第一次获取资讯，进行加载中显示
                getmLoadingHelper().showLoadingView();
            }
        }

        /**
         * Left empty because every result is handled in onPostExecute, according to the task's
         * type.
         */
        @Override
        protected void onRequestForFail(ArticleResult<ArrayList<ArticleModel>> result) {

        }

        @Override
        public void onRequestForSuc(ArticleResult<ArrayList<ArticleModel>> result) {

        }

        @Override
        protected void onPostExecute(ArticleResult<ArrayList<ArticleModel>> tResult) {
            super.onPostExecute(tResult);

            if (currentType == InformationTaskType.TYPE_FIRST_GET) {
                onPostGetFirstExecute(tResult);
            } else if (currentType == InformationTaskType.TYPE_GET_MORE) {
                onPostGetMoreExecute(tResult);
            } else if (currentType == InformationTaskType.TYPE_GET_LASTEST) {
                onPostGetLastestExecute(tResult);
            }

        }


        /**
         * 异步获取最新数据后的处理
         */
        private void onPostGetLastestExecute(ArticleResult<ArrayList<ArticleModel>> result) {
            if (result.isHasReturnValidCode()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    // A refresh that returns rows starts over: the list is cleared, the offset
                    // reset, the footer removed and the adapter dropped, so setAdapter below binds
                    // a new adapter. A refresh with no rows leaves the old rows and shows the
                    // empty view.
                    reInitalState();
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());

                    // The list was just cleared, so its size equals the returned count. Example:
                    // 10 rows add the footer and allow loading more; 6 rows leave both off.
                    if (mResult.getResult().size() == PER_PAGE_COUNT) {
                        addListFooterView();
                        canLoadMore = true;
                    } else {
                        canLoadMore = false;
                    }

                    setAdapter();
                } else {
                    // 当没有内容的时候
                    getmLoadingHelper().showEmptyView(mContext);
                }
            } else {
                // Only a network error is reported here; other failures keep the current list
                // without a message.
                if (result.getErrorCode() == ArticleResult.ERROR_NET) {
                    Toast.makeText(getActivity(), R.string.net_error_retry_tips,
                            Toast.LENGTH_SHORT).show();
                }
            }
            // Ends the pull-to-refresh header in every case, failures included.
            informationListView.refreshComplete();
        }

        /**
         * 后期获取更多后的处理
         */
        private void onPostGetMoreExecute(ArticleResult<ArrayList<ArticleModel>> result) {
            // Network and no-result errors change only the footer text; canLoadMore stays as it
            // was, so scrolling to the end again retries.
            if (result.getErrorCode() == ArticleResult.ERROR_NET) {
                mFooterView.setText(R.string.obtain_fail_checknetwork);
            } else if (result.getErrorCode() == ArticleResult.ERROR_NO_RESULT) {
                mFooterView.setText(R.string.obtain_fail_tryagain);
            } else {
                if (result.isHasReturnValidCode() && result.getResult() != null) // 获取更多成功
                {
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());

                    // Checks the size of the new page, not the whole list. Example: 10 new rows
                    // keep loading enabled; 4 rows remove the footer and stop further loads.
                    if (result.getResult().size() < PER_PAGE_COUNT) {
                        removeListFooterView();
                        canLoadMore = false;
                    } else {
                        canLoadMore = true;
                    }
                    setAdapter();

                } else {
                    if (mFooterView != null) {
                        mFooterView.setText(R.string.obtain_fail_tryagain);
                    }
                }
            }

            // Cleared for every outcome, so the next time scrolling stops at the end another
            // request can start.
            if (mIsLoadingFootData) {
                mIsLoadingFootData = false;
            }
        }



        /**
         * 异步第一次获取完成后的处理
         */
        private void onPostGetFirstExecute(ArticleResult<ArrayList<ArticleModel>> result) {
            // A first load that returns rows replaces the loading view with the content and
            // appends the rows to the empty list.
            if (result.isHasReturnValidCode()) {
                if (result.getResult() != null && result.getResult().size() > 0) {
                    getmLoadingHelper().showContentView();
                    mResult.getResult().addAll(result.getResult());
                    mResult.setDownOffset(result.getDownOffset());
                    // Example: 10 rows add the footer and enable loading more; 3 rows leave both
                    // off.
                    if (mResult.getResult().size() >= PER_PAGE_COUNT) {
                        addListFooterView();
                        canLoadMore = true;
                    } else {
                        canLoadMore = false;
                    }
                    setAdapter();
                } else {
                    // 当没有内容的时候
                    getmLoadingHelper().showEmptyView(mContext);
                }
            } else {
                // Any failure shows the retry view, passing the result's error code.
                getmLoadingHelper().showRetryView(mContext, result.getErrorCode());
            }
        }

    }

    /**
     * 重置列表数据和状态
     */
    private void reInitalState() {
        // The adapter holds this same list, so clearing it also empties the rows the adapter sees.
        mResult.getResult().clear();
        mResult.setDownOffset("");
        // 移除FooterView
        removeListFooterView();
        // Forces setAdapter to create and set a fresh adapter.
        mInformationAdapter = null;
    }

    private void loadNewestData() {
        loadData(InformationTaskType.TYPE_GET_LASTEST);
    }

    private void addListFooterView() {
        // Adds at most one footer; the false argument makes it non-selectable.
        if (mFooterView == null) {
            mFooterView = new TextView(getActivity());
            mFooterView.setText(R.string.obtain_more);
            mFooterView.setGravity(Gravity.CENTER);
            // Pads 10 dp above and 20 dp below, converted to pixels for the current screen.
            mFooterView.setPadding(0, LayoutUtil.GetPixelByDIP(getActivity(), 10), 0,
                    LayoutUtil.GetPixelByDIP(getActivity(), 20));
            informationListView.addFooterView(mFooterView, null, false);
        }
    }

    /**
     * 移除FooterView
     */
    private void removeListFooterView() {
        if (mFooterView != null) {
            informationListView.removeFooterView(mFooterView);
            // Cleared so that addListFooterView can create a new footer later and other code can
            // test whether one is attached.
            mFooterView = null;
        }
    }
}
