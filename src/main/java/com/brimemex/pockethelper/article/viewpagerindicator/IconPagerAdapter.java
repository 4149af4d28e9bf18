/*
 * Contract an adapter fulfils for icon indicators: per-page icons, page count, title colors,
 * selection.
 */
package com.brimemex.pockethelper.article.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
    
    String[] getTitleTextColor();

	int ItemSelector(int currentitem);
}
