/*
 * Feeds the article pager. There is one ArticleInnerListFragment per category model, and the page
 * count is the list size, or 0 for a null list. Tab titles come from the model names, except that
 * the important category is relabelled. For the indicator it also supplies a fixed colour array,
 * one selector drawable for every tab and no icons.
 */
package com.brimemex.pockethelper.article;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.bean.ActicleCategoryModel;
import com.brimemex.pockethelper.article.viewpagerindicator.IconPagerAdapter;

import java.util.List;

class ArticleFragmentAdapter extends FragmentPagerAdapter implements
		IconPagerAdapter {

	/**
	 * Five colours shared by all instances and returned as-is to the indicator.
	 */
	private static String[] textcolors = new String[] { "#D69B49", "#5C86B3",
			"#C15E5E", "#239172", "#7E75A9" };

	protected List<ActicleCategoryModel> acticleCategoryModels;

	private Context context;

	public ArticleFragmentAdapter(FragmentManager fm,
			List<ActicleCategoryModel> acticleCategoryModels, Context context) {
		super(fm);
		this.acticleCategoryModels = acticleCategoryModels;
		this.context = context;
	}

	@Override
	public int getIconResId(int index) {
		// Returns 0 for every tab, so no icon resource is supplied.
		return 0;
	}

	@Override
	public int getCount() {
		return acticleCategoryModels == null ? 0 : acticleCategoryModels.size();
	}

	@Override
	public String[] getTitleTextColor() {
		return textcolors;
	}

	@Override
	public int ItemSelector(int position) {
		return R.drawable.article_tab_selector;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The position must be within the list; getCount bounds what the pager asks for.
		String title = acticleCategoryModels.get(position).getName();
		// the important category is shown under the raiders title
		if (title.equals(ArticleTags.IMPORTANT_TAG.getName())) {
			title = ArticleTags.RAIDERS_TAG.getName();
		}
		return title;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for the position already exists in
		// the manager, so each category fragment is created once and then reused.
		return ArticleInnerListFragment
				.create(acticleCategoryModels.get(position));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}
}
