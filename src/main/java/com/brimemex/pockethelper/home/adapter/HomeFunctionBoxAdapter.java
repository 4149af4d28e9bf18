/*
 * Binds a list of HomeBaseBean to grid cells, each showing an image loaded from the bean's picture
 * URL and the bean's title. setData swaps the list and notifies observers so the attached view
 * rebuilds.
 */
package com.brimemex.pockethelper.home.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.home.bean.HomeBaseBean;

import java.util.List;

/**
 * 功能区格子：图标加标题
 */
public class HomeFunctionBoxAdapter extends BaseAdapter {
    private Activity mContext;
    private List<HomeBaseBean> dataList;

    public HomeFunctionBoxAdapter(Activity context) {
        this.mContext = context;
    }

    public void setData(List<HomeBaseBean> dataList) {
        // The list is kept by reference. It may be null, which counts as zero items.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public HomeBaseBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused and only its icon and title are rebound. New cells are
        // inflated without a parent.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.home_function_item_layout, null);
        }
        HomeBaseBean bean = getItem(position);
        ImageLoaderUtil.displayImage(bean.getPic_url(),
                (ImageView) convertView.findViewById(R.id.home_function_icon), mContext);
        ((TextView) convertView.findViewById(R.id.home_function_title)).setText(bean.getTitle());
        return convertView;
    }
}
