/*
 * A ListView with an optional pull-down refresh header and an optional load-more footer, each
 * supplied as a RefreshPull or RefreshMore subclass and attached once through its setter. The list
 * registers itself as its own scroll listener, and onScroll decides from the visible range whether
 * a gesture may start a pull (top reached) or a load should start (last row visible), then
 * forwards the callback to any listener the caller set. Touch events drive the header's state
 * machine through pullRefresh and release. The shared refreshing flag blocks new pulls and loads
 * until the caller reports refreshComplete or refreshFail.
 */
package com.brimemex.base.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brimemex.base.util.ViewUtil;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener{
    private String TAG = "RefreshListView";

    /**
     * The caller's listener; setOnScrollListener stores it here instead of replacing this view as
     * the registered listener.
     */
    private OnScrollListener mOnScrollListener;
    private RefreshPull refreshPull;
    private RefreshMore refreshMore;
    /** 是否正在刷新 */
    private boolean refreshing = false;
    /** 滚动状态：0 不做任何处理，1 滚动到顶部，2 滚动到底部，3 正在加载更多 */
    private int state = 0;
    /**
     * Last touch position and the horizontal and vertical travel summed since ACTION_DOWN, used by
     * onInterceptTouchEvent to tell horizontal from vertical gestures.
     */
    private float lastX, lastY, distanceX, distanceY;
    /**
     * Values assigned to state by onScroll; 0 means neither end of the list applies.
     */
    private static final int PULL = 1;
    private static final int PUSH = 2;
    private static final int MORE = 3;
    /**
     * startY is the Y where the current gesture went down; pullRefresh measures the drag distance
     * from it.
     */
    private int startX, startY;
    private boolean hasState;// 能满足刷新条件
    /**
     * Each flag is set by its setter on first use; a second call to that setter is then ignored.
     */
    private boolean pullInit = false;
    private boolean moreInit = false;
    /**
     * When true the footer never loads; set by the caller through setNoMore, or by onScroll when
     * every row fits on screen.
     */
    boolean noMore = false;

    public RefreshListView(Context context) {
        super(context);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Calls the superclass directly, because this class's override only stores the caller's
        // listener.
        super.setOnScrollListener(this);
    }

    /**
     * 下拉刷新设置
     * 
     * @param refreshPull
     * @param pullRefreshListener
     */
    public void setRefreshPull(RefreshPull refreshPull, OnPullRefreshListener pullRefreshListener) {
        // Attached at most once: a later call returns without replacing the header or its
        // listener, since the first header is already added to the list.
        if (pullInit)
            return;
        pullInit = true;

        this.refreshPull = refreshPull;
        // init inflates the header and adds it to the list, so setView must have been called on
        // refreshPull first or init throws IllegalArgumentException.
        this.refreshPull.init(this, pullRefreshListener, getContext());
    }

    /**
     * 加载更多设置
     * 
     * @param refreshMore
     * @param moreListener
     */
    public void setRefreshMore(RefreshMore refreshMore, OnMoreListener moreListener) {
        if (moreInit)
            return;
        moreInit = true;
        this.refreshMore = refreshMore;
        // As with the header, refreshMore needs setView before this call or init throws.
        this.refreshMore.init(this, moreListener, getContext());
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Keeps the caller's listener for forwarding; the registration made in init stays in
        // place.
        mOnScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When a non-empty list fits entirely on screen (total <= visible), noMore is set so
        // load-more never fires for it. The header and footer rows do not make it non-empty.
        if (moreInit && !noMore && firstVisibleItem == getFirstVisiblePosition()
                && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && totalItemCount <= visibleItemCount) {
            noMore = true;
        }

        // 滚到顶部时,移动距离,状态
        hasState = false;
        // The header is row 0, so a first visible item of 0 means the top is reached and a pull
        // may start; hasState is recomputed on every scroll callback.
        if (pullInit && firstVisibleItem == 0) {
            hasState = true;
            state = PULL;
        }
        // 滚到低部时,移动距离,状态
        else if (moreInit && !noMore && !refreshing && refreshMore.state != RefreshMore.STATE_RETRY
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            hasState = true;
            state = MORE;
            // Reaching the last row starts a load straight from the scroll callback, not from a
            // touch. The refreshing flag set in moreRefresh and the STATE_LOADING check in
            // loadMore stop repeated calls while a load runs, and after a failure (STATE_RETRY)
            // loading waits for retry.
            moreRefresh();
        } else if (!moreInit && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            // Without a footer, PUSH applies only when the last visible child is fully shown: its
            // local visible rect must reach its full height, so a 120 px row clipped to 80 px
            // gives rect.bottom 80 and no PUSH.
            View lastItem = view.getChildAt(visibleItemCount - 1);
            if (lastItem != null) {
                Rect rect = new Rect();
                lastItem.getLocalVisibleRect(rect);
                if (lastItem.getHeight() == rect.bottom) {
                    hasState = true;
                    state = PUSH;
                }
            }
        }
        // Forwarded after this view's own checks, with the same arguments it received.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 拦截时累计横向和纵向的移动距离,横向大于纵向时不拦截,交给子视图处理
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only at an end of the list; elsewhere ListView's own interception applies unchanged.
        if (hasState) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                lastY = ev.getY();
                distanceX = distanceY = 0;
                if ((state == PULL || state == PUSH)) {
                    // The start point is also recorded here, because when a child takes
                    // ACTION_DOWN this view sees the gesture only through interception and its
                    // onTouchEvent misses the down event.
                    startY = (int) lastY;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float curY = ev.getY();
                float curX = ev.getX();

                // Absolute steps are summed, so a zig-zag counts its whole path: X moves of +5
                // then -5 give distanceX 10, not 0.
                distanceX += Math.abs(curX - lastX);
                distanceY += Math.abs(curY - lastY);

                lastX = curX;
                lastY = curY;
                // Mostly horizontal gestures are not intercepted and go to child views; a tie
                // counts as vertical.
                if (distanceY < distanceX) {
                    return false;
                }
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While a load runs, touches pass straight to ListView, so no new pull begins.
        if (hasState && !refreshing) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if ((state == PULL || state == PUSH)) {
                    startY = (int) ev.getY();

                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger lets the header choose between starting the refresh and
                // snapping back.
                if (state == PULL)
                    refreshPull.release();
                else if (state == PUSH) {

                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == PULL) {
                    // Each move is measured from startY, the Y at ACTION_DOWN, not from the
                    // previous move.
                    refreshPull.pullRefresh(startY, ev);
                } else if (state == PUSH) {

                }
                break;
            }
        }
        // ListView still handles every event, so the list scrolls normally alongside the header's
        // padding changes.
        return super.onTouchEvent(ev);
    }

    /**
     * Ends the load that is running: the pull header's refresh or the footer's load-more, wherever
     * the list has been scrolled since.
     */
    public void refreshComplete() {
        // Only one side is ended: the header is checked first, so if both were running only the
        // header finishes. refreshing is cleared in every case, even when neither was running.
        if (pullInit && refreshPull.state == RefreshPull.PULL_REFRESHING)
            refreshPull.done();
        else if (moreInit && refreshMore.state == RefreshMore.STATE_LOADING)
            refreshMore.done();
        refreshing = false;
    }

    public void refreshFail() {
        // Like refreshComplete, but a failed load moves the footer to STATE_RETRY and leaves it
        // visible instead of hiding it; a failed refresh simply closes the header.
        if (pullInit && refreshPull.state == RefreshPull.PULL_REFRESHING)
            refreshPull.done();
        else if (moreInit && refreshMore.state == RefreshMore.STATE_LOADING)
            refreshMore.fail();
        refreshing = false;
    }

    public void setNoMore(boolean notMore) {
        // Passing false allows loading again, though onScroll may set it back to true when every
        // row fits on screen.
        noMore = notMore;
    }

    private void moreRefresh() {
        // Setting refreshing first makes onScroll skip the load branch and onTouchEvent ignore
        // pulls until refreshComplete or refreshFail clears it.
        refreshing = true;
        refreshMore.loadMore(noMore);
    }

    /**
     * Called once per released pull, after the header has switched to its refreshing state.
     */
    public static interface OnPullRefreshListener {
        void onPullRefresh();
    }

    /**
     * Called from loadMore after the footer is shown; the caller ends the load with
     * refreshComplete or refreshFail.
     */
    public static interface OnMoreListener {
        void onMore();
    }

    /**
     * Base for pull-down headers. A subclass supplies a layout through setView before it is passed
     * to setRefreshPull, and implements the hooks that changeHeaderViewByState calls on each state
     * change. The header is revealed by changing the top padding of a wrapping LinearLayout.
     */
    public static abstract class RefreshPull {
        /**
         * States of the pull; the header starts in DONE.
         */
        private final static int PULL_RELEASE_To_REFRESH = 0;
        private final static int PULL_To_REFRESH = 1;
        private final static int PULL_REFRESHING = 2;
        private final static int DONE = 3;
        private final static String TAG = "RefreshPull";
        /**
         * Drag ratio: the header uncovers one pixel for every two pixels the finger moves.
         */
        private final static int RATIO = 2;

        private RefreshListView refreshListView;
        private LinearLayout header;
        private View view;
        private OnPullRefreshListener pullRefreshListener;
        private int state = DONE;
        private int headContentWidth;
        private int headContentHeight;
        private int resid = -1;// 加载的header的id
        private int bgResid = -1; // header布局的背景
        private int lastMoveY;
        /**
         * Drag distance, in header pixels, needed before release will refresh; init adds the
         * header height, so a 60 px header needs 70, that is a 140 px finger drag at RATIO 2.
         */
        private int checkHeight = 10;

        private void init(RefreshListView refreshListView, OnPullRefreshListener pullRefreshListener, Context context) {
            this.refreshListView = refreshListView;
            this.pullRefreshListener = pullRefreshListener;
            LayoutInflater inflater = LayoutInflater.from(context);
            header = new LinearLayout(context);
            header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));// 下拉头宽度为父视图宽度，高度为其内容的高度
            header.setOrientation(LinearLayout.VERTICAL);
            // Inflated against header so its XML layout params are read, but not attached; addView
            // below adds it.
            if (resid != -1)
                view = inflater.inflate(resid, header, false);// 通过Resid来加载出布局
            if (view == null)
                throw new IllegalArgumentException("please setView!");

            // Measured before any layout pass so its height is known for the hiding padding.
            ViewUtil.measureView(view);
            headContentWidth = view.getMeasuredWidth();// 测量数据结果
            headContentHeight = view.getMeasuredHeight();
            checkHeight += headContentHeight;

            // A negative top padding equal to the content height pushes the header fully above the
            // list's top edge.
            header.setPadding(0, -headContentHeight, 0, 0);// 向上隐藏头部

            header.addView(view, view.getLayoutParams());
            if (bgResid != -1)
                header.setBackgroundResource(bgResid);
            // Added as a non-selectable header, so it becomes list row 0, which onScroll's
            // first-visible-item check relies on.
            this.refreshListView.addHeaderView(header, null, false);// 添加下拉头部view,固定位置
            // ListView.addHeaderView(View, Object,
            // boolean)的表头view,三个参数如下 第一个：HeaderView上显示的View第二个：Object
            // data:一个任意的对象来填充给定ID的表头view(ListView.HeaderViewListAdapter中的方法，忽略)第三个：boolean
            // isSelectable：表头View是否可以获取焦点,如果可以获取到焦点，那么Item中的控件，无法获取到焦点;如果此值为false,
            // View.OnClickListener的单击事件仍然可以被触发。
            onInit(view);
        }

        /**
         * Read only in init, so it must be called before setRefreshPull, like setView.
         */
        public final void setBackgroundResource(int resid) {
            this.bgResid = resid;
        }

        public final void setView(int resid) {
            this.resid = resid;
        }

        public final View getView() {
            return view;
        }

        private void onPullRefresh() {
            // Setting the list's flag stops touch handling and load-more until the caller reports
            // the outcome.
            refreshListView.refreshing = true;
            if (pullRefreshListener != null)
                pullRefreshListener.onPullRefresh();
        }

        private void release() {// 手指抬起时调用
            // 重置上次保存移动距离
            lastMoveY = 0;
            // A drag that has not passed checkHeight snaps the header back, and one past it starts
            // the refresh; in other states release only resets lastMoveY.
            if (state == PULL_To_REFRESH) {
                changeHeaderViewByState(DONE);
            }
            if (state == PULL_RELEASE_To_REFRESH) {
                changeHeaderViewByState(PULL_REFRESHING);
                // 触发加载数据
                onPullRefresh();
            }
        }

        private void done() {
            changeHeaderViewByState(DONE);
        }

        /**
         * Drives the state machine from the finger's offset tmpY below startY, then moves the
         * header padding one pixel at a time toward tmpY / RATIO. The checks run in sequence, so a
         * single move can go from DONE into PULL_To_REFRESH.
         */
        private void pullRefresh(int startY, MotionEvent ev) {
            int currentY = (int) ev.getY();
            int tmpY = currentY - startY;

            if (state == PULL_RELEASE_To_REFRESH) {
                // 可以滚动
                refreshListView.setSelection(0);
                // setSelection(0) above keeps the list pinned at the top while the header grows.
                // Integer division applies: with checkHeight 70, tmpY 139 gives 69 and falls back
                // to the pull state, while tmpY 140 gives 70 and stays ready to refresh.
                if (tmpY > 0 && (tmpY / RATIO) < checkHeight) {
                    changeHeaderViewByState(PULL_To_REFRESH);
                } else if (tmpY <= 0) {
                    changeHeaderViewByState(DONE);
                }
            }
            if (state == PULL_To_REFRESH) {
                // 可以滚动
                refreshListView.setSelection(0);
                // 下拉距离大于可以放开的距离
                if ((tmpY / RATIO) >= checkHeight) {
                    changeHeaderViewByState(PULL_RELEASE_To_REFRESH);
                } else if (tmpY <= 0) {
                    changeHeaderViewByState(DONE);
                }
            }

            // Any downward move from the resting state starts a pull; an upward one leaves the
            // header hidden.
            if (state == DONE && tmpY > 0)
                changeHeaderViewByState(PULL_To_REFRESH);

            // 重新设置内边距
            if (state == PULL_To_REFRESH || state == PULL_RELEASE_To_REFRESH) {
                // Stepping lastMoveY by one leaves it equal to tmpY. The padding is lastMoveY /
                // RATIO minus the header height, so tmpY 140 with a 60 px header gives a top
                // padding of 10 px: the header fully shown plus a 10 px gap.
                while (lastMoveY > tmpY) {
                    // 一个一个像素向上移动
                    lastMoveY--;
                    header.setPadding(0, lastMoveY / RATIO - headContentHeight, 0, 0);
                }
                while (lastMoveY < tmpY) {
                    // 一个一个像素向下移动
                    lastMoveY++;
                    header.setPadding(0, lastMoveY / RATIO - headContentHeight, 0, 0);
                }
            }
        }

        /**
         * 更改状态
         * 
         * @param state
         */
        private void changeHeaderViewByState(int state) {
            this.state = state;
            switch (state) {
            case PULL_RELEASE_To_REFRESH:
                onRefresh(view);
                break;
            case PULL_To_REFRESH:
                onPull(view);
                break;
            case PULL_REFRESHING:
                // Padding 0 shows the header at exactly its content height while loading, whatever
                // the drag distance was.
                header.setPadding(0, 0, 0, 0);
                onRefreing(view);
                break;
            case DONE:
                Log.i(TAG, "headHeight:" + headContentHeight);
                // DONE hides the header again; it is reached from release, done, or a drag back
                // up.
                header.setPadding(0, -headContentHeight, 0, 0);
                onDone(view);
                break;
            }
        }

        /**
         * 初始化view
         * 
         * @param view
         */
        public void onInit(View view) {
        }

        /**
         * 初始状态
         * 
         * @param view
         */
        public abstract void onDone(View view);

        /**
         * 下拉状态
         * 
         * @param view
         */
        public abstract void onPull(View view);

        /**
         * 松开可刷新状态
         * 
         * @param view
         */
        public abstract void onRefresh(View view);

        /**
         * 正在刷新状态
         * 
         * @param view
         */
        public abstract void onRefreing(View view);
    }

    /**
     * Base for load-more footers. The footer view is added hidden, shown while a load runs and
     * hidden when it ends; after a failure it stays visible in STATE_RETRY until retry starts a
     * new load.
     */
    public static abstract class RefreshMore {
        private final static int STATE_DONE = 3;
        private final static String TAG = "RefreshPull";
        private final static int STATE_LOADING = 1;
        private final static int STATE_RETRY = 2;
        private View view;
        private RefreshListView refreshListView;
        private OnMoreListener moreListener;
        /**
         * Starts in STATE_DONE; onScroll skips automatic loads while this is STATE_RETRY.
         */
        private int state = STATE_DONE;
        private int resid = -1;// 加载的footer的id

        public final void setView(int resid) {
            this.resid = resid;
        }

        public final View getView() {
            return view;
        }

        /**
         * Passes false for noMore, so a retry loads even if the list has been marked as having no
         * more.
         */
        public void retry() {
            loadMore(false);
        }

        private void init(RefreshListView refreshListView, OnMoreListener moreListener, Context context) {
            this.refreshListView = refreshListView;
            this.moreListener = moreListener;
            if (resid != -1)
                view = LayoutInflater.from(context).inflate(resid, null);
            if (view == null)
                throw new IllegalArgumentException("please setView!");
            // Hidden until the first load, yet still counted as the list's last row, which
            // onScroll's last-visible-position check compares against.
            view.setVisibility(View.GONE);
            this.refreshListView.addFooterView(view, null, false);
            onInit(view);
        }

        private void loadMore(boolean noMore) {
            // Ignored when no more data is expected or a load is already running, so repeated
            // scroll callbacks at the bottom trigger onMore once per load.
            if (noMore || state == STATE_LOADING) {
                return;
            }
            state = STATE_LOADING;
            onLoading(view);
            view.setVisibility(View.VISIBLE);
            // The footer is already visible when the caller is asked to fetch; moreListener must
            // be non-null here.
            moreListener.onMore();
        }

        private void fail() {
            // The footer stays visible, and onScroll stops automatic loading until retry is
            // called.
            state = STATE_RETRY;
            onFail(view);
        }

        private void done() {
            state = STATE_DONE;
            view.setVisibility(View.GONE);
            onDone(view);
        }

        /**
         * 初始化view
         * 
         * @param view
         */
        public void onInit(View view) {
        }

        public abstract void onLoading(View view);

        public abstract void onFail(View view);

        public abstract void onDone(View view);
    }
}
