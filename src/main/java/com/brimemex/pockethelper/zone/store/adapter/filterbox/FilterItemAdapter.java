/*
 * Shows filter options as text cells in a GridView whose width grows with the number of KVBean
 * entries, each cell showing its bean's trimmed value. The cell at currentPos gets the selected
 * color and every other cell the normal one. The list-adding methods append to the backing list,
 * resize the grid to the new count and then notify, so getView redraws. setCurrentPos only moves
 * the highlight and redraws.
 */
package com.brimemex.pockethelper.zone.store.adapter.filterbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.androidplus.util.LayoutUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.store.bean.KVBean;

import java.util.ArrayList;
import java.util.List;

public class FilterItemAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<KVBean> kvBeanArrayList;
    /**
     * Index of the highlighted cell; it starts at 0, so the first option shows as selected until
     * setCurrentPos is called.
     */
    private int currentPos = 0;
    private GridView mGridView = null;

    public FilterItemAdapter(Context mContext, GridView gridview) {
        // Inflation and color lookups use the application context rather than the caller's
        // context.
        this.mContext = mContext.getApplicationContext();
        mInflater = LayoutInflater.from(this.mContext);
        kvBeanArrayList = new ArrayList<>();
        mGridView = gridview;
    }

    public void add(KVBean kvBean) {
        kvBeanArrayList.add(kvBean);
        notifyDataSetChanged();
    }

    public void add(List<KVBean> kvBeanList) {
        kvBeanArrayList.addAll(kvBeanList);
        updateGridViewWidth();
        notifyDataSetChanged();
    }

    public void addAll(List<KVBean> kvBeanList) {
        kvBeanArrayList.addAll(kvBeanList);
        updateGridViewWidth();
        notifyDataSetChanged();
    }

    /**
     * Only the highlight changes here; notifyDataSetChanged makes the grid call getView again, and
     * getView recolors each cell against the new index.
     */
    public void setCurrentPos(int position) {
        currentPos = position;
        notifyDataSetChanged();
    }

    public ArrayList<KVBean> getKvBeanArrayList() {
        return kvBeanArrayList;
    }

    @Override
    public int getCount() {
        return kvBeanArrayList == null ? 0 : kvBeanArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return kvBeanArrayList == null ? null : kvBeanArrayList.get(position > kvBeanArrayList
                .size() ? kvBeanArrayList.size() - 1 : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view is reused only when its tag holds a ViewHolder from an earlier inflate;
        // otherwise a new cell is inflated and its TextView is bound through the ViewMapping
        // annotation.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hero_filter_grid_item, null);
            ViewMappingUtil.mapView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final KVBean thisItem = (KVBean) getItem(position);
        if (thisItem != null) {
            holder.filterNameText.setText(thisItem.getValue().trim());
        }
        // The color is set on both branches because a recycled cell may still carry the selected
        // color from another position.
        if (position == currentPos){
            holder.filterNameText.setTextColor(mContext.getResources().getColor(R.color.hero_filter_item_select_color));
        }else {
            holder.filterNameText.setTextColor(mContext.getResources().getColor(R.color.hero_filter_item_color));
        }
        return convertView;
    }

    public void clear() {
        kvBeanArrayList.clear();
        notifyDataSetChanged();
    }

    /**
     * Sets the grid width to the item count times the sum of the pixel values LayoutUtil returns
     * for 60 and 5 dip, so four items get four times that sum; the grid must already have layout
     * params.
     */
    private void updateGridViewWidth(){
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        params.width = kvBeanArrayList.size() * LayoutUtil.GetPixelByDIP(mContext, 60) + kvBeanArrayList.size() * LayoutUtil.GetPixelByDIP(mContext, 5);
        mGridView.setLayoutParams(params);
    }
    private class ViewHolder {
        @ViewMapping(id = R.id.hero_list_filter_grid_item_name)
        TextView filterNameText;
    }
}
