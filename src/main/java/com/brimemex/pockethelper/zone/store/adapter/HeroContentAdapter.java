/*
 * Pages one hero's content in a ViewPager, giving each page a detail, material or match fragment
 * built for the same hero id. The page count starts at the length of AppConfig.HERO_CONTENT_TITLE
 * and can be replaced through setTabCount, which notifies the pager. Titles wrap by that count,
 * and the icon, title-color and selector hooks return fixed neutral values.
 */
package com.brimemex.pockethelper.zone.store.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brimemex.base.ui.BaseFragment;
import com.brimemex.pockethelper.AppConfig;
import com.brimemex.pockethelper.article.viewpagerindicator.IconPagerAdapter;
import com.brimemex.pockethelper.zone.FlyMaterialFragment;
import com.brimemex.pockethelper.zone.HeroDetailFragment;
import com.brimemex.pockethelper.zone.HeroMatchFragment;

public class HeroContentAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {

	private String heroId;

	public HeroContentAdapter(FragmentManager fm, String heroId) {
		super(fm);
		this.heroId = heroId;
	}

	/**
	 * Serves as both the page count and the divisor for titles; with 3 titles, position 4 shows
	 * title index 1.
	 */
	private int tabCount = AppConfig.HERO_CONTENT_TITLE.length;

	@Override
	public CharSequence getPageTitle(int position) {
		return AppConfig.HERO_CONTENT_TITLE[position % tabCount];
	}

	@Override
	public Fragment getItem(int position) {
		// All three fragments are built on each call, and only the one at the clamped position is
		// returned.
		BaseFragment[] fragments = null;
		if (fragments == null) {
			fragments = new BaseFragment[3];
			HeroDetailFragment heroDetailFragment = HeroDetailFragment
					.newInstance(heroId);
			FlyMaterialFragment flyMaterialFragment = FlyMaterialFragment
					.newInstance(heroId);
			HeroMatchFragment heroMatchFragment = HeroMatchFragment
					.newInstance(heroId);
			fragments[0] = heroDetailFragment;
			fragments[1] = flyMaterialFragment;
			fragments[2] = heroMatchFragment;
		}
		// Clamped to the range 0 to 2, so any position past 2 gets the match fragment again.
		if (position < 0) {
			position = 0;
		}
		if (position > 2) {
			position = 2;
		}
		return fragments[position];
	}

	@Override
	public int ItemSelector(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return tabCount;
	}

	public void setTabCount(int mTabCount) {
		this.tabCount = mTabCount;
		notifyDataSetChanged();
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}

	@Override
	public String[] getTitleTextColor() {
		return null;
	}
}
