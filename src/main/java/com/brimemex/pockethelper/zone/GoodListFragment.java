/*
 * Lists goods in a grid that is read page by page from a local store under the "good_filter" name,
 * narrowed either by filter groups or by a typed keyword. Startup loads the filter groups from
 * that store. When the store has none and the network is up, one download fills both the filter
 * list and the grid, and the result is then saved back to the store. Every later query runs
 * through GetHeroListDBAsyncTask. The fields nextPage, filters, keyword and needReset are the
 * state passed between the UI handlers that set them and the tasks that read them.
 */
package com.brimemex.pockethelper.zone;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidplus.net.NetworkUtil;
import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.ScrollGridView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.listener.OnFilterClickListener;
import com.brimemex.pockethelper.zone.listener.OnHeroSelectListener;
import com.brimemex.pockethelper.zone.network.GoodListDownloader;
import com.brimemex.pockethelper.zone.store.FilterListStore;
import com.brimemex.pockethelper.zone.store.GoodListInfo;
import com.brimemex.pockethelper.zone.store.HeroListStore;
import com.brimemex.pockethelper.zone.store.adapter.SquareGridAdapter;
import com.brimemex.pockethelper.zone.store.adapter.filterbox.FilterListAdapter;
import com.brimemex.pockethelper.zone.store.bean.HeroItemBean;
import com.brimemex.pockethelper.zone.store.bean.KVBean;
import com.brimemex.pockethelper.zone.store.bean.filterbox.FilterItemBean;
import com.brimemex.pockethelper.zone.widget.ItemDetailPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class GoodListFragment extends BaseFragment {

	@ViewMapping(id = R.id.edit_login_clear)
	private ImageView mClearImage;

	@ViewMapping(id = R.id.hero_list_search_edit)
	private EditText mSearchEdit;

	@ViewMapping(id = R.id.hero_filter_list)
	private ListView mHeroFilterList;

	@ViewMapping(id = R.id.hero_content_grid)
	private ScrollGridView mHeroContentGrid;

	@ViewMapping(id = R.id.hero_list_back_image)
	private ImageView mBackImage;

	@ViewMapping(id = R.id.hero_list_scroll_view)
	private PullToRefreshScrollView mPullToRefreshScrollView;

	@ViewMapping(id = R.id.hero_list_choose_layout)
	private RelativeLayout mChooseLayout;

	@ViewMapping(id = R.id.hero_list_certain_button)
	private Button mCertainButton;

	private SquareGridAdapter mHeroGridAdapter;
	private FilterListAdapter mFilterListAdapter;
	private Context mContext;
	private InputMethodManager mInputMethodManager;
	private HeroListStore mHeroListStore;
	private FilterListStore mFilterListStore;
	/**
	 * Entries of the form type#value. Keyword search, refresh and the initial load set this to
	 * null, and the next filter click builds a new list.
	 */
	private ArrayList<String> filters;
	/**
	 * Read when a store query finishes: true clears the grid first for a new search, false appends
	 * for pull-up paging.
	 */
	private boolean needReset = false;
	/**
	 * The 1-based page of the next store query; each finished query sets it to its own page plus
	 * one.
	 */
	private int nextPage = 1;
	/**
	 * Read by the store task on its background thread when it runs, not captured when the task is
	 * created.
	 */
	private String keyword;
	private ItemDetailPopupWindow mItemDetailPopupWindow;

	@Override
	protected int getLayoutId() {
		return R.layout.hero_list_fragment;
	}

	@Override
	protected void init() {
		mContext = getActivity();
		mHeroListStore = new HeroListStore(mContext);
		mFilterListStore = new FilterListStore(mContext);
		filters = new ArrayList<String>();
		// Views are mapped before any handler or adapter touches them. initViewContent must run
		// before setFromTeam because it creates mHeroGridAdapter.
		ViewMappingUtil.mapView(this, getView());
		getmLoadingHelper().showContentView();
		mInputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initTopBar();
		initViewContent();
		setViewAction();
		// Starts the chain that fills the screen: cached filter groups if the store has them,
		// otherwise a network download.
		getFilterListFromDB();
		mHeroGridAdapter.setFromTeam(false);
		// Hidden here, although the grid adapter's selection callback still updates
		// mCertainButton's count text.
		mChooseLayout.setVisibility(View.GONE);
	}

	private void initTopBar() {
		hideTitleBar();
	}

	private void initViewContent() {
		// Keeps at most one "key#value" entry per filter group, e.g. ["type#a"] plus a click on
		// type, position=2, key="b" gives ["type#b"].
		OnFilterClickListener onFilterClickListener = new OnFilterClickListener() {

			@Override
			public void onFilterClick(String type, int position, String key) {
				// position=0 is the group's "all" entry, so pos -1 stores "type#" with an empty
				// value.
				int pos = position - 1;
				Log.d("DevLog", "onFilterClick item="
						+ type + "#" + key);
				boolean needRemove = false;
				if (filters == null) {
					filters = new ArrayList<String>();
				}
				int removeIndex = 0;
				// Finds the first entry whose text starts with the clicked group's type, so the
				// group's old choice is replaced rather than stacked.
				for (String s : filters) {
					if (s.startsWith(type)) {
						needRemove = true;
						break;
					}
					removeIndex++;
				}
				if (needRemove && filters != null && filters.size() > (removeIndex) && filters.size() > 0) {
					filters.remove(removeIndex);
				}
				if (pos == -1) {
					filters.add(type + "#");
				} else {
					filters.add(type + "#" + key);
				}
				// Runs a fresh page-1 query with the new filters but drops any keyword.
				filterSearch();
			}
		};
		mFilterListAdapter = new FilterListAdapter(mContext, mHeroFilterList,
				onFilterClickListener);
		mHeroFilterList.setAdapter(mFilterListAdapter);

		OnHeroSelectListener onHeroSelectListener = new OnHeroSelectListener() {

			@Override
			public void OnHeroSelect(int count) {
				// Shows the selected count on the confirm button; a count of 3 gives the certain
				// string followed by "(3)".
				mCertainButton.setText(getString(R.string.certain) + "(" + count
						+ ")");
			}
		};
		mHeroGridAdapter = new SquareGridAdapter(mContext,
				onHeroSelectListener);
		mHeroContentGrid.setAdapter(mHeroGridAdapter);
		mSearchEdit.setHint(R.string.hero_list_good_search_hint);
		
	}

	/**
	 * isRefresh true swaps in the loading view while the download runs.
	 */
	private void loadNetData(boolean isRefresh) {
		GetHeroListNetAsyncTask getHeroListNetAsyncTask = new GetHeroListNetAsyncTask(
				isRefresh);
		getHeroListNetAsyncTask.execute();
	}

	private void setViewAction() {
		mBackImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mSearchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						// Only the search key is consumed; returning false for other actions
						// leaves them to default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (mInputMethodManager.isActive()) {
								mInputMethodManager
										.hideSoftInputFromWindow(
												mSearchEdit.getWindowToken(), 0);
							}
							String key = mSearchEdit.getText().toString()
									.trim();
							keyword = key;
							// The TextWatcher below has already searched for this text, so this
							// repeats the same page-1 query after hiding the keyboard.
							editSearch();
							Log.d("DevLog",
									"mSearchEdit keyword=" + keyword);
							flag = true;
						}
						return flag;
					}
				});

		mSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit runs a new page-1 store query and discards the selected filters.
				String key = mSearchEdit.getText().toString().trim();
				keyword = key;
				editSearch();
				Log.d("DevLog", "mSearchEdit keyword="
						+ keyword);
			}
		});

		mClearImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSearchEdit != null) {
					// Empty text fires the TextWatcher, so this also resets the grid to the
					// unfiltered first page.
					mSearchEdit.setText("");
				}
			}
		});

		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// When offline, the pull only shows the tip and ends the refresh
						// indicator, so the list does not stay in a refreshing state.
						if (!NetworkUtil.getInstance(mContext).isNetworkOK()) {
							ToastManager.getInstance(mContext).makeToast(
									getResources().getString(
											R.string.net_error_retry_tips),
									false);
							if (mPullToRefreshScrollView.isRefreshing()) {
								mPullToRefreshScrollView.onRefreshComplete();
							}
						} else {
							mPullToRefreshScrollView.setRefreshing();
							refreshFromNet();
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Appends to the grid: the query uses nextPage and the current filters and
						// keyword without clearing what is shown.
						needReset = false;
						mPullToRefreshScrollView.setRefreshing();
						GetHeroListDBAsyncTask getHeroListDBAsyncTask = new GetHeroListDBAsyncTask(
								false);
						getHeroListDBAsyncTask.execute();
					}
				});

		mHeroContentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens detail for the tapped item by its id, so position must index the adapter's
				// current list.
				mItemDetailPopupWindow = new ItemDetailPopupWindow(mContext,
						mHeroGridAdapter.getHeroItemBeans()
								.get(position).getId(),
						"http://zone-api.example/ldxy/hero_api",
						"get_good_detail", null, null, null, true, null);
				mItemDetailPopupWindow.showAtLocation(mHeroContentGrid, 0, 0);
			}

		});

	}

	/**
	 * Resets every search input and downloads the whole list again. Clearing the search text here
	 * also fires the TextWatcher, which starts a page-1 store query alongside the download.
	 */
	private void refreshFromNet() {
		nextPage = 1;
		if (filters != null) {
			filters.clear();
			filters = null;
		}
		keyword = null;
		mSearchEdit.setText(null);
		needReset = true;
		// false keeps the pulled-down list visible instead of showing the loading view.
		loadNetData(false);
	}

	private void getFilterListFromDB() {
		GetFilterListDBAsyncTask getFilterListDBAsyncTask = new GetFilterListDBAsyncTask(
				false);
		getFilterListDBAsyncTask.execute();
	}

	/**
	 * The first store query after the filter groups load; true shows the loading view while it
	 * runs.
	 */
	private void initHeroDataFromDB() {
		nextPage = 1; // 筛选列表变化，则也恢复从第一页开始筛选
		if (filters != null) {
			filters.clear();
			filters = null;
		}
		keyword = null;
		needReset = true;
		GetHeroListDBAsyncTask getHeroListDBAsyncTask = new GetHeroListDBAsyncTask(
				true);
		getHeroListDBAsyncTask.execute();
	}

	/**
	 * Keeps the filters just set by the click listener, so they reach the task, which copies them
	 * when it is created.
	 */
	private void filterSearch() {
		nextPage = 1; // 筛选列表变化，则也恢复从第一页开始筛选
		keyword = null;
		needReset = true;
		mPullToRefreshScrollView.setRefreshing();
		GetHeroListDBAsyncTask getHeroListDBAsyncTask = new GetHeroListDBAsyncTask(
				false);
		getHeroListDBAsyncTask.execute();
	}

	/**
	 * Keyword search and filters exclude each other: setting a keyword discards the chosen
	 * filters.
	 */
	private void editSearch() {
		nextPage = 1; // 关键词变化，则也恢复从第一页开始筛选
		if (filters != null) {
			filters.clear();
			filters = null;
		}
		needReset = true;
		GetHeroListDBAsyncTask getHeroListDBAsyncTask = new GetHeroListDBAsyncTask(
				false);
		getHeroListDBAsyncTask.execute();
	}

	/**
	 * Replaces the cached "good_filter" lists with the downloaded ones. A null or empty list
	 * leaves that part of the cache as it was.
	 */
	private class SaveHeroListInfoDBAsyncTask extends PriorityAsyncTask<Void, Void, Boolean> {
		private boolean isRefresh;
		private ArrayList<HeroItemBean> heroList;
		private ArrayList<FilterItemBean> filterBox;

		public SaveHeroListInfoDBAsyncTask(boolean isRefresh,
				ArrayList<HeroItemBean> heroItemBeans,
				ArrayList<FilterItemBean> filterItemBeans) {
			this.isRefresh = isRefresh;
			heroList = heroItemBeans;
			filterBox = filterItemBeans;
		}

		@Override
		protected void onPreExecute(Void... result) {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Holds the result of the last save that ran; an exception leaves it unchanged, and
			// the outcome is only logged.
			boolean isSuccess = true;
			try {
				if (heroList != null && heroList.size() > 0) {
					Log.d("DevLog", "save heroList");
					mHeroListStore
							.clearCacheList("good_filter");
					isSuccess = mHeroListStore.savePatchHeroList(heroList);
				}
				if (filterBox != null && filterBox.size() > 0) {
					Log.d("DevLog", "save filterBox");
					mFilterListStore
							.clearCacheList("good_filter");
					isSuccess = mFilterListStore.savePatchFilterList(filterBox);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			super.onPostExecute(isSuccess);
			if (isSuccess) {
				Log.d("DevLog", "save success");
			} else {
				Log.d("DevLog", "save failed");
			}
		}
	}

	private class GetFilterListDBAsyncTask extends
			PriorityAsyncTask<Void, Void, List<FilterItemBean>> {
		private boolean isRefresh;

		public GetFilterListDBAsyncTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute(Void... result) {
			super.onPreExecute();
		}

		@Override
		protected List<FilterItemBean> doInBackground(Void... params) {
			List<FilterItemBean> filterItemBeanList = null;
			try {
				filterItemBeanList = mFilterListStore
						.getFilterList("good_filter");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return filterItemBeanList;
		}

		@Override
		protected void onPostExecute(List<FilterItemBean> filterItemBeanList) {
			super.onPostExecute(filterItemBeanList);
			// Cached groups are taken to mean cached items too, so the first item page is queried
			// from the store while the filter list is rebuilt.
			if (filterItemBeanList != null && filterItemBeanList.size() > 0) {
				Log.d("DevLog",
						"GetFilterListDBAsyncTask not null");
				initHeroDataFromDB();
				mFilterListAdapter.clear();
				int i = 0;
				for (FilterItemBean itemBean : filterItemBeanList) {
					ArrayList<KVBean> kvBeanArrayList = new ArrayList<KVBean>();
					// Key and value strings are "@"-joined lists paired by index. For example, key
					// "a@b" with value "x@y" gives KVBean(a, x) and KVBean(b, y), so the key list
					// needs at least as many parts as the value list.
					String[] k = itemBean.getFilter_key().split("@");
					String[] value = itemBean.getFilter_value().split("@");
					for (String v : value) {
						KVBean kvBean = new KVBean(k[i], v);
						kvBeanArrayList.add(kvBean);
						i++;
					}
					itemBean.setKvBeanArrayList(kvBeanArrayList);
					i = 0;
				}
				mFilterListAdapter.addAll(filterItemBeanList);
			} else {
				// Nothing is cached: offline shows the retry view, online starts the download.
				if (!NetworkUtil.getInstance(mContext).isNetworkOK()) {
					ToastManager.getInstance(mContext).makeToast(
							getResources().getString(
									R.string.net_error_retry_tips), false);
					getmLoadingHelper()
							.showRetryView(
									getResources().getString(
											R.string.net_error_retry_tips));
				} else {
					Log.d("DevLog",
							"GetFilterListDBAsyncTask null load net");
					loadNetData(true);
				}
			}

		}
	}

	private class GetHeroListDBAsyncTask extends
			PriorityAsyncTask<Void, Void, List<HeroItemBean>> {
		private boolean isRefresh;
		// The page and filters of this query, taken when it starts, so a later search or filter
		// tap changes neither while it runs.
		private final int page = nextPage;
		private final ArrayList<String> filterList = filters == null ? null : new ArrayList<String>(filters);

		public GetHeroListDBAsyncTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute(Void... result) {
			if (isRefresh) {
				getmLoadingHelper().showLoadingView();
			}
			super.onPreExecute();
		}

		@Override
		protected List<HeroItemBean> doInBackground(Void... params) {
			List<HeroItemBean> heroItemBeanList = null;
			try {
				// keyword is read here on the background thread, so the query uses its value at
				// run time, not at creation.
				heroItemBeanList = mHeroListStore.getHeroListByFilter(
						"good_filter", keyword, filterList,
						page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return heroItemBeanList;
		}

		@Override
		protected void onPostExecute(List<HeroItemBean> heroItemBeanList) {
			super.onPostExecute(heroItemBeanList);
			getmLoadingHelper().showContentView();
			if (mPullToRefreshScrollView.isRefreshing()) {
				mPullToRefreshScrollView.onRefreshComplete();
			}
			// Paging advances from the page this task loaded; a page-2 query sets nextPage to 3
			// regardless of other queries meanwhile.
			nextPage = page + 1;
			// needReset is read when the result arrives, not when the task was created.
			if (needReset) {
				mHeroGridAdapter.clear();
			}
			if (heroItemBeanList != null) {
				mHeroGridAdapter.addAll(heroItemBeanList);
				Log.d("DevLog", "heroItemBean count="
						+ heroItemBeanList.size());
			}
			// Keeps focus in the search box while a keyword search is shown.
			if (!StringUtil.isNullOrEmpty(keyword)) {
				mSearchEdit.requestFocus();
			}
		}
	}

	/**
	 * Downloads the filter groups and items in one call. A null result, from failure or an
	 * exception, leads to the retry view.
	 */
	private class GetHeroListNetAsyncTask extends
			PriorityAsyncTask<Void, Void, Result<GoodListInfo>> {
		private boolean isRefresh;

		public GetHeroListNetAsyncTask(boolean isRefresh) {
			this.isRefresh = isRefresh;
		}

		@Override
		protected void onPreExecute(Void... result) {
			if (isRefresh) {
				getmLoadingHelper().showLoadingView();
			}
			super.onPreExecute();
		}

		@Override
		protected Result<GoodListInfo> doInBackground(Void... params) {
			Result<GoodListInfo> goodListInfoResult = null;
			try {
				GoodListDownloader downloader = new GoodListDownloader(
						mContext);
				goodListInfoResult = downloader.getGoodListInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return goodListInfoResult;
		}

		@Override
		protected void onPostExecute(Result<GoodListInfo> goodListInfoResult) {
			super.onPostExecute(goodListInfoResult);
			if (mPullToRefreshScrollView.isRefreshing()) {
				mPullToRefreshScrollView.onRefreshComplete();
			}
			if (goodListInfoResult != null) {
				getmLoadingHelper().showContentView();
				if (goodListInfoResult.getResult().getFilterBox() != null
						&& goodListInfoResult.getResult().getFilterBox().size() > 0) {
					mFilterListAdapter.clear();
					int i = 0;
					for (FilterItemBean itemBean : goodListInfoResult
							.getResult().getFilterBox()) {

						ArrayList<KVBean> kvBeanArrayList = new ArrayList<KVBean>();
						// Uses the same "@" pairing by index as GetFilterListDBAsyncTask.
						String[] k = itemBean.getFilter_key().split("@");
						String[] value = itemBean.getFilter_value().split("@");
						for (String v : value) {
							KVBean kvBean = new KVBean(k[i], v);
							kvBeanArrayList.add(kvBean);
							i++;
						}
						itemBean.setKvBeanArrayList(kvBeanArrayList);
						i = 0;
					}
					Log.d("DevLog",
							"set filters from net");
					mFilterListAdapter.addAll(goodListInfoResult.getResult()
							.getFilterBox());
				}
				// A non-empty download replaces the grid outright, whatever needReset holds.
				if (goodListInfoResult.getResult().getHeroList() != null
						&& goodListInfoResult.getResult().getHeroList().size() > 0) {
					mHeroGridAdapter.clear();
					Log.d("DevLog",
							"set heros from net");
					mHeroGridAdapter.addAll(goodListInfoResult.getResult()
							.getHeroList());
					// The grid now holds every row the save below stores, 400 a page, so a pull-up
					// asks for the page after them.
					nextPage = (goodListInfoResult.getResult().getHeroList().size() + 399) / 400 + 1;
				}
				// Runs even when parts are empty, since the save task skips null or empty lists
				// itself.
				SaveHeroListInfoDBAsyncTask saveHeroListInfoDBAsyncTask = new SaveHeroListInfoDBAsyncTask(
						false, goodListInfoResult.getResult().getHeroList(),
						goodListInfoResult.getResult().getFilterBox());
				saveHeroListInfoDBAsyncTask.execute();
			} else {
				showToast(R.string.obtain_fail_checknetwork);
				getmLoadingHelper().showRetryView();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties both adapters when the fragment is destroyed.
		if (mFilterListAdapter != null) {
			mFilterListAdapter.clear();
		}
		if (mHeroGridAdapter != null) {
			mHeroGridAdapter.clear();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Passes the simple class name to UmengUtil on resume, paired with the call in onPause.
		UmengUtil.onResumeFragment(GoodListFragment.class.getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		UmengUtil.onPauseFragment(GoodListFragment.class.getSimpleName());
	}

	@Override
	public void onFailRequest() {
		super.onFailRequest();
		// Retries the download with the loading view shown.
		loadNetData(true);
	}

	
}
