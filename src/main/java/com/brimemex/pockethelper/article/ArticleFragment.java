/*
 * Shows article categories as swipeable tabs. init maps the annotated views, sets up the title bar
 * and starts an async task that fetches the category list. The shared loading helper shows a
 * loading view before the request, and a retry view on failure or on an empty list. On success it
 * shows the content and calls setAdapter, which builds one pager page per category and reports
 * each tab selection as an analytics event. onFailRequest restarts the same fetch.
 */
package com.brimemex.pockethelper.article;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.bean.ActicleCategoryModel;
import com.brimemex.pockethelper.article.net.ArticleDownloader;
import com.brimemex.pockethelper.article.net.ArticleResult;
import com.brimemex.pockethelper.article.viewpagerindicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ArticleFragment extends BaseFragment {

	@ViewMapping(id = R.id.pager)
	ViewPager mPager;

	@ViewMapping(id = R.id.indicator)
	TabPageIndicator indicator;
	/**
	 * Updated in onPageSelected to the newly shown tab. It starts at 0, the first page.
	 */
	int selectPageItemIndex = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.article_fragment;
	}

	@Override
	protected void init() {
		// Must run first, because mPager and indicator are only filled in from the inflated view
		// here; setAdapter would dereference null fields otherwise.
		ViewMappingUtil.mapView(this, getView());
		initTopView();
		initViewsAndActions();
		loadData();
	}

	private void initViewsAndActions() {

	}

	private void initTopView() {
		getTopView().setTitleText(getString(R.string.main_tab_article));
		getTopView().setBackImageVisibility(View.GONE);
		getTopView().setNextImageVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		UmengUtil.onResumeFragment("ArticleFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPauseFragment("ArticleFragment");
	}

	private void loadData() {
		// The task is given the application context rather than the activity, and keeps it for
		// both the download and the retry view.
		new ArticleCateTitleListTask(getActivity().getApplicationContext())
				.execute();
	}

	@Override
	public void onFailRequest() {
		super.onFailRequest();
		// Each time the base class reports a failed request, the category fetch starts over.
		loadData();
	}

	private class ArticleCateTitleListTask extends
			ArticleAsyncTask<ArrayList<ActicleCategoryModel>> {

		private Context mContext;

		public ArticleCateTitleListTask(Context mContext) {
			super();
			this.mContext = mContext;
		}

		@Override
		protected void onPreExecute(Void... params) {
			super.onPreExecute(params);
			// Shown before the request so the user sees progress until one of the result callbacks
			// swaps the view.
			getmLoadingHelper().showLoadingView();
		}

		@Override
		protected ArticleResult<ArrayList<ActicleCategoryModel>> onSendRequest() {
			return new ArticleDownloader(mContext).getList();
		}

		@Override
		protected void onRequestForFail(
				ArticleResult<ArrayList<ActicleCategoryModel>> result) {
			// The error code from the result is passed along so the retry view can reflect it.
			getmLoadingHelper().showRetryView(mContext, result.getErrorCode());
		}

		@Override
		public void onRequestForSuc(
				ArticleResult<ArrayList<ActicleCategoryModel>> result) {
			// A successful response with a null or empty list is treated like a failure: the retry
			// view is shown, here without an error code.
			if (result.getResult() == null || result.getResult().size() <= 0)
				getmLoadingHelper().showRetryView();
			else {
				getmLoadingHelper().showContentView();
				setAdapter(result.getResult());
			}
		}

	}
	
	public void setAdapter(List<ActicleCategoryModel> result) {
		// Hidden first, then shown again only for two or more categories. For example, one
		// category leaves the tab strip gone; three make it visible.
		indicator.setVisibility(View.GONE);

		if (result == null || result.size() == 0) {
			return;
		}
		else if (result.size() > 1) {
			indicator.setVisibility(View.VISIBLE);
		}
		if (result != null && result.size() > 0) {
			mPager.setAdapter(new ArticleFragmentAdapter(
					getChildFragmentManager(), result, getActivity()));
			// Bound after the adapter is set, so the indicator can read the page count and titles.
			indicator.setViewPager(mPager);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			indicator.setLayoutParams(lp);

			int limit = result.size();
			// The limit equals the category count, so every page stays alive. With 4 categories
			// the limit is 4, and swiping never destroys a list.
			mPager.setOffscreenPageLimit(limit);

			// The listener goes on the indicator, which is bound to the pager, so selections made
			// by swipe or by tab tap both arrive here.
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int index) {
					selectPageItemIndex = index;
					String tabEvent = "article_tab";
					// The event name carries the tab index; selecting index 2 sends
					// "article_tab2".
					tabEvent += selectPageItemIndex;
					MobclickAgent.onEvent(
							ArticleFragment.this.getActivity(), tabEvent );
				}

			});
		}
	}

}
