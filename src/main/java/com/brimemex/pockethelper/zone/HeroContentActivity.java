/*
 * Hosts a tabbed pager of pages about one hero and logs an analytics event whenever a tab is
 * selected. getStartIntent packs the hero id and name into the intent, and onCreate reads them
 * back before mapping views. The name becomes the title, and the id goes to HeroContentAdapter,
 * which supplies the pages that TabPageIndicator shows as tabs.
 */
package com.brimemex.pockethelper.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.base.widget.BaseTopView;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.viewpagerindicator.TabPageIndicator;
import com.brimemex.pockethelper.zone.store.adapter.HeroContentAdapter;
import com.umeng.analytics.MobclickAgent;

@ViewMapping(id = R.layout.hero_content_activity)
public class HeroContentActivity extends BaseActivity
{
    @ViewMapping(id = R.id.hero_content_top_view)
    private BaseTopView             mBaseTopView;
    @ViewMapping(id = R.id.hero_content_pager)
    private ViewPager               mHeroViewPager;
    @ViewMapping(id = R.id.hero_content_indicator)
    private TabPageIndicator        mHeroTabPageIndicator;
    private HeroContentAdapter      mHeroContentAdapter;
    private Context                 mContext;
    private int                     selectPageIndex = 0;
    private String                  heroId,heroName;

    /**
     * The extra keys written here are the same ones onCreate reads back.
     */
    public static Intent getStartIntent(Context mContext, String heroId, String heroName)
    {
        Intent intent = new Intent(mContext, HeroContentActivity.class);
        intent.putExtra("hero_detail_hero_id", heroId);
        intent.putExtra("hero_detail_hero_name", heroName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        if(getIntent() != null)
        {
            heroId = getIntent().getStringExtra("hero_detail_hero_id");
            heroName = getIntent().getStringExtra("hero_detail_hero_name");
        }
        // Must run before initTopBar and initViewContent, which both use mapped views.
        ViewMappingUtil.mapView(this, this);
        initTopBar();
        initViewContent();
        setViewAction();
    }

    private void initTopBar()
    {
        // Only null falls back to the default title; an empty name is shown as it is.
        mBaseTopView.setTitleText(heroName == null ? getString(R.string.hero_content_title) : heroName);
        mBaseTopView.setNextImageVisibility(View.GONE);
        mBaseTopView.setBackImage(R.drawable.btn_back_selector);
        mBaseTopView.setBackImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    private void initViewContent()
    {
        mHeroContentAdapter = new HeroContentAdapter(getSupportFragmentManager(), heroId);
        mHeroViewPager.setAdapter(mHeroContentAdapter);
        int limit = mHeroContentAdapter.getCount();
        // The limit equals the page count, so every page stays alive offscreen and none is rebuilt
        // when switching tabs.
        mHeroViewPager.setOffscreenPageLimit(limit);
        // The indicator is bound only after the pager has its adapter, because the tabs are built
        // from that adapter.
        mHeroTabPageIndicator.setViewPager(mHeroViewPager);
    }

    private void setViewAction()
    {
        // The listener is registered on the indicator, which was bound to the pager in
        // initViewContent.
        mHeroTabPageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                selectPageIndex = position;
                String event;
                switch(selectPageIndex)
                {
                    case 0:
                        event = "hero_detail_introduce";
                        break;
                    case 1:
                        event = "hero_detail_fly_material";
                        break;
                    case 2:
                        event = "hero_detail_hero_match";
                        break;
                    // Any index beyond 2 is logged as the introduce page.
                    default:
                        event = "hero_detail_introduce";
                }
                MobclickAgent.onEvent(mContext, event);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }
}
