/*
 * Shows attribute key and value pairs in a GridView and sets the grid's layout height from the
 * item count, so every row fits without scrolling. Both loaders, addAll and setAttributeList,
 * recompute the height before calling notifyDataSetChanged. clear empties the list without
 * resizing the grid.
 */
package com.brimemex.pockethelper.zone.store.adapter.attributebox;

import android.content.Context;
import android.util.Log;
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
import com.brimemex.pockethelper.zone.store.bean.attributebox.AttributeItemBean;

import java.util.ArrayList;
import java.util.List;

public class AttributeBoxAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<AttributeItemBean> attributeList;
    /**
     * This is the grid whose height the adapter sets. It must already have layout params when data
     * is loaded.
     */
    private GridView mGridView;

    public AttributeBoxAdapter(Context context, GridView gridView) {
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
        attributeList = new ArrayList<>();
        mGridView = gridView;
    }

    public void addAll(List<AttributeItemBean> lists) {
        attributeList.addAll(lists);
        updateListViewHeight();
        notifyDataSetChanged();
    }

    public ArrayList<AttributeItemBean> getAttributeList() {
        return attributeList;
    }

    public void setAttributeList(ArrayList<AttributeItemBean> attributeList) {
        // Stores the caller's list rather than a copy, so later edits to that list change what the
        // grid shows. The height is recomputed only here and in addAll.
        this.attributeList = attributeList;
        updateListViewHeight();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (attributeList == null) ? 0 : attributeList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position greater than the size is clamped to the last index: with five items, position
        // 7 reads index 4.
        return (attributeList == null) ? null
                : attributeList
                .get(position > attributeList.size() ? attributeList
                        .size() - 1 : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A reused view brings its ViewHolder in its tag; otherwise a new view is inflated, mapped
        // and tagged.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.box_attribute_item, null);
            ViewMappingUtil.mapView(holder, convertView);
            convertView.setTag(holder);
        }
        AttributeItemBean thisItem = (AttributeItemBean) getItem(position);
        if (thisItem != null) {
            holder.keyText.setText(thisItem.getKey());
            holder.valueText.setText(thisItem.getValues());
        }
        return convertView;
    }

    public void clear() {
        // The grid keeps its last computed height, because updateListViewHeight is not called
        // here.
        attributeList.clear();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        @ViewMapping(id = R.id.attribute_item_key)
        TextView keyText;
        @ViewMapping(id = R.id.attribute_item_value)
        TextView valueText;
    }

    // Two items per row: size the grid so that every row is shown.
    private void updateListViewHeight() {
        // getLayoutParams must return non-null, so the grid needs layout params before any data is
        // loaded.
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        // The row count is the item count halved and rounded up, and each row takes 33dp plus 6dp,
        // each converted to pixels. For 5 items that is 5/2 + 1 = 3 rows, giving 3×33dp + 3×6dp.
        // For 4 items it is 2 rows, and zero items gives a height of 0.
        if (attributeList.size() % 2 == 0) {
            params.height = (attributeList.size() / 2)
                    * LayoutUtil.GetPixelByDIP(mContext, 33)
                    + (attributeList.size() / 2)
                    * LayoutUtil.GetPixelByDIP(mContext, 6);
        } else {
            params.height = (attributeList.size() / 2 + 1)
                    * LayoutUtil.GetPixelByDIP(mContext, 33)
                    + (attributeList.size() / 2 + 1)
                    * LayoutUtil.GetPixelByDIP(mContext, 6);
        }
        Log.d("KaiM", attributeList.size() / 2 + " size=" + (attributeList.size() / 2 + 1) + " height=" + params.height);
        // Setting the params back is what makes the grid apply the new height.
        mGridView.setLayoutParams(params);
    }
}
