/*
 * Shows a filter list on the left and a grid of items on the right, both cached under the
 * "lection_filter" key, with keyword search and pull-to-refresh. Startup reads the filter list
 * from FilterListStore. If rows exist, it builds their key/value pairs and loads page 1 of items
 * from HeroListStore; otherwise it downloads both lists, fills the adapters and saves them back to
 * the stores. Searches, filter taps and pull-up all run GetHeroListDBAsyncTask, which reads the
 * shared fields keyword, filters, nextPage and needReset that those entry points set just before
 * starting it. Pull-down clears those fields and downloads again.
 */
package com.brimemex.pockethelper.zone;

import android.content.Context;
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
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.ScrollGridView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.listener.OnFilterClickListener;
import com.brimemex.pockethelper.zone.listener.OnHeroSelectListener;
import com.brimemex.pockethelper.zone.network.LectionListDownloader;
import com.brimemex.pockethelper.zone.store.FilterListStore;
import com.brimemex.pockethelper.zone.store.HeroListStore;
import com.brimemex.pockethelper.zone.store.adapter.SquareGridAdapter;
import com.brimemex.pockethelper.zone.store.adapter.filterbox.FilterListAdapter;
import com.brimemex.pockethelper.zone.store.bean.HeroItemBean;
import com.brimemex.pockethelper.zone.store.bean.KVBean;
import com.brimemex.pockethelper.zone.store.bean.LectionListInfo;
import com.brimemex.pockethelper.zone.store.bean.filterbox.FilterItemBean;
import com.brimemex.pockethelper.zone.widget.ItemDetailPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class LectionListFragment extends BaseFragment {
    /** 返回控件*/
    @ViewMapping(id = R.id.hero_list_back_image)
    private ImageView mBackImage;
    /** 筛选列表listview*/
    @ViewMapping(id = R.id.hero_filter_list)
    private ListView mHeroFilterList;
    /** 英雄列表GridView */
    @ViewMapping(id = R.id.hero_content_grid)
    private ScrollGridView mHeroContentGrid;
    /** 搜索框 */
    @ViewMapping(id = R.id.hero_list_search_edit)
    private EditText mSearchEdit;
    /** 搜索框删除图标 */
    @ViewMapping(id = R.id.edit_login_clear)
    private ImageView mClearImage;
    /** 下拉刷新滚动条控件 */
    @ViewMapping(id = R.id.hero_list_scroll_view)
    private PullToRefreshScrollView mPullToRefreshScrollView;
    /** 记录筛选内容 */
    private ArrayList<String> filters;
    /** 英雄库Adapter*/
    private SquareGridAdapter mHeroGridAdapter;
    /** 筛选器Adapter*/
    private FilterListAdapter mFilterListAdapter;
    /** 上下文 */
    private Context mContext;
    /**
     * Holds the cached item rows; the DB task queries it by keyword, filters and page, and the
     * save task clears its "lection_filter" rows before storing a download.
     */
    private HeroListStore mHeroListStore;
    /**
     * Supplies the filter list at startup; the save task clears its "lection_filter" rows and
     * stores the downloaded filter list.
     */
    private FilterListStore mFilterListStore;
    /** 控制软键盘*/
    private InputMethodManager mInputMethodManager;
    /**标记是否需要重置英雄库内容*/
    private boolean needReset = false;
    /** 请求的下一页页码 */
    private int nextPage = 1;
    /** 英雄查询关键字 */
    private String keyword;
    /** 详情浮窗 */
    private ItemDetailPopupWindow mItemDetailPopupWindow;
    /**
     * Selection bar holding the confirm button; init hides it, while the grid's selection listener
     * still updates the button's count text.
     */
    @ViewMapping(id = R.id.hero_list_choose_layout)
    private RelativeLayout mChooseLayout;
    @ViewMapping(id = R.id.hero_list_certain_button)
    private Button mCertainButton;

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
        // Fills every @ViewMapping field from the inflated view, so it must run before
        // initViewContent and setViewAction touch those fields.
        ViewMappingUtil.mapView(this,getView());
        getmLoadingHelper().showContentView();
        mInputMethodManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        initTopBar();
        initViewContent();
        setViewAction();
        //获取数据
        getFilterListFromDB();
        // Must come after initViewContent, which creates the adapter; the filter load above is
        // asynchronous, so this is set before any rows arrive.
        mHeroGridAdapter.setFromTeam(false);
        mChooseLayout.setVisibility(View.GONE);
    }



    /**
     * 初始化顶部栏
     */
    private void initTopBar() {
        hideTitleBar();
    }

    /**
     * 初始化内容调用
     */
    private void initViewContent() {
        //左侧筛选listview初始化
        OnFilterClickListener onFilterClickListener = new OnFilterClickListener() {
            @Override
            public void onFilterClick(String type, int position, String key) {
                // The adapter counts its title row, so after this a position of -1 means the title
                // was tapped, which is stored below as type# with an empty key.
                position -= 1;//减掉标题一
                Log.d("HeroListLog", "onFilterClick item=" + type + "#" + key);
                //选中的筛选项
                if(filters == null)
                    filters = new ArrayList<>();
                // Finds the first stored entry beginning with this type, so each type keeps at
                // most one entry; i is that entry's index when flag is set.
                boolean flag = false;
                int i = 0;
                for(String f:filters){
                    if(f.startsWith(type)) {
                        flag = true;
                        break;
                    }
                    i++;
                }
                // flag being set means i is within the list, so this removes exactly the matched
                // entry.
                if(flag && filters!= null && filters.size() > i && filters.size() > 0)
                    filters.remove(i);

                // Example: filters [a#1, b#2] and a tap on type b with key 3 remove index 1 and
                // give [a#1, b#3].
                if(position == -1)
                    filters.add(type + "#");
                else
                    filters.add(type + "#" + key);
                //重新搜索
                filterSearch();
            }
        };
        mFilterListAdapter = new FilterListAdapter(mContext,mHeroFilterList,onFilterClickListener);
        mHeroFilterList.setAdapter(mFilterListAdapter);
        //右侧英雄列表初始化
        OnHeroSelectListener onHeroSelectListener = new OnHeroSelectListener() {
            @Override
            public void OnHeroSelect(int count) {
                // Shows the selected count after the confirm label; for example, a count of 3
                // appends (3).
                mCertainButton.setText(getString(R.string.certain) + "(" + count + ")");
            }
        };
        mHeroGridAdapter = new SquareGridAdapter(mContext,onHeroSelectListener);
        mHeroContentGrid.setAdapter(mHeroGridAdapter);
        //搜索框提示
        mSearchEdit.setHint(R.string.hero_list_lection_search_hint);
    }

    /**
     * 异步执行获取网络数据
     */
    private void loadNetData(boolean showLoading) {
        // true swaps the page for the loading view while downloading; pull-down passes false and
        // relies on the refresh spinner instead.
        new GetHeroListNetAsyncTask(showLoading).execute();
    }

    /**
     * 设置点击事件
     */
    private void setViewAction() {
        //返回按钮返回上一级
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        //搜索框按下搜索键
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is consumed; returning false for other actions leaves them
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Boolean isOpen = mInputMethodManager.isActive();// 判断软键盘是否弹出
                    if (isOpen) {
                        mInputMethodManager.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                    }
                    //重新搜索
                    String input = mSearchEdit.getText().toString().trim();
                    // editSearch clears filters, so an IME search drops any filter selection.
                    keyword = input;
                    editSearch();
                    Log.d("HeroListLog", "mSearchEdit keyword=" + keyword);
                    return true;
                }
                return false;
            }
        });
        //搜索框实时监听
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //重新搜索
                String input = mSearchEdit.getText().toString().trim();
                // Every edit, including setText calls made by this class, starts a fresh store
                // query that replaces the grid.
                keyword = input;
                editSearch();
                Log.d("HeroListLog", "mSearchEdit keyword=" + keyword);
            }
        });
        //搜索框旁边删除图标删除搜索框内容
        mClearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空编辑框
                if (mSearchEdit != null) {
                    // Goes through the text watcher above, which searches again with an empty
                    // keyword.
                    mSearchEdit.setText("");
                }
            }
        });
        //下拉框下拉刷新
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                // When offline, ends the spinner this pull started and keeps the current grid.
                if (!NetworkUtil.getInstance(mContext).isNetworkOK()) {
                    ToastManager.getInstance(mContext).makeToast(getResources().getString(R.string.net_error_retry_tips), false);
                    if(mPullToRefreshScrollView.isRefreshing())
                        mPullToRefreshScrollView.onRefreshComplete();
                    return;
                }
                mPullToRefreshScrollView.setRefreshing();
                refreshFromNet();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                // Appends rows: the task reads page nextPage with the current keyword and filters,
                // and needReset false keeps the rows already shown.
                needReset = false;
                mPullToRefreshScrollView.setRefreshing();
                new GetHeroListDBAsyncTask(false).execute();
            }
        });
        //英雄选中,显示详情浮窗
        mHeroContentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's bean list directly; each tap builds a new popup
                // for that item's id.
                mItemDetailPopupWindow = new ItemDetailPopupWindow(mContext, mHeroGridAdapter.getHeroItemBeans().get(position).getId(), "http://helper.example/ldxy/hero_api", "get_lection_detail",
                        null, null, null, false, null);
                mItemDetailPopupWindow.showAtLocation(mHeroContentGrid, 0, 0);
            }
        });
    }



    /**
     * 下拉刷新获取数据的方法，刷新全部换成从网络获取英雄资料
     */
    private void refreshFromNet() {
        //初始化字段
        nextPage = 1;
        // filters becomes null rather than empty; both the filter click handler and the DB task
        // accept null.
        if(filters != null) {
            filters.clear();
            filters = null;
        }
        keyword = null;
        // Setting the text fires the watcher, which also starts a store query with an empty
        // keyword while the download runs.
        mSearchEdit.setText(null);
        // The download task does not read needReset and clears the grid itself; this flag applies
        // to the store query that the watcher starts.
        needReset = true;
        loadNetData(false);
    }

    /**
     * 从本地获取筛选器列表
     */
    private void getFilterListFromDB() {
        new GetFilterListDBAsyncTask(false).execute();
    }

    /**
     * 从本地获取英雄数据列表
     */
    private void initHeroDataFromDB() {
        //初始化字段
        nextPage = 1;
        if(filters != null) {
            filters.clear();
            filters = null;
        }
        keyword = null;
        needReset = true;
        // true shows the loading view until page 1 arrives.
        new GetHeroListDBAsyncTask(true).execute();
    }

    /**
     * 根据筛选器筛选项获取英雄列表数据
     */
    private void filterSearch() {
        //初始化页面
        nextPage = 1;
        // Filters are kept and the keyword is dropped, so filter results ignore any text still
        // shown in the search box.
        keyword = null;
        needReset = true;
        // Starts the spinner that the DB task's onPostExecute ends.
        mPullToRefreshScrollView.setRefreshing();
        new GetHeroListDBAsyncTask(false).execute();
    }

    /**
     * 根据搜索内容筛选英雄列表数据
     */
    private void editSearch() {
        //初始化页面
        nextPage = 1;
        // The caller sets keyword before calling; clearing filters here makes a search ignore any
        // filter selection.
        if(filters != null) {
            filters.clear();
            filters = null;
        }
        needReset = true;
        new GetHeroListDBAsyncTask(false).execute();
    }

    /**
     * 当Fragment销毁时清空适配器
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both adapters are created in init, so they are null here only if init never ran.
        if(mFilterListAdapter != null)
            mFilterListAdapter.clear();
        if(mHeroGridAdapter != null)
            mHeroGridAdapter.clear();
    }

    /**
     * 当Resume时调用
     */
    @Override
    public void onResume() {
        super.onResume();
        UmengUtil.onResumeFragment("LectionListFragment");
    }

    /**
     * 当Pause时调用
     */
    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment("LectionListFragment");
    }

    /**
     * 网络加载出错后重试(点击页面上的重试按钮时调用)
     */
    @Override
    public void onFailRequest() {
        super.onFailRequest();
        // Retrying always downloads again, with the loading view shown.
        loadNetData(true);
    }

    /**
     * 异步保存网络加载的英雄列表详情到数据库中
     */
    private class SaveHeroListInfoDBAsyncTask extends PriorityAsyncTask<Void, Void, Boolean>
    {
        private ArrayList<HeroItemBean> heroList;
        private ArrayList<FilterItemBean> filterBox;
        private boolean isRefresh;

        public SaveHeroListInfoDBAsyncTask(boolean isRefresh, ArrayList<HeroItemBean> heroItemBeans, ArrayList<FilterItemBean> filterItemBeans)
        {
            this.isRefresh = isRefresh;
            this.heroList = heroItemBeans;
            this.filterBox = filterItemBeans;
        }

        @Override
        protected void onPreExecute(Void... params)
        {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            // Holds the last save's result; it stays true when both lists are empty or when an
            // exception comes before any save.
            boolean result = true;
            try
            {
                // Each non-empty list first has its "lection_filter" cache cleared and is then
                // saved, so a download replaces the stored rows instead of adding to them.
                if (heroList != null && heroList.size() > 0) {
                    Log.d("HeroListLog", "save heroList");
                    mHeroListStore.clearCacheList("lection_filter");
                    result = mHeroListStore.savePatchHeroList(heroList);
                }
                if (filterBox != null && filterBox.size() > 0) {
                    Log.d("HeroListLog", "save filterBox");
                    mFilterListStore.clearCacheList("lection_filter");
                    result = mFilterListStore.savePatchFilterList(filterBox);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if(result)
                Log.d("HeroListLog", "save success");
            else
                Log.d("HeroListLog", "save failed");
        }
    }

    /**
     * 异步获取数据库中保存的筛选器列表
     */
    private class GetFilterListDBAsyncTask extends PriorityAsyncTask<Void, Void, List<FilterItemBean>> {

        private boolean isRefresh;
        public GetFilterListDBAsyncTask(boolean isRefresh)
        {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute(Void... params) {
            super.onPreExecute();
        }

        @Override
        protected List<FilterItemBean> doInBackground(Void... params) {

            List<FilterItemBean> filterItemBeanList = null;
            try {
                filterItemBeanList = mFilterListStore.getFilterList("lection_filter");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return filterItemBeanList;
        }

        @Override
        protected void onPostExecute(List<FilterItemBean> filterItemBeanList) {
            super.onPostExecute(filterItemBeanList);
            //本地有数据，设置列表，本地无数据，加载网络数据
            if (filterItemBeanList != null && filterItemBeanList.size() > 0) {
                Log.d("HeroListLog", "GetFilterListDBAsyncTask not null");
                // Starts the item load from the store, with the loading view shown, before the
                // filter list is filled below.
                initHeroDataFromDB();
                mFilterListAdapter.clear();
                int index = 0;
                for(FilterItemBean itemBean : filterItemBeanList){
                    ArrayList<KVBean> kvBeans = new ArrayList<>();
                    // Keys and values are parallel @-separated lists paired by position; for
                    // example, key 1@2 and value A@B give (1,A) and (2,B). Keys must have at least
                    // as many parts as values.
                    String[] keys = itemBean.getFilter_key().split("@");
                    String[] values = itemBean.getFilter_value().split("@");
                    for(String v : values) {
                        kvBeans.add(new KVBean(keys[index],v));
                        index++;
                    }
                    itemBean.setKvBeanArrayList(kvBeans);
                    index = 0;
                }
                mFilterListAdapter.addAll(filterItemBeanList);
            } else {
                // With nothing cached and no network, the retry view is shown; its retry calls
                // onFailRequest to download.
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

    /**
     * 异步获取数据库中保存的英雄列表详情
     */
    private class GetHeroListDBAsyncTask extends PriorityAsyncTask<Void, Void, List<HeroItemBean>>{
        private boolean isRefresh;
        // The page and filters of this query, taken when it starts, so a later search or filter
        // tap changes neither while it runs.
        private final int page = nextPage;
        private final ArrayList<String> filterList = filters == null ? null : new ArrayList<>(filters);

        public GetHeroListDBAsyncTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute(Void... params) {
            if(isRefresh)
                getmLoadingHelper().showLoadingView();
            super.onPreExecute();
        }

        @Override
        protected List<HeroItemBean> doInBackground(Void... params) {
            List<HeroItemBean> heroItemBeanList = null;
            try {
                // keyword is read when the query runs, not when the task was created, unlike page
                // and filterList.
                heroItemBeanList = mHeroListStore.getHeroListByFilter("lection_filter",keyword,filterList,page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return heroItemBeanList;
        }

        @Override
        protected void onPostExecute(List<HeroItemBean> heroItemBeanList) {
            super.onPostExecute(heroItemBeanList);
            getmLoadingHelper().showContentView();
            if(mPullToRefreshScrollView.isRefreshing())
                mPullToRefreshScrollView.onRefreshComplete();
            // Set even when the query returns null or nothing; for example, a query for page 2
            // leaves nextPage at 3.
            nextPage = page + 1;
            // needReset is read now, so it reflects the latest entry point, not necessarily the
            // one that started this task.
            if (needReset)
                mHeroGridAdapter.clear();
            if (heroItemBeanList != null) {
                mHeroGridAdapter.addAll(heroItemBeanList);
                Log.d("HeroListLog", "heroItemBean count=" + heroItemBeanList.size());
            }
            // Keeps the cursor in the search box after a keyword search.
            if(!StringUtil.isNullOrEmpty(keyword))
                mSearchEdit.requestFocus();
        }
    }

    /**
     * 异步获取网络的英雄列表详情
     */
    private class GetHeroListNetAsyncTask extends PriorityAsyncTask<Void, Void, Result<LectionListInfo>>{
        private boolean isRefresh;
        public GetHeroListNetAsyncTask(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        protected void onPreExecute(Void... params) {
            if(isRefresh)
                getmLoadingHelper().showLoadingView();
            super.onPreExecute();
        }

        @Override
        protected Result<LectionListInfo> doInBackground(Void... params) {
            Result<LectionListInfo> lectionListInfoResult = null;
            try {
                LectionListDownloader downloader = new LectionListDownloader(mContext);
                lectionListInfoResult = downloader.getLectionListInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return lectionListInfoResult;
        }

        @Override
        protected void onPostExecute(Result<LectionListInfo> lectionListInfoResult) {
            super.onPostExecute(lectionListInfoResult);
            if(mPullToRefreshScrollView.isRefreshing())
                mPullToRefreshScrollView.onRefreshComplete();
            // null means the download threw; otherwise getResult is used without a null check.
            if (lectionListInfoResult != null) {
                getmLoadingHelper().showContentView();

                if(lectionListInfoResult.getResult().getFilterBox() != null && lectionListInfoResult.getResult().getFilterBox().size() > 0) {
                    // The filter list is replaced only when the download carries one; keys and
                    // values are paired as in the store path.
                    mFilterListAdapter.clear();
                    List<FilterItemBean> filterItemBeans = lectionListInfoResult.getResult().getFilterBox();
                    int index = 0;
                    for(FilterItemBean itemBean : filterItemBeans){
                        ArrayList<KVBean> kvBeans = new ArrayList<>();
                        String[] keys = itemBean.getFilter_key().split("@");
                        String[] values = itemBean.getFilter_value().split("@");
                        for(String v : values) {
                            kvBeans.add(new KVBean(keys[index],v));
                            index++;
                        }
                        itemBean.setKvBeanArrayList(kvBeans);
                        index = 0;
                    }
                    Log.d("HeroListLog", "set filters from net");
                    mFilterListAdapter.addAll(lectionListInfoResult.getResult().getFilterBox());
                }
                if(lectionListInfoResult.getResult().getHeroList() != null && lectionListInfoResult.getResult().getHeroList().size() > 0) {
                    // Replaces the grid outright, regardless of needReset.
                    mHeroGridAdapter.clear();
                    Log.d("HeroListLog", "set heros from net");
                    // With the nextPage line below, 401 rows give (401+399)/400+1 = 3, and 400
                    // rows give 799/400+1 = 2.
                    mHeroGridAdapter.addAll(lectionListInfoResult.getResult().getHeroList());
                    // The grid now holds every row the save below stores, 400 a page, so a pull-up
                    // asks for the page after them.
                    nextPage = (lectionListInfoResult.getResult().getHeroList().size() + 399) / 400 + 1;
                }
                //异步到数据库保存英雄列表
                new SaveHeroListInfoDBAsyncTask(false,lectionListInfoResult.getResult().getHeroList(),lectionListInfoResult.getResult().getFilterBox()).execute();
            }else {
                // Download failed: the retry view leads back to onFailRequest.
                showToast(R.string.obtain_fail_checknetwork);
                getmLoadingHelper().showRetryView();
            }
        }
    }
}
