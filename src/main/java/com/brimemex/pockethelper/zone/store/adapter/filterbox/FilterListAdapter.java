/*
 * Lists filter groups, one row per FilterItemBean, and each row holds a GridView of that group's
 * KVBean options driven by its own FilterItemAdapter. Adding groups sets the ListView's height
 * from the group count before notifying. Tapping an option moves that grid's highlight and stores
 * the tapped index in the bean with setLastPos. It then reports the group type, the index and the
 * option key to the OnFilterClickListener passed to the constructor.
 */
package com.brimemex.pockethelper.zone.store.adapter.filterbox;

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
import com.brimemex.pockethelper.zone.listener.OnFilterClickListener;
import com.brimemex.pockethelper.zone.store.bean.filterbox.FilterItemBean;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<FilterItemBean> filterItemBeans;
    private OnFilterClickListener mOnFilterClickListener = null;
    /**
     * The list whose height updateListViewHeight sets from the group count.
     */
    private ListView mListView = null;

    public FilterListAdapter(Context mContext, ListView listview, OnFilterClickListener onFilterClickListener) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(this.mContext);
        filterItemBeans = new ArrayList<>();
        mListView = listview;
        mOnFilterClickListener = onFilterClickListener;
    }

    public void add(FilterItemBean filterItemBean) {
        filterItemBeans.add(filterItemBean);
        updateListViewHeight();
        notifyDataSetChanged();
    }

    public void addAll(List<FilterItemBean> filterItemBeanList) {
        filterItemBeans.addAll(filterItemBeanList);
        updateListViewHeight();
        notifyDataSetChanged();
    }

    public List<FilterItemBean> getFilterItemBeans() {
        return filterItemBeans;
    }

    @Override
    public int getCount() {
        return filterItemBeans == null ? 0 : filterItemBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return filterItemBeans == null ? null : filterItemBeans.get(position > filterItemBeans
                .size() ? filterItemBeans.size() - 1 : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hero_filter_list_item, null);
            ViewMappingUtil.mapView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FilterItemBean thisItem = (FilterItemBean) getItem(position);
        // A new inner adapter is built on every bind, so the grid's highlight starts again at
        // position 0 each time the row is drawn. Passing it the options also sets the grid's width
        // through FilterItemAdapter.
        final FilterItemAdapter filterItemAdapter = new FilterItemAdapter(mContext, holder.filterGrid);
        filterItemAdapter.add(thisItem.getKvBeanArrayList());
        holder.filterGrid.setAdapter(filterItemAdapter);
        holder.filterGrid.setSelection(0);
        // The listener captures thisItem and filterItemAdapter from this call, so a click refers
        // to the group bound in this call, even when the row view is later recycled.
        holder.filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int innerPos, long id) {
                Log.d("FilterTag", "filterGrid pos=" + innerPos + " type=" + thisItem.getType());
                filterItemAdapter.setCurrentPos(innerPos);
                thisItem.setLastPos(innerPos);
                // The highlight and the bean's last position are updated before this check, so
                // they change even when no listener was given.
                if (mOnFilterClickListener != null){
                    mOnFilterClickListener.onFilterClick(thisItem.getType(), innerPos,
                            thisItem.getKvBeanArrayList().get(innerPos).getKey());
                    Log.d("FilterTag", "onFilterClick key=" + thisItem.getKvBeanArrayList().get(innerPos).getKey());
                }
            }
        });
        return convertView;
    }

    /**
     * Clearing empties the groups but does not call updateListViewHeight, so the list keeps the
     * height set by the last add.
     */
    public void clear() {
        filterItemBeans.clear();
        notifyDataSetChanged();
    }

    /**
     * The height is the group count times the pixel value LayoutUtil returns for 41 dip, so three
     * groups make the list three such rows tall; the ListView must already have layout params.
     */
    private void updateListViewHeight(){
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = filterItemBeans.size() * LayoutUtil.GetPixelByDIP(mContext, 41);
        mListView.setLayoutParams(params);
    }

    private class ViewHolder {
        @ViewMapping(id = R.id.list_filter_grid)
        GridView filterGrid;
    }
}
