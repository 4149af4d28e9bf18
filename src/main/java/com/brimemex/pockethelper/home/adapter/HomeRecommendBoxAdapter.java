/*
 * Feeds a list of HomeBaseBean items into an AdapterView, one row per item showing the picture
 * from pic_url and the title text. setData swaps in the whole list and calls notifyDataSetChanged,
 * so the view asks again for the count and the rows. getView reuses convertView when one is passed
 * in, and looks up the image and text views on every call.
 */
package com.brimemex.pockethelper.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.base.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.home.bean.HomeBaseBean;

import java.util.List;

public class HomeRecommendBoxAdapter extends BaseAdapter {
	/**
	 * Null until setData is called, and getCount reports zero rows while it is null.
	 */
	private List<HomeBaseBean> dataList;
	private Context mContext;

	public HomeRecommendBoxAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<HomeBaseBean> dataList) {
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public HomeBaseBean getItem(int position) {
		// Returns null for a null or empty list; a position outside a non-empty list goes straight
		// to List.get, which throws.
		return dataList == null || dataList.size() < 1 ? null : dataList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row only when no recycled row is passed in, so a reused row keeps its
		// layout and its child views.
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.home_common_item_laout, null);
		}

		ImageView title_img = (ImageView) convertView
				.findViewById(R.id.home_common_title);
		TextView content = (TextView) convertView
				.findViewById(R.id.home_common_content);

		HomeBaseBean bean = getItem(position);
		if (bean == null) {
			convertView = null;
		} else {
			// A null or empty pic_url cancels any load still running for the view and clears it, so
			// a recycled row does not keep (or later get) its earlier picture.
			if (!TextUtils.isEmpty(bean.getPic_url())) {
				ImageLoaderUtil.displayImage(bean.getPic_url(), title_img,
						mContext);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(title_img);
				title_img.setImageDrawable(null);
			}
			content.setText(bean.getTitle());
		}
		return convertView;
	}
}
