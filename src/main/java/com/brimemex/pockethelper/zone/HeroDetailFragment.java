/*
 * Shows one hero's detail as a list of boxes loaded in the background. newInstance stores the hero
 * id in the arguments, and init reads it, maps the list view, hides the title bar, attaches a
 * HeroDetailAdapter and starts the load. When the task finishes on the UI thread, it hands a
 * non-empty result to the adapter; otherwise it shows a retry view with an empty-result message.
 */
package com.brimemex.pockethelper.zone;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.androidplus.os.PriorityAsyncTask;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.network.HeroDetailDownloader;
import com.brimemex.pockethelper.zone.store.adapter.HeroDetailAdapter;
import com.brimemex.pockethelper.zone.store.bean.BaseBoxBean;

import java.util.ArrayList;

public class HeroDetailFragment extends BaseFragment
{

    private Context                 mContext;
    @ViewMapping(id = R.id.hero_detail_list)
    private ListView                mHeroDetailList;
    private HeroDetailAdapter       mHeroDetailAdapter;
    /**
     * Defaults to an empty string, but it becomes null if the arguments exist without the key.
     */
    private String                  heroId = "";

    /**
     * The key written here is the one init reads back from getArguments.
     */
    public static HeroDetailFragment newInstance(String heroId)
    {
        HeroDetailFragment fragment = new HeroDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("hero_detail_hero_id", heroId);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    protected int getLayoutId()
    {
        return R.layout.hero_detail_fragment;
    }

    @Override
    protected void init()
    {
        mContext = this.getActivity();
        Bundle extra = getArguments();
        if (extra != null)
        {
            heroId = extra.getString("hero_detail_hero_id");
        }
        ViewMappingUtil.mapView(this, getView());
        // The content view is shown first, and loadNetData(true) then swaps in the loading view in
        // onPreExecute.
        getmLoadingHelper().showContentView();
        initTopBar();
        initViewContent();
        setViewAction();
        loadNetData(true);
    }

    /**
     * Passing true shows the loading view while fetching; false keeps the current content visible.
     */
    private void loadNetData(boolean isRefresh)
    {
        new GetHeroDetailAsyncTask(isRefresh).execute();
    }

    private class GetHeroDetailAsyncTask extends PriorityAsyncTask<Void, Void, Result<ArrayList<BaseBoxBean>>>
    {
        private boolean isRefresh;

        public GetHeroDetailAsyncTask(boolean isRefresh)
        {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute(Void... params)
        {
            if (isRefresh)
            {
                getmLoadingHelper().showLoadingView();
            }
            super.onPreExecute();
        }

        @Override
        protected Result<ArrayList<BaseBoxBean>> doInBackground(Void... params)
        {
            Result<ArrayList<BaseBoxBean>> heroDetailResult = null;
            try
            {
                HeroDetailDownloader downloader = new HeroDetailDownloader(mContext);
                heroDetailResult = downloader.getHeroDetail(heroId);
            }
            catch(Exception e)
            {
                showToast(R.string.obtain_fail_checknetwork);
                getmLoadingHelper().showRetryView();
                e.printStackTrace();
            }
            // Stays null when the download throws, and onPostExecute treats null as an empty
            // result.
            return heroDetailResult;
        }

        @Override
        protected void onPostExecute(Result<ArrayList<BaseBoxBean>> heroDetailResult)
        {
            super.onPostExecute(heroDetailResult);

            // Dropped if the fragment has already left its activity, because touching views or
            // resources then would fail.
            if (!isAdded() || isDetached() || isRemoving())
                return;

            if (heroDetailResult != null)
            {
                getmLoadingHelper().showContentView();
                ArrayList<BaseBoxBean> resultData = heroDetailResult.getResult();
                // A null or empty list gets the same empty-result retry view as a null result.
                if (resultData != null && resultData.size() >0)
                    mHeroDetailAdapter.setDataList(resultData);
                else
                    getmLoadingHelper().showRetryView(getString(R.string.result_empty));
            }
            else
                getmLoadingHelper().showRetryView(getString(R.string.result_empty));

        }
    }

    private void initTopBar()
    {
        // Hides the base fragment's title bar, so this screen shows no title of its own.
        hideTitleBar();
    }

    private void initViewContent()
    {
        mHeroDetailAdapter = new HeroDetailAdapter(getActivity(), heroId);
        mHeroDetailList.setAdapter(mHeroDetailAdapter);
    }

    private void setViewAction()
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
        UmengUtil.onResumeFragment("HeroDetailFragment");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        UmengUtil.onPauseFragment("HeroDetailFragment");
    }
}
