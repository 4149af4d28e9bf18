/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager must come first: it registers
 * this view as the pager's page listener and builds the tabs, and notifyDataSetChanged and
 * setCurrentItem both read mViewPager. Page changes from swipes reach selectTab through
 * onPageSelected, taps go back to the pager through each tab's index tag, and every pager event is
 * passed on to mListener.
 */
package com.brimemex.pockethelper.article.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of the bound ViewPager, titled by getPageTitle. An IconPagerAdapter may give
 * the tab text colours and background; a tap selects the page.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    /**
     * The only child of the scroll view; it holds one TextView per page in page order, so a
     * child's index equals its page index.
     */
    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Receives the pager events that this view forwards, since this view takes the pager's own
     * listener slot.
     */
    private ViewPager.OnPageChangeListener mListener;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the page index set in notifyDataSetChanged; the pager then calls
            // onPageSelected, which marks the tab.
            mViewPager.setCurrentItem((Integer) view.getTag());
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the tab row to the full width when the tabs are narrower, so the
        // weight of 1 on each tab shares out the space.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again returns early, so its tabs are not rebuilt.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches the old pager so it no longer drives these tabs.
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds every tab from the adapter; call it again after the page count or the titles
        // change.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        String[] colors = iconAdapter == null ? null : iconAdapter.getTitleTextColor();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(pad, 0, pad, 0);
            if (colors != null && colors.length > 0) {
                // Colours repeat by index: with three colours, the tab at index 4 uses colors[1];
                // parseColor throws IllegalArgumentException on a string it cannot parse.
                tab.setTextColor(Color.parseColor(colors[i % colors.length]));
            } else {
                // no colours given: the selected tab stands out by its text colour
                tab.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
                        new int[] { 0xFF239172, 0xFF666666 }));
            }
            // A selector id of 0 means the tab keeps no background.
            if (iconAdapter != null && iconAdapter.ItemSelector(i) != 0) {
                tab.setBackgroundResource(iconAdapter.ItemSelector(i));
            }
            tab.setTag(i);
            tab.setOnClickListener(mTabClickListener);
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(mViewPager.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        // Selecting the tab directly is needed when the pager is already on item, because then
        // onPageSelected does not fire.
        selectTab(item);
    }

    private void selectTab(int item) {
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            mTabLayout.getChildAt(i).setSelected(i == item);
        }
        final View tab = mTabLayout.getChildAt(item);
        if (tab != null) {
            // Posted so the scroll runs after layout, when the tab's left edge and width are
            // known; an index with no tab skips scrolling.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: a tab at left 500 with width 100 in a 400-wide view scrolls
                    // to 350, which places the tab at 150–250 on screen.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
