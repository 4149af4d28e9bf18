/*
 * Shows a pull-to-refresh list of question entries fetched page by page from a server, with a
 * search box that filters by keyword, a floating panel, and an empty-result view that offers a
 * group-join link. Every load goes through loadNetData, which starts a GetAnswerListAsyncTask that
 * snapshots the shared fields needReset, down_offset and keyword. Its onPostExecute then either
 * replaces the list or appends a page, and advances down_offset. Search submits, text edits,
 * onFailRequest and pull-downs (when no search is pending) ask for a fresh first page, while
 * pull-up appends from the current cursor. isSearch is raised by search input and lowered when any
 * load finishes, and while it is raised a pull-down starts no load.
 */
package com.brimemex.pockethelper.answer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplus.os.PriorityAsyncTask;
import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.LogUtil;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.answer.adapter.AnswerListAdapter;
import com.brimemex.pockethelper.answer.network.AnswerDownloader;
import com.brimemex.pockethelper.answer.network.AnswerListInfo;
import com.umeng.analytics.MobclickAgent;

public class AnswerListFragment extends BaseFragment{
    /**
     * 返回
     */
    @ViewMapping(id = R.id.answer_back_image)
    private ImageView mBackImage;

    /**
     * 搜索编辑框
     */
    @ViewMapping(id = R.id.answer_search_edit)
    private EditText mSearchEdit;

    /**
     * 清空搜索框图标
     */
    @ViewMapping(id = R.id.edit_login_clear)
    private ImageView mClearImage;

    /**
     * 问题列表
     */
    @ViewMapping(id = R.id.answer_list)
    private PullToRefreshListView mAnswerList;

    /**
     * 广而告之按钮
     */
    @ViewMapping(id = R.id.answer_list_float_btn)
    private ImageView mFloatImage;

    /**
     * 广而告之布局
     */
    @ViewMapping(id = R.id.answer_list_float_layout)
    private LinearLayout mFloatLayout;

    /**
     * Receives the desc text of every page that brings items.
     */
    @ViewMapping(id = R.id.answer_list_float_text)
    private TextView mFloatText;

    /**
     * Disabled when tapped and made clickable again in onResume.
     */
    @ViewMapping(id = R.id.answer_list_float_join)
    private TextView mJoinText;

    @ViewMapping(id = R.id.answer_list_content_layout)
    private FrameLayout mContentLayout;

    @ViewMapping(id = R.id.answer_list_no_content_layout)
    private RelativeLayout mNoContentLayout;

    /**
     * Disabled when tapped and made clickable again in onResume, like mJoinText.
     */
    @ViewMapping(id = R.id.answer_list_no_content_join)
    private Button mNoContentBtn;

    /**
     * 无搜索结果
     */
    @ViewMapping(id=R.id.answer_list_no_content_info)
    private TextView mNoContentInfo;

    /**
     * Shows the desc of an empty first page, with the keyword substituted and tinted by
     * setNoContentSearchString.
     */
    @ViewMapping(id=R.id.answer_list_no_content_text)
    private TextView mNoContentText;
    /**
     * 下拉加载的key
     */
    private String down_offset = "";

    /**
     * 搜索关键字
     */
    private String keyword = "";

    /**
     * 是否需要重置列表，是则改为第一页
     */
    private boolean needReset = true;

    /**
     * 是否是搜索
     */
    private boolean isSearch = false;

    private InputMethodManager mInputMethodManager;

    /**
     * Set from getActivity() in init and used for analytics events, toasts, the input manager and
     * the downloader.
     */
    private Context mContext;

    private AnswerListAdapter answerListAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.answer_list_fragment;
    }

    @Override
    protected void init() {
        mContext = getActivity();
        // Must run before any view field is touched, because the ViewMapping-tagged fields are
        // bound to the layout here.
        ViewMappingUtil.mapView(this, getView());
        // Starts on the content view; the first load in initViewContent then asks for the loading
        // view itself.
        getmLoadingHelper().showContentView();
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        hideTitleBar();
        initViewContent();
        setViewAction();
    }

    private void initViewContent() {
        answerListAdapter = new AnswerListAdapter(getActivity());
        mAnswerList.setAdapter(answerListAdapter);
        mFloatLayout.setVisibility(View.GONE);
        // Runs before setViewAction adds the TextWatcher, so clearing the box here starts no extra
        // load, and keyword becomes "".
        mSearchEdit.setText("");
        keyword = mSearchEdit.getText().toString();
        needReset = true;
        // true makes this first page show the loading view while it downloads.
        loadNetData(true);
    }

    private void setViewAction() {
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        mClearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSearchEdit != null){
                    // Clearing the text fires the TextWatcher added below, which reloads the first
                    // page with an empty keyword.
                    mSearchEdit.setText("");
                }
            }
        });

        mAnswerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //被点击的item，判断是否显示全问题
                MobclickAgent.onEvent(mContext,"answer_item_click");
                LogUtil.d("onItemClick: "+position);
                // The clicked position is shifted down by one before it indexes the adapter, so
                // position 1 reaches adapter item 0.
                answerListAdapter.showDetailQuestion(position - 1);
            }
        });

        mFloatImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mContext, "answer_list_float_btn");
                if (mFloatLayout.getVisibility() == View.VISIBLE) {
                    mFloatLayout.setVisibility(View.GONE);
                } else {
                    mFloatLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        mJoinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mContext,"answer_join_qq_click");
                // Stays unclickable until the next onResume, even when joinQQGroup fails to
                // launch.
                mJoinText.setClickable(false);
                joinQQGroup("R9FyqUmtytXHgGOJ8ATkHUIz1RbWVgxP");
            }
        });

        mNoContentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mContext,"answer_join_qq_click");
                mNoContentBtn.setClickable(false);
                joinQQGroup("R9FyqUmtytXHgGOJ8ATkHUIz1RbWVgxP");
            }
        });
        // BOTH enables pull-down for a fresh first page and pull-up for the next page.
        mAnswerList.setMode(PullToRefreshBase.Mode.BOTH);
        mAnswerList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Does nothing while a search load is pending; isSearch drops again in
                // onPostExecute.
                if (!isSearch) {
                    keyword = "";
                    mSearchEdit.setText(keyword);
                    down_offset = "";
                    needReset = true;
                    loadNetData(false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // 加载末尾数据
                needReset = false;
                // needReset false keeps the list and fetches from down_offset; the page is
                // appended only if the cursor has not moved by the time it arrives.
                loadNetData(false);
            }
        });

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action, so that action is consumed even when
                // the empty-input toast is shown; other actions go to default handling.
                boolean flag = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        flag = true;
                        // Blank or whitespace-only input is refused, but the untrimmed text is
                        // what becomes keyword.
                        if (StringUtil.isNullOrEmpty(mSearchEdit.getText().toString().trim())) {
                            Toast.makeText(mContext, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
                        }else{
                            isSearch = true;
                            if (mInputMethodManager.isActive()){
                                mInputMethodManager.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                            }
                            keyword = mSearchEdit.getText().toString();
                            down_offset = "";
                            needReset = true;
                            loadNetData(false);
                        }
                        break;
                }
                return flag;
            }
        });

        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each change, including a programmatic setText, starts its own reset load with
                // the current text, so typing several characters queues several tasks; each reset
                // result replaces the list as it finishes.
                isSearch = true;
                keyword = mSearchEdit.getText().toString();
                down_offset = "";
                needReset = true;
                loadNetData(false);
            }
        });
    }

    /**
     * isRefresh only chooses whether the loading view is shown; each call starts a new task.
     */
    private void loadNetData(boolean isRefresh){
        new GetAnswerListAsyncTask(isRefresh).execute();
    }

    /**
     * Shows the empty-result layout and puts desc in it, replacing every occurrence of the
     * placeholder word with the keyword when one is given. It then tints a span that starts at
     * index 5 and is as long as the keyword plus two quotes. An empty desc leaves the views as
     * they are.
     */
    private void setNoContentSearchString(String keyword, String content){
        if (!TextUtils.isEmpty(content)){
            showSearchNull();
            if (!StringUtil.isNullOrEmpty(keyword)){
                content = content.replace("搜索词",keyword);
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);           //以搜索词为关键字，加颜色
            // Example: keyword "abc" gives a quoted length of 5, so the span runs from 5 to 10
            // (exclusive); an empty keyword tints two characters, 5 to 7. SPAN_EXCLUSIVE_INCLUSIVE
            // lets text inserted at the span's end take the color.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#E7A74C")),5,("\""+keyword+"\"").length()+5, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            mNoContentText.setText(spannableStringBuilder);
        }
    }

    /**
     * The two layouts are always swapped as a pair, here and in showContent.
     */
    private void showSearchNull() {
        mNoContentLayout.setVisibility(View.VISIBLE);
        mContentLayout.setVisibility(View.GONE);
    }

    private void showContent(){
        mNoContentLayout.setVisibility(View.GONE);
        mContentLayout.setVisibility(View.VISIBLE);
    }

    /****************
     *
     * 发起添加群流程。
     *
     * @param key
     *            由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        // Builds a URI by appending key to a fixed prefix and launches it. When startActivity
        // throws, for example because no activity handles the URI, the failure is logged as an
        // analytics event and reported with a toast built from a string resource. Callers here
        // ignore the returned flag.
        boolean flag = true;
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        try {
            startActivity(intent);
        } catch (Exception e) {
            MobclickAgent.onEvent(mContext,"answer_join_qq_failed");
            String answerNotFound = getResources().getString(R.string.answer_bottom_qq_not_installed);
            answerNotFound = String.format(answerNotFound,"\"167604744\"");
            ToastManager.getInstance(mContext).makeToast(answerNotFound,false);
            flag = false;
        }
        return flag;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if init never ran.
        if (answerListAdapter != null){
            answerListAdapter.clear();
        }
    }

    /**
     * Fetches one page off the main thread and applies it to the shared fields and views on the
     * main thread; loadNetData creates a new instance for every load.
     */
    private class GetAnswerListAsyncTask extends PriorityAsyncTask<Void,Void,Result<AnswerListInfo>>{

        /**
         * true only for the initial load and onFailRequest, which show the loading view first.
         */
        private boolean showLoading;

        // The mode, cursor and keyword of this load, taken when it starts.
        private final boolean reset = needReset;
        private final String offset = down_offset;
        private final String word = keyword;

        public GetAnswerListAsyncTask(boolean isRefresh){
            this.showLoading = isRefresh;
        }

        @Override
        protected void onPreExecute(Void... params) {
            if (showLoading){
                getmLoadingHelper().showLoadingView();
            }
            super.onPreExecute();
        }

        @Override
        protected Result<AnswerListInfo> doInBackground(Void... params) {
            // Stays null when the download throws.
            Result<AnswerListInfo> answerListInfoResult = null;
            try {
                AnswerDownloader answerDownloader = new AnswerDownloader(mContext);
                // This asks for pages of 10 from the cursor and keyword taken when the load
                // started. The keyword is sent lower-cased. Any exception is swallowed and yields
                // null, which onPostExecute turns into the retry view.
                answerListInfoResult = answerDownloader.getAnswerListInfo(offset,"10",word.toLowerCase());
            }catch (Exception e){
                e.printStackTrace();
            }
            return answerListInfoResult;
        }

        @Override
        protected void onPostExecute(Result<AnswerListInfo> answerListInfoResult) {
            super.onPostExecute(answerListInfoResult);
            // Cleared on every finish, so a pull-down is accepted again even if another search
            // load is still running.
            isSearch = false;
            if (answerListInfoResult != null){
                if (answerListInfoResult.getCode() == 0){
                    getmLoadingHelper().showContentView();
                    showContent();
                    // Ends a pull gesture's indicator; loads started from search, edits or init
                    // leave the list not refreshing, so this is skipped for them.
                    if (mAnswerList.isRefreshing()){
                        mAnswerList.onRefreshComplete();
                    }
                    AnswerListInfo answerListInfo = answerListInfoResult.getResult();
                    // A reset replaces the list with the first page. Otherwise the new items are
                    // appended, if the list still ends at this load's cursor. down_offset advances
                    // only when items arrive, so an empty page keeps the old cursor.
                    if (reset){
                        answerListAdapter.clear();
                        // An empty first page leaves the list cleared and shows the empty-result
                        // view built from desc instead.
                        if (answerListInfo.getQuestionItemBeanArrayList() != null && answerListInfo.getQuestionItemBeanArrayList().size() > 0){
                            answerListAdapter.addAll(answerListInfo.getQuestionItemBeanArrayList());
                            down_offset = answerListInfo.getDown_offset();
                            mFloatText.setText(answerListInfo.getDesc());
                        }else {
                            setNoContentSearchString(word,answerListInfo.getDesc());
                        }
                    }else if (TextUtils.equals(offset, down_offset)) {
                        // Example: two pull-ups from cursor A both capture A. The first to finish
                        // appends and moves down_offset to B. The second still holds A, so its
                        // page is dropped without a toast.
                        if (answerListInfo.getQuestionItemBeanArrayList() != null && answerListInfo.getQuestionItemBeanArrayList().size() > 0){
                            answerListAdapter.addAll(answerListInfo.getQuestionItemBeanArrayList());
                            down_offset = answerListInfo.getDown_offset();
                            mFloatText.setText(answerListInfo.getDesc());
                        }else {
                            // An empty page at the end keeps the list as it is and leaves
                            // down_offset unchanged.
                            showToast(getString(R.string.no_more_data));
                        }
                    }
                }else {
                    // A non-zero code shows the server's message and the retry view.
                    showToast(answerListInfoResult.getMsg());
                    getmLoadingHelper().showRetryView();
                }
            }else {
                // Reached when doInBackground caught an exception.
                getmLoadingHelper().showRetryView();
            }
            // Reads the shared keyword, not this task's word, so focus follows the latest search
            // text.
            if (!StringUtil.isNullOrEmpty(keyword)){
                mSearchEdit.requestFocus();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the join buttons disabled on tap, so they work again after returning from the
        // launched app or a failed launch.
        mJoinText.setClickable(true);
        mNoContentBtn.setClickable(true);
        UmengUtil.onResumeFragment("AnswerListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragment("AnswerListFragment");
    }

    @Override
    public void onFailRequest() {
        super.onFailRequest();
        // Drops the keyword and cursor and reloads the first page with the loading view; the text
        // in the search box is left unchanged.
        this.keyword = "";
        down_offset = "";
        needReset = true;
        loadNetData(true);
    }
}
