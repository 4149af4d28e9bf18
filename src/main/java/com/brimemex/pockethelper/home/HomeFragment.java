/*
 * Home tab screen that fetches home zone data on a background task and shows it in a
 * pull-to-refresh list. A load starts when the activity is created, on each pull refresh, and on
 * the base class's failed-request callback. The isRefresh flag is shared between the pull listener
 * and the task. It decides whether the full-screen loading and retry views appear, and the task
 * clears it after handling a result. Zone lists reach the adapter only when they are non-empty.
 */
package com.brimemex.pockethelper.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.ui.ToastManager;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.RefreshListHelp;
import com.brimemex.base.widget.RefreshListView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.home.adapter.HomeAdapter;
import com.brimemex.pockethelper.home.bean.HomeDataResult;
import com.brimemex.pockethelper.home.network.HomeDownloader;

import java.util.List;

public class HomeFragment extends BaseFragment{
    public static final String CLASS_NAME = "HomeFragment";

    @ViewMapping(id = R.id.home_listview)
    private RefreshListView mHomeListView;

    /**
     * Created lazily on the first successful load and kept afterwards, so later loads reuse the
     * same adapter.
     */
    private HomeAdapter mAdapter = null;

    private boolean isRefresh= false;

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment;
    }

    @Override
    protected void init() {
        // Binds the @ViewMapping fields to the fragment's view; setViewAction uses mHomeListView,
        // so this must run before it.
        ViewMappingUtil.mapView(HomeFragment.this, getView());

        initTopView();
        setViewAction();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Triggers the first load of home content when the activity is created.
        loadData();
    }


    private void loadData() {
        // Without a network no task starts; the retry view is shown with the network error code
        // instead.
        if (isNetworkAvailable()) {
            new GetHomeContentTask().execute();
        } else {
            getmLoadingHelper().showRetryView(getActivity()
                    .getApplicationContext(), Result.ERROR_NET);
        }
    }


    /**
     * 更新UI
     */
    private void updataView(List<HomeDataResult.HomeZoneBean> zone_list){

        if(mAdapter == null){
            mAdapter = new HomeAdapter(getActivity());
            mHomeListView.setAdapter(mAdapter);
        }

        // A null or empty zone list leaves the adapter's current data in place.
        if(zone_list != null && zone_list.size()>0){
            mAdapter.setData(zone_list);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the page start under CLASS_NAME to the analytics library; onPause reports the
        // matching end.
        UmengUtil.onResumeFragment(CLASS_NAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment(CLASS_NAME);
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
     * 初始化headview
     */
    private void initTopView() {
        // The home tab shows only a title; the back and next icons are hidden.
        getTopView().setTitleText(getString(R.string.main_tab_home_title));
        getTopView().setBackImageVisibility(View.GONE);
        getTopView().setNextImageVisibility(View.GONE);
    }


    private void setViewAction() {
        mHomeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });

        mHomeListView.setRefreshPull(RefreshListHelp.getRefreshHeader(),
                new RefreshListView.OnPullRefreshListener() {
                    @Override
                    public void onPullRefresh() {
                        // Marks this load as a pull refresh, so the task skips the full-screen
                        // loading and retry views. The task clears the mark when it ends.
                        isRefresh = true;
                        new GetHomeContentTask().execute();
                    }
                });
    }


    public class GetHomeContentTask extends PriorityAsyncTask<Integer, Void, Result<HomeDataResult>> {


        @Override
        protected void onPreExecute(Integer... params) {
            super.onPreExecute(params);
            // Pull refreshes skip the full-screen loading view.
            if(!isRefresh){
                getmLoadingHelper().showLoadingView();
            }
        }

        @Override
        protected Result<HomeDataResult> doInBackground(Integer... integers) {
            // Runs off the UI thread; the returned Result carries either data or an error code.
            return new HomeDownloader(getActivity()).getHomeContent();
        }

        @Override
        protected void onPostExecute(Result<HomeDataResult> result) {
            super.onPostExecute(result);

            // Ends the pull animation before the attachment check, so the header is reset even
            // when the results are dropped.
            mHomeListView.refreshComplete();

            // With no activity, getString and the loading helper cannot be used, so the results
            // are dropped.
            if (getActivity() == null) {
                return;
            }

            // Success needs both a valid code and a non-null body; anything else takes the error
            // branch.
            if (result.isHasReturnValidCode() && result.getResult() != null) {
                getmLoadingHelper().showContentView();
                updataView(result.getResult().getZone_list());

            } else {
                String message = "";
                // Network errors get the check-network message; every other error code gets the
                // generic retry tip.
                if (result.getErrorCode() == Result.ERROR_NET) {
                    message = getString(R.string.check_network);
                } else {
                    message = getString(R.string.result_error_default_retry_tips);
                }
                ToastManager.getInstance(getActivity()).makeToast(message, false);

                // A failed pull refresh shows only the toast and keeps the existing list instead
                // of the retry view.
                if(!isRefresh)
                    getmLoadingHelper().showRetryView(getActivity()
                            .getApplicationContext(), 5);

            }
            // Cleared once a result is handled, so the next load shows the loading view again
            // unless another pull sets the flag.
            isRefresh = false;
        }
    }


    @Override
    public void onFailRequest() {
        super.onFailRequest();
        // When the base fragment reports a failed request, a new load task starts.
        new GetHomeContentTask().execute();

    }

}
