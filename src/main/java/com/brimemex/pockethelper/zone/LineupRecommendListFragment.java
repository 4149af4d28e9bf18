/*
 * Shows a pull-to-refresh list of lineup recommendations fetched for the hero ids passed in the
 * fragment's arguments. init reads those ids, maps views, builds the top bar, attaches the adapter
 * (which starts the first load), and then wires pull-down to run the same load again. Each load
 * runs a background task that calls ZoneDownloader. The task then fills the adapter or shows the
 * retry view on the UI thread. Resume and pause report this page's class name to UmengUtil.
 */
package com.brimemex.pockethelper.zone;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.androidplus.os.PriorityAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.network.ZoneDownloader;
import com.brimemex.pockethelper.zone.store.LineupRecommendInfo;
import com.brimemex.pockethelper.zone.store.adapter.imagebox.ImageBoxAdapter;

public class LineupRecommendListFragment extends BaseFragment {
    @ViewMapping(id = R.id.lineup_recommend_list)
    private PullToRefreshListView mLineupRecommendList;
    private ImageBoxAdapter mImageBoxAdapter;
    /**
     * Comma-free raw value from the arguments, passed unchanged to the downloader; null when no
     * arguments were supplied.
     */
    private String mHeroIds;
    private Context mContext;

    @Override
    protected int getLayoutId() {
        return R.layout.lineup_recommend_list_fragment;
    }

    @Override
    protected void init() {
        mContext = getActivity();
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Missing key or missing bundle leaves mHeroIds null, and the request is still made
            // with null.
            mHeroIds = bundle.getString("hero_intelligence_hero_ids");
        }

        // Must run before initViewContent and setViewAction, because both use the @ViewMapping
        // field mLineupRecommendList.
        ViewMappingUtil.mapView(this, getView());
        // The content view shown here is replaced almost at once by the loading view, because
        // initViewContent calls loadNetData(true).
        getmLoadingHelper().showContentView();
        initTopBar();
        initViewContent();
        setViewAction();
    }

    private void initTopBar() {
        getTopView().setTitleText(getString(R.string.lineup_recommend_title));
        getTopView().setNextImageVisibility(View.GONE);
        getTopView().setBackImage(R.drawable.btn_back_selector);
        getTopView().setBackImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    private void initViewContent() {
        mImageBoxAdapter = new ImageBoxAdapter(mContext, false, null, null, true);
        mLineupRecommendList.setAdapter(mImageBoxAdapter);
        loadNetData(true);
    }

    private void setViewAction() {
        // Only pull from the start is enabled, so onPullDownToRefresh is the only callback that
        // starts a reload.
        mLineupRecommendList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mLineupRecommendList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always refreshes, so the loading view covers the list until the task
                // finishes.
                loadNetData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    private void loadNetData(boolean isRefresh) {
        // A new task is created per call, since each task instance carries its own isRefresh flag.
        new GetLineupRecommendAsyncTask(isRefresh).execute();
    }

    private class GetLineupRecommendAsyncTask extends
            PriorityAsyncTask<Void, Void, Result<LineupRecommendInfo>> {
        /**
         * Decides in onPreExecute whether the loading view replaces the content before the
         * request; both callers pass true.
         */
        private boolean isRefresh;

        public GetLineupRecommendAsyncTask(boolean isRefresh) {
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
        protected Result<LineupRecommendInfo> doInBackground(Void... params) {
            Result<LineupRecommendInfo> lineupRecommendInfoResult = null;
            // Any exception from the downloader is swallowed and leaves the result null, which
            // onPostExecute treats like a failed load.
            try {
                ZoneDownloader zoneDownloader = new ZoneDownloader(mContext);
                lineupRecommendInfoResult = zoneDownloader.getLineupRecommendInfo(mHeroIds);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return lineupRecommendInfoResult;
        }

        @Override
        protected void onPostExecute(Result<LineupRecommendInfo> lineupRecommendInfoResult) {
            super.onPostExecute(lineupRecommendInfoResult);
            // Skips every view update once the fragment is no longer attached, since the task can
            // finish after the user has left the screen.
            if (!isAdded() || isDetached() || isRemoving()) {
                return;
            }

            // Ends the pull header animation for loads started by a pull; loads from init are not
            // refreshing, so this is skipped.
            if (mLineupRecommendList.isRefreshing()) {
                mLineupRecommendList.onRefreshComplete();
            }

            if (lineupRecommendInfoResult != null) {
                getmLoadingHelper().showContentView();

                // A non-empty list replaces the adapter contents wholesale. A null or empty list
                // shows the retry view instead, after the content view was briefly set.
                if (lineupRecommendInfoResult.getResult().getImageBoxBeanArrayList() != null && lineupRecommendInfoResult.getResult().getImageBoxBeanArrayList().size() > 0) {
                    mImageBoxAdapter.clear();
                    mImageBoxAdapter.addAll(lineupRecommendInfoResult.getResult().getImageBoxBeanArrayList());
                } else {
                    getmLoadingHelper().showRetryView();
                }
            } else {
                getmLoadingHelper().showRetryView();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The simple class name is the page key, and the same key is used in onPause so both calls
        // pair up.
        UmengUtil.onResumeFragment(LineupRecommendListFragment.class.getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment(LineupRecommendListFragment.class.getSimpleName());
    }
}
