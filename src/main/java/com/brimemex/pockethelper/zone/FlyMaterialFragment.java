/*
 * Shows the fly-material list for one hero. The hero id travels in the fragment arguments. init
 * maps the list view, attaches an image-box adapter and starts a background fetch. The task
 * downloads off the main thread, then either fills the adapter or shows a retry view with the
 * empty-result message. init creates the adapter before starting the task, because onPostExecute
 * writes into it.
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
import com.brimemex.pockethelper.zone.network.ZoneDownloader;
import com.brimemex.pockethelper.zone.store.FlyMaterialInfo;
import com.brimemex.pockethelper.zone.store.adapter.imagebox.ImageBoxAdapter;

public class FlyMaterialFragment extends BaseFragment{
	private Context mContext;
	private String mHeroId;
	@ViewMapping(id=R.id.fly_material_list)
	private ListView mFlyMaterialList;
	private ImageBoxAdapter mImageBoxAdapter;
	
	public static FlyMaterialFragment newInstance(String heroId) {
		FlyMaterialFragment fragment = new FlyMaterialFragment();
		Bundle bundle = new Bundle();
		// This key must match the one read in init, or mHeroId stays null.
		bundle.putString("hero_detail_hero_id", heroId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.hero_fly_material_fragment;
	}

	@Override
	protected void init() {
		mContext = getActivity();
		Bundle bundle = this.getArguments();
		// Without arguments mHeroId stays null, and the download is still attempted with that null
		// id.
		if(bundle!=null) {
			mHeroId = bundle.getString("hero_detail_hero_id");
		}
		// Mapping has to run after the view exists and before initViewContent uses
		// mFlyMaterialList.
		ViewMappingUtil.mapView(this, getView());
		getmLoadingHelper().showContentView();
		initTopBar();
		initViewContent();
		setViewAction();
		// Passing true makes onPreExecute switch to the loading view; a false value would keep the
		// current content visible during the fetch.
		loadNetData(true);
	}
	
	private void initTopBar(){
		hideTitleBar();
	}
	
	private void initViewContent() {
		mImageBoxAdapter = new ImageBoxAdapter(mContext, true,"http://helper-api.example/ldxy/hero_api", "get_good_detail", true);
		mFlyMaterialList.setAdapter(mImageBoxAdapter);
	}
	
	private void loadNetData(boolean isRefresh) {
		new GetFlyMaterialAsyncTask(isRefresh).execute();
	}
	
	private void setViewAction() {

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the pause call below under the same page name, so each visible period of
		// this fragment is reported as one span.
		UmengUtil.onResumeFragment("FlyMaterialFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPauseFragment("FlyMaterialFragment");
	}
	
	/**
	 * 获取飞升材料列表
	 * */
	private class GetFlyMaterialAsyncTask extends PriorityAsyncTask<Void, Void, Result<FlyMaterialInfo>> {
		private boolean isRefresh;
		
		public GetFlyMaterialAsyncTask(boolean isRefresh) {
			super();
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute(Void... params) {
			if(isRefresh) {
				getmLoadingHelper().showLoadingView();
			}
			super.onPreExecute();
		}

		@Override
		protected Result<FlyMaterialInfo> doInBackground(Void... params) {
			// Any exception during the download leaves this null, which onPostExecute handles the
			// same as an empty result.
			Result<FlyMaterialInfo> flyMaterialInfoResult = null;
			try {
				ZoneDownloader zoneDownloader = new ZoneDownloader(mContext);
				flyMaterialInfoResult = zoneDownloader.getFlyMaterialInfo(mHeroId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flyMaterialInfoResult;
		}

		@Override
		protected void onPostExecute(Result<FlyMaterialInfo> flyMaterialInfoResult) {
			super.onPostExecute(flyMaterialInfoResult);
			// Skips all UI work once the fragment is detached or being removed, since getString
			// and the loading helper need a live fragment.
			if (isAdded() && !isDetached() && !isRemoving()) {
				if(flyMaterialInfoResult!=null) {
					getmLoadingHelper().showContentView();
					// A null result, a null list and an empty list all end in the same retry view.
					// Only a non-empty list replaces the adapter contents, clearing first so a
					// refresh does not append duplicates.
					if(flyMaterialInfoResult.getResult().getImageBoxBeanArrayList()!=null) {
						if(flyMaterialInfoResult.getResult().getImageBoxBeanArrayList().size()>0) {
							mImageBoxAdapter.clear();
							mImageBoxAdapter.addAll(flyMaterialInfoResult.getResult().getImageBoxBeanArrayList());
						}else {
							getmLoadingHelper().showRetryView(getString(R.string.result_empty));
						}
					}else {
						getmLoadingHelper().showRetryView(getString(R.string.result_empty));
					}
				}else {
					getmLoadingHelper().showRetryView(getString(R.string.result_empty));
				}
			}
		}
	}
	
}
