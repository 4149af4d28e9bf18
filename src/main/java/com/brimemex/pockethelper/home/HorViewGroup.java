/*
 * Pages sit side by side, one full-size child per adapter item, and the view scrolls between them.
 * A data change rebuilds every page and returns to page 0. A drag moves the scroll position
 * directly. On release, or when the auto-advance timer fires, snapTo picks a page, animates there
 * through the Scroller (driven by computeScroll) and reports the page to the callback. mCurrent is
 * the page index that layout, the timer and the touch code all share.
 */
package com.brimemex.pockethelper.home;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

/**
 * 轮播图：适配器每项一页，左右滑动翻页，可定时自动翻到下一页（到末尾回到第一页）。
 */
public class HorViewGroup extends ViewGroup {

    /**
     * Gets the page index each time snapTo picks a page, before the scroll animation ends.
     */
    public interface NotifyCallBack {
        void onSelectedItem(int position);
    }

    private BaseAdapter mAdapter;
    private NotifyCallBack mNotifyCallBack;
    private Scroller mScroller;
    private int mTouchSlop;
    private float mDownX;
    private boolean mDragging;
    int mCurrent;
    /**
     * Auto-advance interval in milliseconds. While it is 0, the default, autoScrollNext(false)
     * schedules nothing.
     */
    private int mPeriod;

    // 适配器数据变化时重建页面
    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Views are requested without a convertView, so every page is new after a data change.
            // A running animation is stopped so it cannot carry the view away from page 0.
            removeAllViews();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                addView(mAdapter.getView(i, null, HorViewGroup.this));
            }
            mScroller.forceFinished(true);
            scrollTo(0, 0);
            mCurrent = 0;
        }
    };

    /**
     * Advances one page and wraps from the last page to 0 (with 3 pages, 2 goes to 0). It then
     * reschedules itself, so it repeats until its callbacks are removed.
     */
    private Runnable mNextRunnable = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 1) {
                snapTo((mCurrent + 1) % getChildCount());
            }
            postDelayed(this, mPeriod);
        }
    };

    public HorViewGroup(Context context) {
        this(context, null);
    }

    public HorViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setBaseAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // The first build goes through the same onChanged path as later data changes. The adapter
        // must not be null.
        mAdapter.registerDataSetObserver(mObserver);
        mObserver.onChanged();
    }

    public void setNotifyCallBack(NotifyCallBack callBack) {
        mNotifyCallBack = callBack;
    }

    public void setAutoScrollNext(int periodMs) {
        mPeriod = periodMs;
    }

    /**
     * 重新开始计时，now为true时立即翻到下一页
     */
    public void autoScrollNext(boolean now) {
        // Removing first leaves at most one pending advance, so repeated calls restart the
        // interval instead of stacking timers. When now is true, run() both advances and
        // reschedules.
        removeCallbacks(mNextRunnable);
        if (now) {
            mNextRunnable.run();
        } else if (mPeriod > 0) {
            postDelayed(mNextRunnable, mPeriod);
        }
    }

    private void snapTo(int position) {
        mCurrent = position;
        // The target offset is position * width, and the duration grows with distance. Example:
        // width 1080, moving from scroll 0 to page 2, gives dx 2160 and a duration of 1080 + 200 =
        // 1280 ms.
        int dx = position * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) / 2 + 200);
        invalidate();
        if (mNotifyCallBack != null) {
            mNotifyCallBack.onSelectedItem(position);
        }
    }

    @Override
    public void computeScroll() {
        // Runs while drawing. Each step moves the scroll and asks for another frame until the
        // Scroller reports it is done.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes are taken from the specs whatever their mode, and every child is forced to
        // exactly that size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // 每页占满整个控件
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Aligning only while idle keeps layout from cutting short a running animation. It also
        // keeps the current page in view after a size change.
        if (mScroller.isFinished()) {
            scrollTo(mCurrent * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a horizontal move beyond the touch slop claims the gesture. From then on
                // the parent may not intercept, and the rest of the gesture goes to onTouchEvent.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int width = getWidth();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                // A touch pauses auto-advance; it restarts on release.
                removeCallbacks(mNextRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                // The scroll follows the finger by the distance moved since the last event,
                // clamped between the first and last page. mDownX is then reset, so each move adds
                // only its own delta.
                int x = getScrollX() + (int) (mDownX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, (getChildCount() - 1) * width)), 0);
                mDownX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 滑过半页即翻页
                if (width > 0 && getChildCount() > 0) {
                    // Adding half a width before integer division rounds to the nearest page.
                    // Example: with width 1000, scrollX 1499 gives page 1 and 1500 gives page 2.
                    snapTo((getScrollX() + width / 2) / width);
                }
                autoScrollNext(false);
                break;
        }
        // Always consumes the event, so moves and the up event keep arriving here after the down.
        return true;
    }
}
