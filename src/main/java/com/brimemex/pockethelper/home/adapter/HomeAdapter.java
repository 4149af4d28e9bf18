/*
 * Builds the home screen list, where each row is a zone whose type string picks one of four
 * layouts: an auto-scrolling image carousel, a grid of function buttons, or a titled list used for
 * both recommended and preview zones. setData stores the zone list and refreshes it. getView
 * inflates a row through getViewByType only when no recycled view is given, then setViewByType
 * binds it by reading back the holder that the builder stored as the view's tag. Each bind creates
 * a fresh child adapter for the row's carousel, grid or list and attaches click handlers that
 * start ArticleDetailActivity or one of the list activities. The carousel's on-screen size is
 * computed in the constructor from the activity's display.
 */
package com.brimemex.pockethelper.home.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidplus.ui.ToastManager;
import com.androidplus.util.StringUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.answer.AnswerListActivity;
import com.brimemex.pockethelper.article.ArticleDetailActivity;
import com.brimemex.pockethelper.article.ArticleDetailActivity.OnDataChangedListener;
import com.brimemex.pockethelper.article.bean.ArticleModel;
import com.brimemex.pockethelper.home.GalleryFocusStateBar;
import com.brimemex.pockethelper.home.HorViewGroup;
import com.brimemex.pockethelper.home.HorViewGroup.NotifyCallBack;
import com.brimemex.pockethelper.home.bean.HomeBaseBean;
import com.brimemex.pockethelper.home.bean.HomeDataResult.HomeZoneBean;
import com.brimemex.pockethelper.zone.GoodListActivity;
import com.brimemex.pockethelper.zone.HeroListActivity;
import com.brimemex.pockethelper.zone.LectionListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

    /**
     * Row type codes returned by getTypeCode; the list's recycler needs item view types to be
     * values from 0 up to getViewTypeCount() - 1.
     */
    public static final int HEAD_BOX = 0;
    public static final int FUNCTION_BOX = 1;
    public static final int RECOMMEND_BOX = 2;
    public static final int PREVIEW_BOX = 3;

    /**
     * Maps a zone type string to a row type code by substring match, tested in a fixed order, so a
     * string containing both "head_box" and "function_box" gives HEAD_BOX. Any string that matches
     * none of the three, including an empty one, falls through to PREVIEW_BOX. The type must be
     * non-null, because contains is called on it directly.
     */
    public int getTypeCode(String type) {
        int code;
        if (type.contains("head_box")) {
            code = HEAD_BOX;
        } else if (type.contains("function_box")) {
            code = FUNCTION_BOX;
        } else if (type.contains("recommend_box")) {
            code = RECOMMEND_BOX;
        } else {
            code = PREVIEW_BOX;
        }

        return code;
    }

    /**
     * Reported as the view type count; the four codes 0 to 3 lie within it, which lets the list
     * recycle each row only into a view of the same type.
     */
    private static final int MAX_VIEW = 5;
    /**
     * Zones in display order; null until setData is called, then replaced by reference on each
     * call.
     */
    private List<HomeZoneBean> zoneList;
    private Activity mContext;

    /**
     * Carousel size on screen: the width is the display width in pixels, and the height keeps the
     * 640 by 316 ratio of the two constants below.
     */
    private int FOCUS_IMAGE_WIDTH_SHOW = 0;
    private final int FOCUS_IMAGE_WIDTH = 640;
    private int FOCUS_IMAGE_HIGH_SHOW = 0;
    private final int FOCUS_IMAGE_HIGH = 316;

    public HomeAdapter(Activity mContext) {
        this.mContext = mContext;

        if (FOCUS_IMAGE_WIDTH_SHOW == 0) {
            // Multiplying before dividing keeps integer precision: a 1080-pixel display gives 1080
            // * 316 / 640 = 341280 / 640 = 533, rounded down from 533.25.
            FOCUS_IMAGE_WIDTH_SHOW = mContext.getWindowManager().getDefaultDisplay().getWidth();
            FOCUS_IMAGE_HIGH_SHOW = FOCUS_IMAGE_WIDTH_SHOW * FOCUS_IMAGE_HIGH / FOCUS_IMAGE_WIDTH;
        }
    }

    /**
     * Replaces the zone list and redraws all rows; passing null makes the list show no rows.
     */
    public void setData(List<HomeZoneBean> zoneList) {
        this.zoneList = zoneList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (zoneList == null ? 0 : zoneList.size());
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not distinguish rows.
        return 0;
    }

    @Override
    public HomeZoneBean getItem(int position) {
        // Returns null only for a null or empty list; otherwise an out-of-range position throws
        // from List.get. The callers below dereference the result directly, so they rely on
        // positions coming from getCount.
        return zoneList == null || zoneList.size() < 1 ? null : zoneList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Derived from the zone's type string on every call rather than stored, so it always
        // follows the list that setData last supplied.
        return getTypeCode(getItem(position).getType());
    }

    @Override
    public int getViewTypeCount() {
        return MAX_VIEW;
    }

    /**
     * A recycled view is reused as it is, because the list only passes back a view that was built
     * for the same item view type; only a fresh row goes through getViewByType. Binding runs in
     * both cases, so each bind method has to overwrite any state left from the view's previous
     * zone.
     */
    @Override
    public View getView(int position, View currentView, ViewGroup parent) {
        if (currentView == null)
            currentView = getViewByType(getTypeCode(getItem(position).getType()));

        setViewByType(position, currentView);

        return currentView;
    }

    /**
     * Recomputes the type code and dispatches to the matching bind method; a null view, which
     * getViewByType returns only for an unmatched code, is left unbound.
     */
    private void setViewByType(int position, View currentView) {
        if (currentView != null) {
            switch (getTypeCode(getItem(position).getType())) {
                case HEAD_BOX:// head_box
                    setHeadBoxView(position, currentView);
                    break;
                case FUNCTION_BOX:// function_box
                    setFunctionBoxView(position, currentView);
                    break;
                case RECOMMEND_BOX:
                    setHomeRecommendBoxView(position, currentView);
                    break;
                case PREVIEW_BOX:
                    setPreViewBoxView(position, currentView);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds a carousel row by copying the zone's items into the holder and rebuilding the
     * carousel. A view without a holder tag, or a position with no zone, is skipped.
     */
    private void setHeadBoxView(int position, View currentView) {
        HeadBoxHolder holder = (HeadBoxHolder) currentView.getTag();
        if (holder != null) {
            HomeZoneBean headBoxBeans = getItem(position);
            if (headBoxBeans != null) {
                holder.dataList = headBoxBeans.getDatas();
                // 设置Data
                setHeadViewAndActions(holder);
            }
        }
    }

    /**
     * Binds a function grid row by handing the zone's items to setFunctionViewAndActions through
     * the holder.
     */
    private void setFunctionBoxView(int position, View currentView) {
        FunctionBoxHolder fHolder = (FunctionBoxHolder) currentView.getTag();
        if (fHolder != null) {
            HomeZoneBean functions = getItem(position);

            fHolder.dataList = functions.getDatas();
            // 设置Data
            setFunctionViewAndActions(fHolder);

        }
    }

    /**
     * Recommend and preview rows share HomeListBoxHolder, built by buildListViews; they differ
     * only in which bind method fills the list.
     */
    private void setHomeRecommendBoxView(int position, View currentView) {
        HomeListBoxHolder holder = (HomeListBoxHolder) currentView.getTag();
        if (holder != null) {
            HomeZoneBean homeZoneBean = getItem(position);
            holder.dataList = homeZoneBean.getDatas();

            // 设置Data
            setRecommendViewAndActions(holder, homeZoneBean);
        }
    }

    private void setPreViewBoxView(int position, View currentView) {
        HomeListBoxHolder holder = (HomeListBoxHolder) currentView.getTag();
        if (holder != null) {
            HomeZoneBean homeZoneBean = getItem(position);
            holder.dataList = homeZoneBean.getDatas();
            // 设置Data
            setPreViewAndActions(holder, homeZoneBean);
        }
    }

    /**
     * View holders stored as each row view's tag by the build methods; dataList is overwritten on
     * each bind with the items of the zone currently shown.
     */
    public class HeadBoxHolder {
        private HorViewGroup mHorViewGroup;
        private GalleryFocusStateBar stateBar;
        private List<HomeBaseBean> dataList;
    }

    private class FunctionBoxHolder {
        public GridView mGridView;
        public List<HomeBaseBean> dataList;
    }

    private class HomeListBoxHolder {
        public TextView mTitle;
        public ListView mListView;
        public RelativeLayout mParentView;
        public List<HomeBaseBean> dataList;
    }

    /*************************
     * 滚动图片设置View 开始
     ***********************************/
    private void setHeadViewAndActions(final HeadBoxHolder holder) {
        // A zone with no items changes nothing here.
        if (holder.dataList != null && holder.dataList.size() > 0) {
            // 更改大小
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.mHorViewGroup
                    .getLayoutParams();
            // Forces the carousel to the precomputed width and the 640:316-scaled height, for
            // example 1080 by 533 pixels.
            lp.height = FOCUS_IMAGE_HIGH_SHOW;
            lp.width = FOCUS_IMAGE_WIDTH_SHOW;
            holder.mHorViewGroup.setLayoutParams(lp);

            // A new HomeHeadBoxAdapter is created on every bind. Its single click listener serves
            // all images and finds the clicked item through the tag that HomeHeadBoxAdapter sets
            // on each image view.
            final HomeHeadBoxAdapter mHomeHeadBoxAdapter = new HomeHeadBoxAdapter(mContext,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            HomeBaseBean bean = (HomeBaseBean) v.getTag();
                            final ArticleModel model = new ArticleModel();
                            // The model is filled before the URL check; when show_param is empty,
                            // only an error toast appears and nothing is started.
                            model.setArticleId("" + bean.getArticle_id());//id
                            model.setUrl(bean.getShow_param());//url
                            model.setComment_count(bean.getComment_count());//评论
                            if (TextUtils.isEmpty(bean.getShow_param())) {
                                ToastManager.getInstance(mContext).makeToast(
                                        mContext.getString(R.string.dataError), false);
                            } else {
                                // The detail screen receives a fixed digest and title here rather
                                // than values taken from the item.
                                model.setDigest("轮播图推荐");//摘要
                                model.setTitle("轮播图");//标题
                                // The listener copies the favourite flag that the detail screen
                                // reports back onto this local model.
                                mContext.startActivity(ArticleDetailActivity.getStartIntent(
                                        mContext.getApplicationContext(), model, 0,
                                        "HomeFragment", new OnDataChangedListener() {

                                            @Override
                                            public void onDataChanged(int isfav) {
                                                model.setIsFavo(isfav);
                                            }
                                        }));
                            }

                        }
                    });

            // Moves the state bar indicator to the carousel's selected position, ignoring
            // positions at or beyond the adapter's count and a missing state bar.
            holder.mHorViewGroup.setNotifyCallBack(new NotifyCallBack() {

                @Override
                public void onSelectedItem(int position) {
                    if (mHomeHeadBoxAdapter != null &&
                            position < mHomeHeadBoxAdapter.getCount() && holder.stateBar != null) {
                        holder.stateBar.setPosition(position);
                    }
                }
            });
            // 滚动图片显示
            holder.mHorViewGroup.setBaseAdapter(mHomeHeadBoxAdapter);
            // Passes false to autoScrollNext before the data is set; the scroll interval itself is
            // configured once in buildHeadView.
            holder.mHorViewGroup.autoScrollNext(false);
            mHomeHeadBoxAdapter.setData(holder.dataList);

            // The state bar's count is read from the adapter after setData, so it equals the
            // number of carousel items, and the indicator restarts at position 0 on each bind.
            holder.stateBar.setCount(mHomeHeadBoxAdapter.getCount());
            holder.stateBar.setPosition(0);
        }
    }

    /*************************
     * 视频和资讯设置View 开始
     ***********************************/

    private void setPreViewAndActions(HomeListBoxHolder holder, final HomeZoneBean zone) {
        // For an empty zone, the whole row and the view containing it are collapsed instead of
        // showing an empty list. A zone with data shows them again, as the row may be recycled.
        if (holder.dataList != null && holder.dataList.size() > 0) {
            holder.mParentView.setVisibility(View.VISIBLE);
            if (holder.mParentView.getParent() != null) {
                ((View) holder.mParentView.getParent()).setVisibility(View.VISIBLE);
            }
            // A new adapter is built on each bind; it receives the zone so that it can decide for
            // each item whether to show the play icon.
            HomePreViewBoxAdapter mCommonAdapter = new HomePreViewBoxAdapter(mContext,
                    zone);
            mCommonAdapter.setData(holder.dataList);
            holder.mListView.setAdapter(mCommonAdapter);
            holder.mListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked item comes from the inner list's own adapter, so the position
                    // indexes that zone's items, not the outer rows.
                    HomeBaseBean bean = (HomeBaseBean) parent.getAdapter().getItem(
                            position);
                    final ArticleModel articleModel = new ArticleModel();
                    articleModel.articleId = "" + bean.getArticle_id();
                    articleModel.picUrl = bean.getPic_url();
                    articleModel.url = bean.getShow_param();
                    articleModel.comment_count = bean.getComment_count();
                    // 详情
                    if (articleModel != null) {
                        // An item without show_param produces a long error toast instead of
                        // opening the detail screen.
                        if (TextUtils.isEmpty(articleModel.url)) {
                            Toast.makeText(mContext, R.string.dataError, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            mContext.startActivity(ArticleDetailActivity.getStartIntent(
                                    mContext.getApplicationContext(), articleModel, 0,
                                    "HomeFragment", new OnDataChangedListener() {

                                        @Override
                                        public void onDataChanged(int isfav) {
                                            articleModel.setIsFavo(isfav);
                                        }
                                    }));
                        }
                    }
                }
            });

            // Removes the list divider and sets the zone's detail text as the title, with a left
            // icon placed 10 pixels from the text.
            holder.mListView.setDivider(null);

            holder.mTitle.setText(zone.getDetail());
            holder.mTitle.setCompoundDrawablePadding(10);
            holder.mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hero_drawble_left_blue,
                    0, 0, 0);

        } else {
            holder.mParentView.setVisibility(View.GONE);
            if (holder.mParentView.getParent() != null) {
                ((View) holder.mParentView.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /*************************
     * 推荐区域设置View 开始
     ***********************************/
    private void setRecommendViewAndActions(HomeListBoxHolder holder,
                                            final HomeZoneBean zone) {
        // Unlike the preview bind, a recommend zone with no items does not hide the row; its list
        // and title are left as they were.
        if (holder.dataList != null && holder.dataList.size() > 0) {
            HomeRecommendBoxAdapter mCommonAdapter = new HomeRecommendBoxAdapter(mContext);
            mCommonAdapter.setData(holder.dataList);
            holder.mListView.setAdapter(mCommonAdapter);
            holder.mListView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HomeBaseBean bean = (HomeBaseBean) parent.getAdapter().getItem(
                            position);
                    // A null item is ignored, and an item whose show_param is null or empty gives
                    // an error toast.
                    if (bean != null) {
                        if (StringUtil.isNullOrEmpty(bean.getShow_param())) {
                            Toast.makeText(mContext, R.string.dataError, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            final ArticleModel articleModel = new ArticleModel();
                            articleModel.url = bean.getShow_param();
                            articleModel.articleId = "" + bean.getArticle_id();
                            articleModel.comment_count = bean.getComment_count();
                            // Unlike the other two detail launches, this one passes the activity
                            // itself rather than the application context to getStartIntent.
                            mContext.startActivity(ArticleDetailActivity.getStartIntent(
                                    mContext, articleModel, 0, "HomeFragment",
                                    new OnDataChangedListener() {

                                        @Override
                                        public void onDataChanged(int isfav) {
                                            articleModel.setIsFavo(isfav);
                                        }
                                    }));
                        }
                    }
                }
            });

            holder.mTitle.setText(zone.getDetail());
            holder.mTitle.setCompoundDrawablePadding(10);
            holder.mTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hero_drawble_left_blue,
                    0, 0, 0);
        }

    }

    /*************************
     * 功能区域设置View 开始
     ***********************************/
    private void setFunctionViewAndActions(FunctionBoxHolder fHolder) {
        // Each bind builds a new grid adapter and click listener for the zone's function items; an
        // empty zone leaves the grid as it was.
        if (fHolder.dataList != null && fHolder.dataList.size() > 0) {
            HomeFunctionBoxAdapter mFunctionAdapter = new HomeFunctionBoxAdapter(mContext);
            mFunctionAdapter.setData(fHolder.dataList);
            fHolder.mGridView.setAdapter(mFunctionAdapter);
            fHolder.mGridView.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    HomeBaseBean funcBoxBean = (HomeBaseBean) parent.getAdapter()
                            .getItem(position);

                    Log.d("ZipengS", "getFunction_id=" + funcBoxBean.getFunction_id());
                    // The item's function id picks the screen to open. Ids 1 to 5 also log an
                    // analytics event named after the button, ids 6 and 7 open the same screens as
                    // ids 3 and 2 without an event, and any other id does nothing.
                    switch (funcBoxBean.getFunction_id()) {
                        case 1:
                            MobclickAgent.onEvent(mContext, "action_intelligence_btn");
                            // HeroListActivity is started with argument 2 here, and with 1 for ids
                            // 3 and 6.
                            mContext.startActivity(HeroListActivity.getLaunchIntent(mContext,
                                    2));
                            break;
                        case 2:
                            MobclickAgent.onEvent(mContext, "action_answer_btn");
                            mContext.startActivity(AnswerListActivity.getLaunchIntent(mContext));
                            break;
                        case 3:
                            MobclickAgent.onEvent(mContext, "action_hero_btn");
                            mContext.startActivity(HeroListActivity.getLaunchIntent(mContext,
                                    1));
                            break;
                        case 4:
                            MobclickAgent.onEvent(mContext, "action_goods_btn");
                            mContext.startActivity(GoodListActivity.getLaunchIntent(mContext));
                            break;
                        case 5:
                            MobclickAgent.onEvent(mContext, "action_lection_btn");
                            mContext.startActivity(LectionListActivity.getLaunchIntent(mContext));
                            break;
                        case 6:
                            mContext.startActivity(HeroListActivity.getLaunchIntent(mContext,
                                    1));
                            break;
                        case 7:
                            mContext.startActivity(AnswerListActivity.getLaunchIntent(mContext));
                            break;

                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Builds a new row view and its holder for a type code; the recommend and preview codes share
     * the list layout. An unmatched code returns null, although getTypeCode only yields the four
     * handled codes.
     */
    private View getViewByType(int type) {
        Log.d("ZipengS", "getViewByType=" + type);
        View mView = null;
        switch (type) {
            case FUNCTION_BOX: // function_box
                mView = buildFunctionsViews();
                break;
            case HEAD_BOX:// head_box
                mView = buildHeadView();
                break;
            case RECOMMEND_BOX:
            case PREVIEW_BOX:
                mView = buildListViews();
                break;
            default:
                break;
        }
        return mView;
    }

    /********************************
     * 动态生成控件区域View 开始
     ********************************/
    /**
     * 生成滚动图片View
     */
    public View buildHeadView() {
        // Inflates the carousel layout without a parent and stores the holder as the view's tag,
        // which setHeadBoxView casts back.
        View view = View.inflate(mContext, R.layout.gallary_header, null);

        HeadBoxHolder holder = new HeadBoxHolder();
        holder.mHorViewGroup = (HorViewGroup) view.findViewById(R.id.FocusGroup);
        holder.stateBar = (GalleryFocusStateBar) view.findViewById(R.id.FocusGroupState);

        // 设置自动播放
        holder.mHorViewGroup.setAutoScrollNext(5000);

        view.setTag(holder);
        return view;
    }

    /**
     * 生成功能区域View
     */
    public View buildFunctionsViews() {
        View view = View.inflate(mContext, R.layout.home_function_parent_layout, null);

        FunctionBoxHolder holder = new FunctionBoxHolder();

        holder.mGridView = (GridView) view.findViewById(R.id.home_function_gridview);
        view.setTag(holder);

        return view;
    }

    /**
     * 生成列表区域View
     */
    public View buildListViews() {
        // 布局
        View view = View.inflate(mContext, R.layout.home_commont_parent_layout, null);

        // mParentView is the view that setPreViewAndActions hides, together with its parent, for
        // empty zones.
        HomeListBoxHolder holder = new HomeListBoxHolder();

        holder.mTitle = (TextView) view.findViewById(R.id.common_title);
        holder.mListView = (ListView) view.findViewById(R.id.common_listview);
        holder.mParentView = (RelativeLayout) view.findViewById(R.id.comment_parent_layout);

        view.setTag(holder);

        return view;
    }
}
