/*
 * Lists match filter groups, one row per MatchFilterItemBean, each with a GridView of KVBean
 * options driven by a FilterItemAdapter. The ListView's height grows with each add. Tapping an
 * option highlights it and records its index in the bean with setLastPos. It then passes only the
 * option's key to the OnMatchFilterClickListener given to the constructor.
 */
package com.brimemex.pockethelper.zone.store.adapter.heromatch;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.androidplus.util.LayoutUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.listener.OnMatchFilterClickListener;
import com.brimemex.pockethelper.zone.store.adapter.filterbox.FilterItemAdapter;
import com.brimemex.pockethelper.zone.store.bean.heromatch.MatchFilterItemBean;

import java.util.ArrayList;
import java.util.List;

public class MatchFilterListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<MatchFilterItemBean> filterItemBeans;
    private OnMatchFilterClickListener mOnFilterClickListener = null;
    /**
     * The list whose height updateListViewHeight sets from the group count.
     */
    private ListView mListView = null;

    public MatchFilterListAdapter(Context mContext, ListView listview, OnMatchFilterClickListener onFilterClickListener) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        filterItemBeans = new ArrayList<>();
        mListView = listview;
        mOnFilterClickListener = onFilterClickListener;
    }

    public void add(MatchFilterItemBean filterItemBean) {
        filterItemBeans.add(filterItemBean);
        updateListViewHeight();
        notifyDataSetChanged();
    }

    public void addAll(List<MatchFilterItemBean> filterItemBeanList) {
        filterItemBeans.addAll(filterItemBeanList);
        updateListViewHeight();
        notifyDataSetChanged();
    }

    public List<MatchFilterItemBean> getFilterItemBeans() {
        return filterItemBeans;
    }

    @Override
    public int getCount() {
        return filterItemBeans == null ? 0 : filterItemBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return filterItemBeans == null ? null : filterItemBeans.get(position > filterItemBeans.size() ? filterItemBeans.size() - 1 : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row is reused only when its tag holds a ViewHolder; otherwise the row layout
        // is inflated and its GridView is bound through the ViewMapping annotation.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hero_filter_list_item, null);
            ViewMappingUtil.mapView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MatchFilterItemBean thisItem = (MatchFilterItemBean) getItem(position);
        // The inner adapter is rebuilt on each bind, so its highlight restarts at 0. Its add call
        // also sizes the grid's width to the option count.
        final FilterItemAdapter filterItemAdapter = new FilterItemAdapter(mContext, holder.filterGrid);
        filterItemAdapter.add(thisItem.getKvBeanArrayList());
        holder.filterGrid.setAdapter(filterItemAdapter);
        holder.filterGrid.requestFocus();
        holder.filterGrid.setSelection(0);
        // The listener captures this bind's bean and inner adapter, so a tap updates the group
        // this row was bound to in this call.
        holder.filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int innerPos, long id) {
                filterItemAdapter.setCurrentPos(innerPos);
                Log.d("FilterTag", "setOnItemClickListener");
                thisItem.setLastPos(innerPos);
                if (mOnFilterClickListener != null){
                    // The key is read from the inner adapter's list, which holds the entries added
                    // from this bean's list at bind time, so innerPos indexes the same options the
                    // grid displays.
                    mOnFilterClickListener.onMatchFilterClick(filterItemAdapter.getKvBeanArrayList().get(innerPos).getKey());
                }
            }
        });
        return convertView;
    }

    /**
     * Clearing empties the groups but leaves the list height as set by the last add.
     */
    public void clear() {
        filterItemBeans.clear();
        notifyDataSetChanged();
    }

    /**
     * Each group is given the pixel values LayoutUtil returns for 28 dip plus 5 dip, so two groups
     * set the height to twice that sum; the ListView must already have layout params.
     */
    private void updateListViewHeight(){
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = filterItemBeans.size() * LayoutUtil.GetPixelByDIP(mContext, 28) + filterItemBeans.size() * LayoutUtil.GetPixelByDIP(mContext, 5);
        mListView.setLayoutParams(params);
    }

    private class ViewHolder {
        @ViewMapping(id = R.id.list_filter_grid)
        GridView filterGrid;
    }
}
