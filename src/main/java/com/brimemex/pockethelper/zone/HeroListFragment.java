/*
 * Shows a grid of heroes that can be narrowed by filter rows and a search box, loaded page by page
 * from a local cache and refreshed from the network. On start the cached filter list is read
 * first: if it exists, the first hero page is read from the cache; if not, one download fills both
 * the filter list and the grid and is then saved back to the cache. Filter taps, search text and
 * pull gestures all reset or advance the shared nextPage, keyword, filters and needReset fields
 * before starting a cache query, which applies them when it finishes. The launch mode from the
 * arguments decides what a hero tap does: open details, pick heroes for a lineup, or choose heroes
 * to compare.
 */
package com.brimemex.pockethelper.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.brimemex.base.storage.SharedPreferencesUtil;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.ScrollGridView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.listener.OnFilterClickListener;
import com.brimemex.pockethelper.zone.listener.OnHeroSelectListener;
import com.brimemex.pockethelper.zone.network.HeroListDownloader;
import com.brimemex.pockethelper.zone.store.FilterListStore;
import com.brimemex.pockethelper.zone.store.HeroListInfo;
import com.brimemex.pockethelper.zone.store.HeroListStore;
import com.brimemex.pockethelper.zone.store.adapter.HeroGridAdapter;
import com.brimemex.pockethelper.zone.store.adapter.filterbox.FilterListAdapter;
import com.brimemex.pockethelper.zone.store.bean.HeroItemBean;
import com.brimemex.pockethelper.zone.store.bean.KVBean;
import com.brimemex.pockethelper.zone.store.bean.filterbox.FilterItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 英雄列表
 */
public class HeroListFragment extends BaseFragment {
    @ViewMapping(id = R.id.hero_list_scroll_view)
    private PullToRefreshScrollView mPullToRefreshScrollView;
    @ViewMapping(id = R.id.hero_list_back_image)
    private ImageView mBackImage;
    @ViewMapping(id = R.id.hero_filter_list)
    private ListView mHeroFilterList;
    @ViewMapping(id = R.id.hero_content_grid)
    private ScrollGridView mHeroContentGrid;
    @ViewMapping(id = R.id.hero_list_search_edit)
    private EditText mSearchEdit;
    @ViewMapping(id = R.id.edit_login_clear)
    private ImageView mClearImage;
    @ViewMapping(id = R.id.hero_list_choose_layout)
    private RelativeLayout mChooseLayout;
    @ViewMapping(id = R.id.hero_list_delete_select)
    private Button mCancelChooseBtn;
    @ViewMapping(id = R.id.hero_list_certain_button)
    private Button mCertainButton;
    private Context mContext;
    private HeroListStore mHeroListStore;
    private FilterListStore mFilterListStore;
    private FilterListAdapter mFilterListAdapter;
    private HeroGridAdapter mHeroGridAdapter;
    private InputMethodManager mInputMethodManager;
    /**
     * Search text applied by cache queries; null or empty means no text condition, and the search
     * and filter paths never apply both at once.
     */
    private String keyword;
    /**
     * Active filter conditions, each stored as "item#value", or "item#" when the row's first
     * choice is tapped; null means no filter.
     */
    private ArrayList<String> filters;
    /**
     * When true, the next finished cache query empties the grid before adding rows; only a pull-up
     * sets it false so its page is appended.
     */
    private boolean needReset = false;
    /**
     * Page the next cache query asks for; set back to 1 by every search or reset, and moved past
     * the page just loaded when a query finishes.
     */
    private int nextPage = 1;
    /**
     * Launch mode from the arguments, read by initDifferentLaunch, onResume and onPause; the value
     * 2 turns on multi-selection and its saved state.
     */
    private int launchFrom = 1;
    /**
     * Ids passed in for a comparison; modes 3, 4 and 5 replace one of them with the tapped hero.
     */
    private String heroId1;
    private String heroId2;

    @Override
    protected int getLayoutId() {
        return R.layout.hero_list_fragment;
    }

    @Override
    protected void init() {
        mContext = getActivity();
        mHeroListStore = new HeroListStore(mContext);
        mFilterListStore = new FilterListStore(mContext);
        filters = new ArrayList<>();
        // Arguments are read before anything else so launchFrom is known when initDifferentLaunch
        // runs at the end of init.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A bundle without this key gives 0, which matches no case in initDifferentLaunch.
            launchFrom = bundle.getInt("hero_list_launch");
            heroId1 = bundle.getString("hero_compare_hero_id_1");
            heroId2 = bundle.getString("hero_compare_hero_id_2");
            Log.d("HeroListLog", "LaunchFrom " + launchFrom + " " + heroId1 + " " + heroId2);
        }
        // Binds the @ViewMapping fields; every later step in init uses them.
        ViewMappingUtil.mapView(this, getView());
        getmLoadingHelper().showContentView();
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        initTopBar();
        initViewContent();
        setViewAction();
        // The cache read is asynchronous, so its result arrives only after init has returned and
        // both adapters exist.
        getFilterListFromDB();
        initDifferentLaunch();
    }

    /**
     * Applies the launch mode: 1 opens hero details, 2 shows the multi-select bar, 3 and 5 hand a
     * chosen hero back to the caller, and 4 opens a comparison at once. Any other value sets no
     * grid click handler and leaves the select bar as the layout has it.
     */
    private void initDifferentLaunch() {
        switch (launchFrom) {
            case 1:
                mHeroGridAdapter.setFromTeam(false);
                mChooseLayout.setVisibility(View.GONE);
                mHeroContentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The position indexes the adapter's current list, so it matches what the
                        // grid is showing.
                        startActivity(HeroContentActivity.getStartIntent(mContext, mHeroGridAdapter.getHeroItemBeans().get(position).getId(), mHeroGridAdapter.getHeroItemBeans().get(position).getName()));
                    }
                });
                break;
            // Team mode: taps select heroes inside the adapter, and the button label shows how
            // many are chosen.
            case 2:
                mHeroGridAdapter.setFromTeam(true);
                mChooseLayout.setVisibility(View.VISIBLE);
                mCertainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHeroGridAdapter != null) {
                            // At least three heroes must be chosen before lineups are looked up;
                            // fewer only shows a toast.
                            if (mHeroGridAdapter.getSelectHeroIds().size() < 3) {
                                ToastManager.getInstance(mContext).makeToast(getString(R.string.hero_at_least_three), false);
                            } else {
                                // Joins the chosen ids with commas and no trailing comma, so ids
                                // a, b and c become "a,b,c".
                                String heroIds = "";
                                int index = 0;
                                for (String id : mHeroGridAdapter.getSelectHeroIds()) {
                                    if (index < mHeroGridAdapter.getSelectHeroIds().size() - 1) {
                                        heroIds += id + ",";
                                    } else {
                                        heroIds += id;
                                    }
                                    index++;
                                }
                                startActivity(LineupRecommendListActivity.getLaunchIntent(mContext, heroIds));
                            }
                        }
                    }
                });
                mCancelChooseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the selection saved for onResume as well as the one in the
                        // adapter, so leaving and coming back does not restore it.
                        SharedPreferencesUtil.getInstance(mContext).setIntelligenceHeroIds(null);
                        mHeroGridAdapter.clearSelectHeroIds();
                        mCertainButton.setText(getString(R.string.certain));
                    }
                });
                break;
            // Modes 3 and 5 return the choice to the calling activity instead of opening a new
            // screen.
            case 3:
            case 5:
                mHeroGridAdapter.setFromTeam(false);
                mChooseLayout.setVisibility(View.GONE);
                mHeroContentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(mContext, HeroCompareActivity.class);
                        Bundle bundle = new Bundle();
                        // Mode 3 replaces the first compared hero and mode 5 the second; the other
                        // id passes back unchanged.
                        if (launchFrom == 3) {
                            heroId1 = mHeroGridAdapter.getHeroItemBeans().get(position).getId();
                        } else {
                            heroId2 = mHeroGridAdapter.getHeroItemBeans().get(position).getId();
                        }
                        bundle.putString("hero_compare_hero_id_1", heroId1);
                        bundle.putString("hero_compare_hero_id_2", heroId2);
                        intent.putExtra("hero_compare_extra", bundle);
                        // Both ids travel in one bundle under "hero_compare_extra", and finishing
                        // delivers RESULT_OK to the caller.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();

                    }
                });
                break;
            // Mode 4 keeps the first id from the arguments and opens a comparison directly with
            // the tapped hero as the second.
            case 4:
                mHeroGridAdapter.setFromTeam(false);
                mChooseLayout.setVisibility(View.GONE);
                mHeroContentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        heroId2 = mHeroGridAdapter.getHeroItemBeans().get(position).getId();
                        startActivity(HeroCompareActivity.getLaunchIntent(mContext, heroId1, heroId2));
                    }
                });
                break;
        }
    }

    private void initTopBar() {
        hideTitleBar();
    }

    /**
     * Builds both adapters; the filter callback updates the filter list and the select callback
     * updates the confirm button's count.
     */
    private void initViewContent() {
        OnFilterClickListener onFilterClickListener = new OnFilterClickListener() {
            @Override
            public void onFilterClick(String item, int position, String value) {
                // The incoming position is shifted down by one, so a tap on the first choice gives
                // -1 and is stored without a value.
                position = position - 1;
                Log.d("HeroListLog", "onFilterClick item=" + item + "#" + value);
                if (filters == null) {
                    filters = new ArrayList<>();
                }
                // Each filter row keeps at most one condition: the first stored entry starting
                // with the tapped row's item is found and removed before the new one is added.
                boolean needRemove = false;
                int removeIndex = 0;
                for (String f : filters) {
                    if (f.startsWith(item)) {
                        needRemove = true;
                        break;
                    }
                    removeIndex++;
                }
                // Example: filters holding "type#2" and a tap on row "type" with value "3" at
                // position 2 removes "type#2" and adds "type#3".
                if (needRemove && filters != null && filters.size() > removeIndex && filters.size() > 0) {
                    filters.remove(removeIndex);
                }
                if (position == -1) {
                    filters.add(item + "#");
                } else {
                    filters.add(item + "#" + value);
                }
                // filterSearch keeps the filters just built but clears keyword, so a filter tap
                // drops any text search.
                filterSearch();
            }
        };
        mFilterListAdapter = new FilterListAdapter(mContext, mHeroFilterList, onFilterClickListener);
        mHeroFilterList.setAdapter(mFilterListAdapter);
        OnHeroSelectListener onHeroSelectListener = new OnHeroSelectListener() {
            @Override
            public void OnHeroSelect(int size) {
                mCertainButton.setText(getString(R.string.certain) + "(" + size + ")");
            }
        };
        mHeroGridAdapter = new HeroGridAdapter(mContext, onHeroSelectListener);
        mHeroContentGrid.setAdapter(mHeroGridAdapter);
        mSearchEdit.setHint(R.string.hero_list_hero_search_hint);
    }

    /**
     * isRefresh true shows the full loading view while downloading; pull-down passes false because
     * its own spinner is already visible.
     */
    private void loadNetData(boolean isRefresh) {
        new GetHeroListNetAsyncTask(isRefresh).execute();
    }

    private void setViewAction() {
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The search key runs the same search as typing, after hiding the keyboard if it is up.
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mInputMethodManager.isActive()) {
                        mInputMethodManager.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                    }
                    String input = mSearchEdit.getText().toString().trim();
                    keyword = input;
                    editSearch();
                    Log.d("HeroListLog", "mSearchEdit keyword=" + keyword);
                    // Returning true consumes the search action; other actions return false so the
                    // default handling still runs.
                    return true;
                }
                return false;
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Each text change starts a new search for page 1 with filters cleared, so even an
            // empty box reloads the full first page.
            @Override
            public void afterTextChanged(Editable s) {
                String input = mSearchEdit.getText().toString().trim();
                keyword = input;
                editSearch();
                Log.d("HeroListLog", "mSearchEdit keyword=" + keyword);
            }
        });
        // Clearing the text fires the TextWatcher, which then runs the search for the empty
        // string.
        mClearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSearchEdit != null) {
                    mSearchEdit.setText("");
                }
            }
        });

        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Offline, the spinner is stopped and the grid keeps its current rows instead of
                // being cleared.
                if (!NetworkUtil.getInstance(mContext).isNetworkOK()) {
                    ToastManager.getInstance(mContext).makeToast(getResources().getString(R.string.net_error_retry_tips), false);
                    if (mPullToRefreshScrollView.isRefreshing()) {
                        mPullToRefreshScrollView.onRefreshComplete();
                    }
                    return;
                }
                Log.d("HeroListLog", "onPullDownToRefresh");
                refreshFromNet();
            }

            // Pull-up reads the next page from the cache only; it never downloads.
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Without a reset, the finished query appends its page to the rows already in the
                // grid.
                needReset = false;
                mPullToRefreshScrollView.setRefreshing();
                new GetHeroListDBAsyncTask(false).execute();
            }

        });
    }

    /**
     * Drops all search state before downloading, so the downloaded list replaces the grid in full.
     */
    private void refreshFromNet() {
        nextPage = 1;
        if (filters != null) {
            filters.clear();
            filters = null;
        }
        keyword = null;
        // This also fires the TextWatcher, which starts a cache query for page 1 alongside the
        // download.
        mSearchEdit.setText("");
        needReset = true;
        loadNetData(false);
    }


    private void getFilterListFromDB() {
        new GetFilterListDBAsyncTask(false).execute();
    }

    /**
     * Loads page 1 with no filter or keyword, showing the loading view; it runs once the cached
     * filter list has been shown.
     */
    private void initHeroDataFromDB() {
        nextPage = 1;
        if (filters != null) {
            filters.clear();
            filters = null;
        }
        keyword = null;
        needReset = true;
        new GetHeroListDBAsyncTask(true).execute();
    }

    /**
     * Shows the pull spinner, which the cache query stops when it finishes.
     */
    private void filterSearch() {
        nextPage = 1;
        keyword = null;
        needReset = true;
        mPullToRefreshScrollView.setRefreshing();
        new GetHeroListDBAsyncTask(false).execute();
    }

    /**
     * Unlike filterSearch, this keeps keyword and clears filters, so search text and filters never
     * combine.
     */
    private void editSearch() {
        nextPage = 1;
        if (filters != null) {
            filters.clear();
            filters = null;
        }
        needReset = true;
        new GetHeroListDBAsyncTask(false).execute();
    }

    /**
     * Empties both adapters when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFilterListAdapter != null) {
            mFilterListAdapter.clear();
        }
        if (mHeroGridAdapter != null) {
            mHeroGridAdapter.clear();
        }
    }

    /**
     * In team mode, restores the selection that onPause saved as '@'-joined ids.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (launchFrom == 2) {
            if (SharedPreferencesUtil.getInstance(mContext).getIntelligenceHeroIds() != null) {
                // Splitting "a@b@" gives "a" and "b"; the empty-string check also skips blank
                // parts such as the one from "a@@b".
                String datas[] = SharedPreferencesUtil.getInstance(mContext).getIntelligenceHeroIds().split("@");
                ArrayList<String> heroIds = new ArrayList<String>();
                if (datas != null && datas.length > 0) {
                    for (String data : datas) {
                        if (!StringUtil.isNullOrEmpty(data)) {
                            heroIds.add(data);
                        }
                    }
                }
                // An empty saved string adds no ids, so the button label and the adapter's
                // selection stay as they were.
                if (heroIds.size() > 0) {
                    mCertainButton.setText(getString(R.string.certain) + "(" + heroIds.size() + ")");
                    mHeroGridAdapter.setSelectHeroIds(heroIds);
                }
            }
        }
        UmengUtil.onResumeFragment("HeroListFragment");
    }

    /**
     * Saves the current team selection as ids each followed by '@', such as "a@b@", for onResume
     * to read back.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (launchFrom == 2) {
            String ids = "";
            for (String id : mHeroGridAdapter.getSelectHeroIds()) {
                ids += id + "@";
            }
            SharedPreferencesUtil.getInstance(mContext).setIntelligenceHeroIds(ids);
        }
        UmengUtil.onPauseFragment("HeroListFragment");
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
     * The retry action from the base class downloads again with the loading view shown.
     */
    @Override
    public void onFailRequest() {
        super.onFailRequest();
        loadNetData(true);
    }

    //获取筛选缓存
    private class GetFilterListDBAsyncTask extends PriorityAsyncTask<Void, Void, List<FilterItemBean>> {
        private boolean isRefresh;

        public GetFilterListDBAsyncTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute(Void... args) {
            super.onPreExecute();
        }

        /**
         * Reads the cached filter rows under the "hero_filter" key; an exception yields null,
         * which is handled the same as an empty cache.
         */
        @Override
        protected List<FilterItemBean> doInBackground(Void... params) {
            List<FilterItemBean> filterItemBeanList = null;
            try {
                filterItemBeanList = mFilterListStore.getFilterList("hero_filter");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return filterItemBeanList;
        }

        @Override
        protected void onPostExecute(List<FilterItemBean> filterItemBeans) {
            super.onPostExecute(filterItemBeans);
            // A non-empty cache is shown and then the first hero page is read from the cache, so
            // no download happens on this path.
            if (filterItemBeans != null && filterItemBeans.size() > 0) {
                Log.d("HeroListLog", "GetFilterListDBAsyncTask not null");
                mFilterListAdapter.clear();
                int index = 0;
                for (FilterItemBean itemBean : filterItemBeans) {
                    ArrayList<KVBean> kvBeans = new ArrayList<>();
                    // Keys and values are '@'-separated lists paired by position: keys "1@2" with
                    // values "A@B" give the pairs (1, A) and (2, B).
                    String[] keys = itemBean.getFilter_key().split("@");
                    String[] values = itemBean.getFilter_value().split("@");
                    for (String v : values) {
                        kvBeans.add(new KVBean(keys[index], v));
                        index++;
                    }
                    itemBean.setKvBeanArrayList(kvBeans);
                    index = 0;
                }
                mFilterListAdapter.addAll(filterItemBeans);
                initHeroDataFromDB();
            } else {
                // With no cached filters and no network, the retry view is shown; its retry action
                // reaches onFailRequest, which downloads.
                if (!NetworkUtil.getInstance(mContext).isNetworkOK()) {
                    ToastManager.getInstance(mContext).makeToast(getResources().getString(R.string.net_error_retry_tips), false);
                    getmLoadingHelper().showRetryView(getResources().getString(R.string.net_error_retry_tips));
                    return;
                }
                Log.d("HeroListLog", "GetFilterListDBAsyncTask null load net");
                loadNetData(true);
            }
        }
    }

    //获取英雄列表缓存
    private class GetHeroListDBAsyncTask extends PriorityAsyncTask<Void, Void, List<HeroItemBean>> {
        /**
         * Runs one cache query for the page and filters captured when the task is built; keyword,
         * by contrast, is read when the query runs.
         */
        private boolean isRefresh;
        // The page and filters of this query, taken when it starts, so a later search or filter
        // tap changes neither while it runs.
        private final int page = nextPage;
        private final ArrayList<String> filterList = filters == null ? null : new ArrayList<>(filters);

        public GetHeroListDBAsyncTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute(Void... args) {
            // Only the initial cache load passes true and shows the loading view; searches and
            // pulls rely on the pull spinner or nothing.
            if (isRefresh) {
                getmLoadingHelper().showLoadingView();
            }
            super.onPreExecute();
        }

        @Override
        protected List<HeroItemBean> doInBackground(Void... params) {
            List<HeroItemBean> heroItemBeanList = null;
            try {
                // A null filter list or keyword is passed through as is to the store query.
                heroItemBeanList = mHeroListStore.getHeroListByFilter("hero_filter", keyword, filterList, page);
            } catch (Exception e) {
                Log.d("HeroListLog", "heroItemBeanList throw expection");
                e.printStackTrace();
            }
            return heroItemBeanList;
        }

        @Override
        protected void onPostExecute(List<HeroItemBean> heroItemBeanList) {
            super.onPostExecute(heroItemBeanList);
            getmLoadingHelper().showContentView();
            // Stops any pull spinner whether the query returned rows or failed.
            if (mPullToRefreshScrollView.isRefreshing()) {
                mPullToRefreshScrollView.onRefreshComplete();
            }
            // Example: a finished query for page 2 sets nextPage to 3, so the next pull-up asks
            // for page 3.
            nextPage = page + 1;
            // needReset is read when the query finishes, so a search started meanwhile decides
            // whether this page replaces or appends.
            if (needReset) {
                mHeroGridAdapter.clear();
            }
            if (heroItemBeanList != null) {
                mHeroGridAdapter.addAll(heroItemBeanList);
                Log.d("HeroListLog", "heroItemBean count=" + heroItemBeanList.size());
            }
            // Returns focus to the search box after the grid redraws while a keyword is active.
            if (!StringUtil.isNullOrEmpty(keyword)) {
                mSearchEdit.requestFocus();
            }
        }
    }

    //保存获取英雄的列表缓存
    private class SaveHeroListInfoDBAsyncTask extends PriorityAsyncTask<Void, Void, Boolean> {
        /**
         * Writes downloaded heroes and filter rows to the cache, each replacing its old cached
         * set.
         */
        private boolean isRefresh;
        private ArrayList<HeroItemBean> heroList;
        private ArrayList<FilterItemBean> filterBox;

        public SaveHeroListInfoDBAsyncTask(boolean isRefresh, ArrayList<HeroItemBean> heroItemBeans, ArrayList<FilterItemBean> filterItemBeans) {
            this.isRefresh = isRefresh;
            heroList = heroItemBeans;
            filterBox = filterItemBeans;
        }

        @Override
        protected void onPreExecute(Void... args) {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is true unless a save returns false; when both lists are saved, the
            // filter save decides it.
            boolean result = true;
            try {
                if (heroList != null && heroList.size() > 0) {
                    Log.d("HeroListLog", "save heroList");
                    // The old cached heroes are removed just before the new ones are saved, and
                    // only when the download brought heroes.
                    mHeroListStore.clearCacheList("hero_filter");
                    result = mHeroListStore.savePatchHeroList(heroList);
                }
                // An empty or null filter box leaves the cached filter rows untouched.
                if (filterBox != null && filterBox.size() > 0) {
                    Log.d("HeroListLog", "save filterBox");
                    mFilterListStore.clearCacheList("hero_filter");
                    result = mFilterListStore.savePatchFilterList(filterBox);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The outcome is only logged; the shown data does not depend on it.
            if (result) {
                Log.d("HeroListLog", "save success");
            } else {
                Log.d("HeroListLog", "save failed");
            }
        }
    }

    //获取英雄列表数据
    private class GetHeroListNetAsyncTask extends PriorityAsyncTask<Void, Void, Result<HeroListInfo>> {
        /**
         * Downloads the full hero list and filter box in one request, shows them, then starts the
         * cache save.
         */
        private boolean isRefresh;

        public GetHeroListNetAsyncTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute(Void... args) {
            // Initial load and retry pass true and show the loading view; pull-down passes false.
            if (isRefresh) {
                getmLoadingHelper().showLoadingView();
            }
            super.onPreExecute();
        }

        @Override
        protected Result<HeroListInfo> doInBackground(Void... params) {
            Result<HeroListInfo> heroListInfoResult = null;
            try {
                HeroListDownloader downloader = new HeroListDownloader(mContext);
                heroListInfoResult = downloader.getHeroListInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return heroListInfoResult;
        }

        @Override
        protected void onPostExecute(Result<HeroListInfo> heroListInfoResult) {
            super.onPostExecute(heroListInfoResult);
            // Stops a pull-down spinner before the outcome is handled.
            if (mPullToRefreshScrollView.isRefreshing()) {
                mPullToRefreshScrollView.onRefreshComplete();
            }
            // A null result, from a download that threw, shows the retry view. Inside the branch,
            // getResult() is expected to be non-null.
            if (heroListInfoResult != null) {
                getmLoadingHelper().showContentView();
                // Filter rows are replaced only when the download has some, and each gets the same
                // '@'-paired key and value list as the cached rows.
                if (heroListInfoResult.getResult().getFilterBox() != null && heroListInfoResult.getResult().getFilterBox().size() > 0) {
                    mFilterListAdapter.clear();
                    List<FilterItemBean> filterItemBeans = heroListInfoResult.getResult().getFilterBox();
                    int index = 0;
                    for (FilterItemBean itemBean : filterItemBeans) {
                        ArrayList<KVBean> kvBeans = new ArrayList<>();
                        String[] keys = itemBean.getFilter_key().split("@");
                        String[] values = itemBean.getFilter_value().split("@");
                        for (String v : values) {
                            kvBeans.add(new KVBean(keys[index], v));
                            index++;
                        }
                        itemBean.setKvBeanArrayList(kvBeans);
                        index = 0;
                    }
                    Log.d("HeroListLog", "set filters from net");
                    mFilterListAdapter.addAll(heroListInfoResult.getResult().getFilterBox());
                }
                // An empty or missing hero list leaves the grid and nextPage as they were.
                if (heroListInfoResult.getResult().getHeroList() != null && heroListInfoResult.getResult().getHeroList().size() > 0) {
                    mHeroGridAdapter.clear();
                    Log.d("HeroListLog", "set heros from net");
                    mHeroGridAdapter.addAll(heroListInfoResult.getResult().getHeroList());
                    // The grid now holds every row the save below stores, 400 a page, so a pull-up
                    // asks for the page after them.
                    nextPage = (heroListInfoResult.getResult().getHeroList().size() + 399) / 400 + 1;
                }
                // Saves whatever arrived; the save task itself skips null or empty lists, so a
                // partial download does not wipe the other cached list.
                new SaveHeroListInfoDBAsyncTask(false, heroListInfoResult.getResult().getHeroList(), heroListInfoResult.getResult().getFilterBox()).execute();
            } else {
                showToast(R.string.obtain_fail_checknetwork);
                getmLoadingHelper().showRetryView();
            }

        }
    }
}
