/*
 * Pages a fixed list of drawable resource ids through a ViewPager, one ImageView per id, stretched
 * to fill the page. All views are built in the constructor and reused. instantiateItem adds the
 * view for a position to the container and returns that same view as the page key, destroyItem
 * removes it again, and isViewFromObject matches the two by identity.
 */
package com.brimemex.pockethelper.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {

	private Context mContext;
	private ImageView[] mImageViews;
	private List<Integer> list;

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public GuidePagerAdapter(Context context, List<Integer> imgIdArray) {
		this.mContext = context;

		// The array is sized once here, so getCount is fixed and later changes to the caller's
		// list do not add or remove pages.
		mImageViews = new ImageView[imgIdArray.size()];
		list = imgIdArray;
		for (int i = 0; i < mImageViews.length; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageViews[i] = imageView;

			imageView.setImageResource(imgIdArray.get(i));
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mImageViews[position]);

	}

	@Override
	public int getCount() {
		return mImageViews == null ? 0 : mImageViews.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ImageView imageView = mImageViews[position];
		try {
			((ViewPager) container).addView(imageView);
		} catch (Exception e) {
			// 不用理
		}
		return imageView;
	}
}
