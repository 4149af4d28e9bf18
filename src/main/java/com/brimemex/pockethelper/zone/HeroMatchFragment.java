/*
 * Shows a hero's matches in a pull-to-refresh list beside a list of filters, loading them page by
 * page with a cursor that each reply returns. Three fields steer every load: zrlb holds the chosen
 * filter key, down_offset holds the paging cursor, and needReset decides whether the reply
 * replaces the list or extends it. Filter taps, pulls, the retry image and onFailRequest set these
 * fields and then start GetHeroMatchAsyncTask. The task fetches in the background, and
 * onPostExecute swaps or appends the matches and picks the empty or retry view to show. init must
 * run first, because it maps the views, builds both adapters and starts the first load.
 */
package com.brimemex.pockethelper.zone;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.listener.OnMatchFilterClickListener;
import com.brimemex.pockethelper.zone.network.ZoneDownloader;
import com.brimemex.pockethelper.zone.store.MatchListInfo;
import com.brimemex.pockethelper.zone.store.adapter.heromatch.MatchFilterListAdapter;
import com.brimemex.pockethelper.zone.store.adapter.imagebox.ImageBoxAdapter;

public class HeroMatchFragment extends BaseFragment {

    /**
     * Paging cursor sent with each request. It starts empty and is emptied again whenever a load
     * should begin from the first page.
     */
    private String down_offset = "";

    private String mHeroId;

    @ViewMapping(id = R.id.hero_match_filter)
    private ListView mMatchFilterList;

    @ViewMapping(id = R.id.hero_match_content_list)
    private PullToRefreshListView mMatchContentList;

    @ViewMapping(id = R.id.common_retry_layout)
    private LinearLayout mRetryLayout;

    @ViewMapping(id = R.id.common_retry_img)
    private ImageView mRetryImg;

    private MatchFilterListAdapter mFilterListAdapter;

    private ImageBoxAdapter mImageBoxAdapter;

    private Context mContext;

    /**
     * init reads the id back under the same key, so a fragment built without this method sends a
     * null hero id to the downloader.
     */
    public static HeroMatchFragment newInstance(String id) {
        HeroMatchFragment fragment = new HeroMatchFragment();
        Bundle args = new Bundle();
        args.putString("hero_detail_hero_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filter key sent with every request. A filter tap sets it; a pull-down and onFailRequest
     * clear it.
     */
    private String zrlb = "";
    /**
     * When true, the next reply clears the match adapter before adding items. A pull-up sets it
     * false, so the reply is appended.
     */
    private boolean needReset = true;

    /**
     * The filter list is filled only while this is true. It is cleared only after a non-null
     * reply, so a failed first load lets the next reply fill the filters.
     */
    private boolean firshLoad = true;

    /**
     * Set by a filter tap and cleared in onPostExecute. While it is set, the pull-down handler
     * does nothing, so the refresh started by the tap cannot clear zrlb and start a second load.
     */
    private boolean isFilter = false;

    @Override
    protected int getLayoutId() {
        return R.layout.hero_match_fragment;
    }

    @Override
    protected void init() {
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mHeroId = bundle.getString("hero_detail_hero_id");
        }
        ViewMappingUtil.mapView(this, getView());
        getmLoadingHelper().showContentView();
        initTopBar();
        initViewContent();
        setViewAction();
        firshLoad = true;
        loadData(true);
    }

    private void initTopBar() {
        hideTitleBar();
    }

    private void initViewContent() {
        OnMatchFilterClickListener listener = new OnMatchFilterClickListener() {
            @Override
            public void onMatchFilterClick(String key) {
                zrlb = key;
                isFilter = true;
                down_offset = "";
                // Shows the refresh indicator. isFilter, set just above, makes any pull-down
                // callback this fires do nothing.
                mMatchContentList.setRefreshing();
                needReset = true;
                loadData(false);
            }
        };
        mFilterListAdapter = new MatchFilterListAdapter(mContext, mMatchFilterList, listener);
        mMatchFilterList.setAdapter(mFilterListAdapter);

        mImageBoxAdapter = new ImageBoxAdapter(mContext, false, null, null, true);
        mMatchContentList.setAdapter(mImageBoxAdapter);
    }

    private void loadData(boolean showLoading) {
        new GetHeroMatchAsyncTask(showLoading).execute();
    }

    private void setViewAction() {
        // BOTH enables both gestures: a pull-down reloads from the first page, and a pull-up asks
        // for the next page at the current cursor.
        mMatchContentList.setMode(PullToRefreshBase.Mode.BOTH);
        mMatchContentList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isFilter) {
                    zrlb = "";
                    down_offset = "";
                    needReset = true;
                    loadData(false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                needReset = false;
                loadData(false);
            }
        });
        mRetryImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onFailRequest, the retry keeps zrlb, so the chosen filter survives a
                // retry.
                down_offset = "";
                needReset = true;
                loadData(true);
            }
        });
    }

    private class GetHeroMatchAsyncTask extends PriorityAsyncTask<Void, Void, Result<MatchListInfo>> {
        /**
         * Despite the name, this only decides whether the full-screen loading view is shown.
         */
        private boolean isRefresh;

        public GetHeroMatchAsyncTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute(Void... params) {
            if (isRefresh) {
                getmLoadingHelper().showLoadingView();
            }
            super.onPreExecute();
        }

        @Override
        protected Result<MatchListInfo> doInBackground(Void... params) {
            // Any exception leaves the result null, which onPostExecute handles by showing the
            // retry view.
            Result<MatchListInfo> result = null;
            try {
                ZoneDownloader downloader = new ZoneDownloader(mContext);
                result = downloader.getMatchListInfo(mHeroId, down_offset, "10", zrlb);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result<MatchListInfo> result) {
            super.onPostExecute(result);
            // Cleared before the attached check, so a reply that arrives after the fragment has
            // left still re-enables the pull-down handler.
            isFilter = false;
            if (!isAdded() || isDetached() || isRemoving()) {
                return;
            }
            // Stops the indicator started by a pull or a filter tap, whether the reply succeeded
            // or not.
            if (mMatchContentList.isRefreshing()) {
                mMatchContentList.onRefreshComplete();
            }

            if (result != null) {
                getmLoadingHelper().showContentView();
                MatchListInfo info = result.getResult();

                if (firshLoad) {
                    if (info.getFilterBox() != null && info.getFilterBox().size() > 0) {
                        mFilterListAdapter.clear();
                        mFilterListAdapter.addAll(info.getFilterBox());
                    }
                }

                if (needReset) {
                    mImageBoxAdapter.clear();
                    if (info.getMatchList() != null && info.getMatchList().size() > 0) {
                        mRetryLayout.setVisibility(View.GONE);
                        mMatchContentList.setVisibility(View.VISIBLE);
                        mImageBoxAdapter.addAll(info.getMatchList());
                        down_offset = info.getDown_offset();
                    } else {
                        // With filters on screen, an empty page shows the inline retry layout and
                        // keeps the filters usable. Without filters, the whole screen becomes the
                        // retry view.
                        if (mFilterListAdapter != null && mFilterListAdapter.getCount() > 0) {
                            mRetryLayout.setVisibility(View.VISIBLE);
                            mMatchContentList.setVisibility(View.GONE);
                        } else {
                            getmLoadingHelper().showRetryView(getString(R.string.result_empty));
                        }

                    }
                } else {
                    if (info.getMatchList() != null && info.getMatchList().size() > 0) {
                        mRetryLayout.setVisibility(View.GONE);
                        mMatchContentList.setVisibility(View.VISIBLE);
                        mImageBoxAdapter.addAll(info.getMatchList());
                        down_offset = info.getDown_offset();
                    } else {
                        // An empty pull-up only shows a toast. The list and the cursor stay as
                        // they are unless the reply carries a new cursor.
                        showToast(getString(R.string.no_more_data));
                    }

                }
                // A reply without a cursor keeps the one the next pull-up needs.
                if (!StringUtil.isNullOrEmpty(info.getDown_offset())) {
                    down_offset = info.getDown_offset();
                }
                // Only a non-null reply ends the first-load phase.
                firshLoad = false;
            } else {
                getmLoadingHelper().showRetryView(getString(R.string.result_empty));
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports this fragment's name on resume; onPause reports it again when the fragment
        // pauses.
        UmengUtil.onResumeFragment("HeroMatchFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment("HeroMatchFragment");
    }

    @Override
    public void onFailRequest() {
        super.onFailRequest();
        // Unlike the retry image, this also drops the filter key and reloads the first page with
        // the loading view.
        zrlb = "";
        down_offset = "";
        needReset = true;
        loadData(true);
    }

}
