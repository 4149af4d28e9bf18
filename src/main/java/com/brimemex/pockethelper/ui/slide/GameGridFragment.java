/*
 * Shows a pull-to-refresh grid of games filled with four sample items. init maps the annotated
 * views, then initRefreshViews creates and attaches the adapter, initActions fills the list and
 * sets the click handler, and setLoading wraps the grid in a LoadingHelper. The order matters
 * because initActions uses the adapter created in initRefreshViews. onResume and onPause report
 * page start and end to MobclickAgent under the same page name.
 */
package com.brimemex.pockethelper.ui.slide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidplus.ui.ToastManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.LoadingHelper;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 游戏展示Fragment
 */

public class GameGridFragment extends BaseFragment {
	@ViewMapping(id = R.id.game_grid)
	private PullToRefreshGridView mRefreshGridView;

	private GameGridAdapter gameGridAdapter;

	private LoadingHelper mLoadingHelper;

	/**
	 * Only read in the refresh listener and never set to true in this class, so every
	 * pull-to-refresh is completed immediately.
	 */
	private boolean isRefreshing = false;

	private int selectGamePos;

	List<GameGridItemBean> mGameList;

	@Override
	protected int getLayoutId() {
		return R.layout.game_grid_fragment;
	}

	@Override
	protected void init() {
		// Must run first, because the ViewMapping-annotated grid field stays null until it is
		// bound from the inflated layout.
		ViewMappingUtil.mapView(this, getView());
		initRefreshViews();
		initActions();
		setLoading();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initRefreshViews() {

		gameGridAdapter = new GameGridAdapter(getActivity());

		mRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// 没有要加载的数据，刷新立即结束
				if (!isRefreshing) {
					mRefreshGridView.onRefreshComplete();
				}

			}
		});
		mRefreshGridView.setAdapter(gameGridAdapter);

	}

	private void initActions() {

		mGameList = new LinkedList<GameGridItemBean>();
		mGameList.add(new GameGridItemBean("2", "2",
				"http://www.baidu.com/img/baidu_jgylogo3.gif?v=18697765.gif"));
		mGameList.add(new GameGridItemBean("2", "2",
				"http://www.baidu.com/img/baidu_jgylogo3.gif?v=18697765.gif"));
		mGameList.add(new GameGridItemBean("2", "2",
				"http://www.baidu.com/img/baidu_jgylogo3.gif?v=18697765.gif"));
		mGameList.add(new GameGridItemBean("2", "2",
				"http://www.baidu.com/img/baidu_jgylogo3.gif?v=18697765.gif"));

		gameGridAdapter.addAll(mGameList);

		mRefreshGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped position is stored in selectGamePos and shown in a short
						// toast together with the item's name.
						GameGridItemBean bean = (GameGridItemBean) gameGridAdapter
								.getItem(position);
						selectGamePos = position;
						ToastManager.getInstance(getActivity()).makeToast(
								"Click " + selectGamePos + " " + bean.getName(),
								false);
					}
				});

	}

	private void setLoading() {
		// mGameList is refilled in place here, but the adapter copied the earlier items into its
		// own list through addAll and is not notified.
		mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mGameList != null) {
					mGameList.clear();
					mGameList.add(new GameGridItemBean("1", "1", "1"));
					mGameList.add(new GameGridItemBean("1", "1", "1"));
					mGameList.add(new GameGridItemBean("1", "1", "1"));
					mGameList.add(new GameGridItemBean("1", "1", "1"));
				}
			}
		});
		mLoadingHelper.onCreateView(LayoutInflater.from(getActivity()),
				mRefreshGridView);
		// The content view is shown straight away because the sample items are already in the
		// adapter.
		mLoadingHelper.showContentView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GameGridFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GameGridFragment");
	}

}
