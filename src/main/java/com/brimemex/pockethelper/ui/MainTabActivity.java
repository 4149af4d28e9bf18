/*
 * Hosts the app's bottom tab bar and swaps one fragment per tab in and out of a shared container.
 * onCreate maps the layout views and attaches a single click listener to every tab control. It
 * then builds five Tab objects into mTabs and shows the home tab. Each Tab keeps a stack of
 * wrapped fragments whose top entry is the visible one, and mTabNow tracks the selected tab so
 * selectTab can hide it before showing the next. The back key first asks the current tab to go
 * back, and only then uses a press-twice-to-exit prompt that any touch resets.
 */
package com.brimemex.pockethelper.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidplus.ui.ToastManager;
import com.brimemex.base.forum.ForumListFragment;
import com.brimemex.base.storage.SharedPreferencesUtil;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.ui.BaseFragment;
import com.brimemex.base.util.FileManager;
import com.brimemex.base.util.UmengUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.PocketHelperApplication;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.ArticleFragment;
import com.brimemex.pockethelper.home.HomeFragment;
import com.brimemex.pockethelper.person.PersonCenterFragment;
import com.brimemex.pockethelper.service.FloatingService;
import com.brimemex.pockethelper.service.GuardService;
import com.brimemex.pockethelper.upgrade.UpgradeHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Stack;

@ViewMapping(id = R.layout.main_tab_activity)
public class MainTabActivity extends BaseActivity {
    @ViewMapping(id = R.id.home_btn)
    private Button mHomeBtn;
    @ViewMapping(id = R.id.article_btn)
    private Button mArticleBtn;
    @ViewMapping(id = R.id.forum_btn)
    private Button mForumBtn;
    @ViewMapping(id = R.id.welfare_btn)
    private Button mWelfareBtn;
    @ViewMapping(id = R.id.more_btn)
    private Button mMoreBtn;

    @ViewMapping(id = R.id.home_layout)
    private LinearLayout mHomeLayout;
    @ViewMapping(id = R.id.article_layout)
    private LinearLayout mArticleLayout;
    @ViewMapping(id = R.id.forum_layout)
    private LinearLayout mForumLayout;
    @ViewMapping(id = R.id.more_layout)
    private LinearLayout mMoreLayout;
    @ViewMapping(id = R.id.home_img)
    private ImageView mHomeImage;
    @ViewMapping(id = R.id.article_img)
    private ImageView mArticleImage;
    @ViewMapping(id = R.id.forum_img)
    private ImageView mForumImage;
    @ViewMapping(id = R.id.more_img)
    private ImageView mMoreImage;

    /**
     * Obtained in onCreate, where it is used to clear the first-use flag.
     */
    private SharedPreferencesUtil util;
    /**
     * Tab ids double as the keys of mTabs, so each must be distinct.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_ARTICLE = 1;
    public static final int TAB_FORUM = 2;
    public static final int TAB_WELFARE = 3;
    public static final int TAB_MORE = 4;
    /**
     * Each tag is used both as the FragmentManager tag when a tab's root fragment is first added
     * and as the key getFragmentClass maps to a fragment class.
     */
    public static final String F_HOME = "Home_Fragment";
    public static final String F_ARTICLE = "Article_Fragment";
    public static final String F_FORUM = "Forum_Fragment";
    public static final String F_WELFARE = "Welfare_Fragment";
    public static final String F_MORE = "More_Fragment";

    private FragmentManager mFragmentManager;

    /**
     * Filled once by initTabs; selectTab and findTabById look tabs up here by id.
     */
    private SparseArray<Tab> mTabs = new SparseArray<Tab>();
    /**
     * Set by the first unhandled back press and cleared by every touch; while true, the next back
     * press is passed to the default handling.
     */
    private boolean mIsExit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setBottomActions and initTabs, which attach listeners to and keep
        // references to the mapped views; until it runs those fields are null.
        ViewMappingUtil.mapView(this, this);

        MobclickAgent.updateOnlineConfig(getApplicationContext());
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setSessionContinueMillis(30L);

        // Must be assigned before selectFirstTab, because selectTab begins transactions on it.
        mFragmentManager = getSupportFragmentManager();

        FileManager.initFileDirs();

        util = SharedPreferencesUtil.getInstance(this);
        util.setFirstUse(false);

        // Tabs must exist before selectFirstTab, since selectTab reads mTabs; listeners are
        // attached first but only fire on later clicks.
        setBottomActions();

        initTabs();

        selectFirstTab(TAB_HOME);

        // A forced-close result from the upgrade check finishes this activity through
        // mOnApkUpgradChecked.
        UpgradeHelper upgradeHelper = new UpgradeHelper(this, mOnApkUpgradChecked);
        upgradeHelper.start(false);

        Intent intent = new Intent(MainTabActivity.this, GuardService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
        Intent service = new Intent(MainTabActivity.this, FloatingService.class);
        service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(service);
    }


    /**
     * Returns true if FloatingService is among the running services the system reports. It
     * compares the full class name as a string and asks for at most 60 entries, so it returns
     * false when more than 60 services are running and that one is not listed.
     */
    public boolean ServiceisWorked() {
        ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService =
                (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(60);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName()
                    .equals("com.brimemex.pockethelper.service.FloatingService")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengUtil.onResumeFragmentActivity(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        UmengUtil.onPauseFragmentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PocketHelperApplication.appRelease();
    }

    /**
     * Returns the top of the selected tab's fragment stack; it must not be called before
     * selectFirstTab has set mTabNow.
     */
    public BaseFragment getCurrentFragment() {
        return mTabNow.getFragment();
    }

    /**
     * The selected tab; it is null only until the first selectTab call, which is why selectTab
     * skips hiding when it is null.
     */
    private Tab mTabNow;
    private UpgradeHelper.OnApkUpgradeChecked mOnApkUpgradChecked = new UpgradeHelper.OnApkUpgradeChecked() {

        @Override
        public void onForceClose() {
            finish();
        }

        @Override
        public void onNewestVersion() {
        }
    };

    /**
     * Builds one listener shared by every tab button and tab layout, which dispatches on the
     * clicked view's id. For home, article, forum and more it logs an analytics event, gives the
     * chosen button the selected text color and pressed icon, resets the other three, and then
     * calls selectTab. The welfare button only switches the tab and leaves colors and icons as
     * they were. The welfare tab has no layout listener.
     */
    private void setBottomActions() {
        View.OnClickListener mTabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.home_btn:
                    case R.id.home_layout:
                        MobclickAgent.onEvent(MainTabActivity.this, "action_home");
                        mHomeBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_select_color));
                        mArticleBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_color));
                        mForumBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_color));
                        mMoreBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_color));
                        mHomeImage.setImageResource(R.drawable.main_tab_home_pressed);
                        mArticleImage.setImageResource(R.drawable.main_tab_article_normal);
                        mForumImage.setImageResource(R.drawable.main_tab_forum_normal);
                        mMoreImage.setImageResource(R.drawable.main_tab_more_normal);
                        selectTab(TAB_HOME);
                        break;
                    case R.id.article_btn:
                    case R.id.article_layout:
                        MobclickAgent.onEvent(MainTabActivity.this, "action_article");
                        mHomeBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_color));
                        mArticleBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_select_color));
                        mForumBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_color));
                        mMoreBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_color));
                        mHomeImage.setImageResource(R.drawable.main_tab_home_normal);
                        mArticleImage.setImageResource(R.drawable.main_tab_article_pressed);
                        mForumImage.setImageResource(R.drawable.main_tab_forum_normal);
                        mMoreImage.setImageResource(R.drawable.main_tab_more_normal);
                        selectTab(TAB_ARTICLE);
                        break;
                    case R.id.forum_btn:
                    case R.id.forum_layout:
                        MobclickAgent.onEvent(MainTabActivity.this, "action_forum");
                        mHomeBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_color));
                        mArticleBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_color));
                        mForumBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_select_color));
                        mMoreBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_color));
                        mHomeImage.setImageResource(R.drawable.main_tab_home_normal);
                        mArticleImage.setImageResource(R.drawable.main_tab_article_normal);
                        mForumImage.setImageResource(R.drawable.main_tab_forum_pressed);
                        mMoreImage.setImageResource(R.drawable.main_tab_more_normal);
                        selectTab(TAB_FORUM);
                        break;
                    case R.id.welfare_btn:
                        selectTab(TAB_WELFARE);
                        break;
                    case R.id.more_btn:
                    case R.id.more_layout:
                        MobclickAgent.onEvent(MainTabActivity.this, "action_person");
                        mHomeBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_color));
                        mArticleBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_color));
                        mForumBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_color));
                        mMoreBtn.setTextColor(MainTabActivity.this.getResources().getColor(R.color.main_tab_text_select_color));
                        mHomeImage.setImageResource(R.drawable.main_tab_home_normal);
                        mArticleImage.setImageResource(R.drawable.main_tab_article_normal);
                        mForumImage.setImageResource(R.drawable.main_tab_forum_normal);
                        mMoreImage.setImageResource(R.drawable.main_tab_more_pressed);
                        selectTab(TAB_MORE);
                        break;

                }
            }
        };
        mHomeBtn.setTag(TAB_HOME);
        mHomeBtn.setOnClickListener(mTabClick);

        mArticleBtn.setTag(TAB_ARTICLE);
        mArticleBtn.setOnClickListener(mTabClick);

        mForumBtn.setTag(TAB_FORUM);
        mForumBtn.setOnClickListener(mTabClick);

        mWelfareBtn.setTag(TAB_WELFARE);
        mWelfareBtn.setOnClickListener(mTabClick);

        mMoreBtn.setTag(TAB_MORE);
        mMoreBtn.setOnClickListener(mTabClick);
        mHomeLayout.setOnClickListener(mTabClick);
        mArticleLayout.setOnClickListener(mTabClick);
        mMoreLayout.setOnClickListener(mTabClick);
        mForumLayout.setOnClickListener(mTabClick);

    }

    /**
     * Creating a Tab immediately instantiates its root fragment, so all five fragments exist after
     * this. None of them is added to the FragmentManager until its tab is first shown.
     */
    private void initTabs() {
        addTab(new Tab(TAB_HOME, F_HOME, mHomeBtn));
        addTab(new Tab(TAB_ARTICLE, F_ARTICLE, mArticleBtn));
        addTab(new Tab(TAB_FORUM, F_FORUM, mForumBtn));
        addTab(new Tab(TAB_WELFARE, F_WELFARE, mWelfareBtn));
        addTab(new Tab(TAB_MORE, F_MORE, mMoreBtn));

    }

    /**
     * Runs before mTabNow is set, so selectTab only shows the tab. The home button is highlighted
     * here by hand because no click handler has run yet to do it.
     */
    private void selectFirstTab(int tabid) {
        selectTab(tabid);
        mHomeBtn.setTextColor(getResources().getColor(R.color.main_tab_text_select_color));
        mHomeImage.setImageResource(R.drawable.main_tab_home_pressed);
    }

    /**
     * One bottom tab. It holds its id, its tag, the view that marks it selected, and a stack of
     * fragment wrappers whose top entry is what the tab shows. The root wrapper is pushed at
     * construction, so the stack is never empty unless entries are popped below it.
     */
    private class Tab {
        private int id;
        private String tag;
        private View view;
        private Stack<FragmentWrapper> fragments = new Stack<FragmentWrapper>();

        private Tab(int id, String tag, View view) {
            this.id = id;
            this.tag = tag;
            this.view = view;

            init();
        }

        /**
         * Instantiates the root fragment with no arguments from the class mapped to this tab's
         * tag.
         */
        private void init() {
            FragmentWrapper mFragmentWrapper = new FragmentWrapper();
            mFragmentWrapper.tag = tag;
            mFragmentWrapper.fragment = (BaseFragment) Fragment.instantiate(
                    MainTabActivity.this, getFragmentClass(tag).getName());

            fragments.push(mFragmentWrapper);
        }

        /**
         * Marks the tab's view selected and queues the top fragment into ft. A fragment already in
         * the manager is shown, and onResume is called by hand because show and hide only change
         * visibility. A fragment not yet in the manager is added to fragment_layout under the tab
         * tag. The caller commits ft.
         */
        private void show(FragmentTransaction ft) {
            view.setSelected(true);

            FragmentWrapper mFragmentWrapper = fragments.peek();
            BaseFragment fragment = mFragmentWrapper.fragment;

            beforeShowFragment(fragment);

            if (fragment.isAdded()) {
                fragment.onResume();
                ft.show(fragment);
            } else if (!fragment.isAdded()) {
                ft.add(R.id.fragment_layout, fragment, tag);
            }
        }

        /**
         * Hides and pauses mTabNow's top fragment rather than reading this tab's stack; selectTab
         * only calls this on mTabNow, so the two are the same tab.
         */
        private void hide(FragmentTransaction ft) {
            view.setSelected(false);
            ft.hide(mTabNow.getFragment());
            mTabNow.getFragment().onPause();
        }

        private BaseFragment getFragment() {
            FragmentWrapper mFragmentWrapper = fragments.peek();

            return mFragmentWrapper.fragment;
        }

        /**
         * Pushes a new fragment for the given tag and arguments on top of this tab. The current
         * top is hidden and the new fragment is added in a single transaction.
         * executePendingTransactions runs that transaction before the push, so the stack only
         * records a fragment that is already attached.
         */
        private void addFragment(String tag, Bundle args) {
            FragmentWrapper mFragmentWrapper = new FragmentWrapper();
            mFragmentWrapper.tag = tag;
            mFragmentWrapper.fragment = (BaseFragment) Fragment.instantiate(MainTabActivity.this,
                    getFragmentClass(tag).getName(), args);

            FragmentTransaction ft = mFragmentManager.beginTransaction();
            while (fragments.search(mFragmentWrapper.fragment) != -1) {
                FragmentWrapper removedWrapper = fragments.pop();

                Fragment fragment = removedWrapper.fragment;
                ft.remove(fragment);
            }

            ft.hide(fragments.peek().fragment);
            ft.add(R.id.fragment_layout, mFragmentWrapper.fragment);

            beforeShowFragment(mFragmentWrapper.fragment);

            ft.commit();
            mFragmentManager.executePendingTransactions();

            fragments.push(mFragmentWrapper);
        }

        /**
         * Returns true if the back press was consumed. The top fragment gets the first chance
         * through its own goBack. Otherwise, if more than the root is stacked, the top is popped
         * and removed and the one below is shown. A tab holding only its root returns false, which
         * lets onKeyDown start the exit prompt.
         */
        private boolean goBack() {
            boolean isHandled = false;

            FragmentWrapper mFragmentWrapper = fragments.peek();
            if (mFragmentWrapper.fragment.goBack()) {
                isHandled = true;
            } else if (fragments.size() > 1) {

                FragmentTransaction ft = mFragmentManager.beginTransaction();

                FragmentWrapper removedWrapper = fragments.pop();
                Fragment removedFragment = removedWrapper.fragment;
                String removedTag = removedWrapper.tag;
                ft.remove(removedFragment);

                FragmentWrapper shownWrapper = fragments.peek();
                BaseFragment shownFragment = shownWrapper.fragment;

                beforeShowFragment(shownFragment);

                ft.show(shownFragment);
                ft.commit();
                mFragmentManager.executePendingTransactions();

                isHandled = true;
            }

            return isHandled;
        }

        /**
         * Maps a tab tag to a fragment class. The welfare tag maps to HomeFragment, the same class
         * as home. Any tag not listed returns null.
         */
        private Class<? extends Fragment> getFragmentClass(String tag) {
            Class<? extends Fragment> fragmentClass = null;

            if (tag.equals(F_HOME)) {
                fragmentClass = HomeFragment.class;
            } else if (tag.equals(F_ARTICLE)) {
                fragmentClass = ArticleFragment.class;
            } else if (tag.equals(F_FORUM)) {
                fragmentClass = ForumListFragment.class;
            } else if (tag.equals(F_WELFARE)) {
                fragmentClass = HomeFragment.class;
            } else if (tag.equals(F_MORE)) {
                fragmentClass = PersonCenterFragment.class;
            }


            return fragmentClass;
        }

        /**
         * Pairs a fragment with the tag its class was chosen by; equality compares tags only and
         * casts the argument without a type check.
         */
        private class FragmentWrapper {
            private BaseFragment fragment;
            private String tag;

            @Override
            public boolean equals(Object o) {
                return tag.equals(((FragmentWrapper) o).tag);
            }

        }

    }

    private void addTab(Tab tab) {
        mTabs.put(tab.id, tab);
    }

    /**
     * Returns the top fragment of the tab with that id, or null when no tab has that id.
     */
    public BaseFragment findTabById(int tabid) {
        Tab tab = mTabs.get(tabid);

        return tab == null ? null : tab.getFragment();
    }

    /**
     * Does nothing if the tab is already selected. Otherwise it hides the old tab and shows the
     * new one in one transaction and runs it at once with executePendingTransactions. mTabNow is
     * updated only afterwards, because hide reads mTabNow to find the fragment to hide.
     */
    public void selectTab(int tabid) {
        Tab tab = mTabs.get(tabid);

        if (mTabNow != tab) {
            FragmentTransaction ft = mFragmentManager.beginTransaction();

            if (mTabNow != null) {
                mTabNow.hide(ft);
            }

            tab.show(ft);
            ft.setTransition(FragmentTransaction.TRANSIT_UNSET);
            ft.commit();
            mFragmentManager.executePendingTransactions();

            mTabNow = tab;

        }

    }

    /**
     * Hook called just before a fragment is shown by show, addFragment and goBack; its body is
     * empty.
     */
    private void beforeShowFragment(BaseFragment fragment) {
    }

    public boolean goBack() {
        return mTabNow.goBack();
    }

    /**
     * The back key returns true and is consumed in two cases: when the tab handles it, and on the
     * first unhandled press, which shows the exit toast. Only a second unhandled press with no
     * touch in between reaches super, which runs the default back handling. Other keys always go
     * to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (goBack()) {

            } else {
                if (mIsExit == false) {
                    ToastManager.getInstance(this).makeToast(
                            getResources().getString(R.string.exit), false, false);
                    mIsExit = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /**
     * Clearing mIsExit on every touch means the two back presses needed to exit must come without
     * any touch between them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mIsExit = false;

        return super.dispatchTouchEvent(ev);
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MainTabActivity.class);

    }

    /**
     * The body is empty and does not call super, so nothing is written to outState here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

}
