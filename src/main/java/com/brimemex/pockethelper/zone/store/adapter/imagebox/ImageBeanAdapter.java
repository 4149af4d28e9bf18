/*
 * Backs a GridView of image tiles, one per ImageItemBean, and resizes that GridView so every row
 * fits without scrolling. Items arrive only through add or addAll, and each of these recomputes
 * the grid height before notifying the view. getView then inflates or reuses a cell, loads the
 * image through ImageLoaderUtil and shows the name cut at its first "(". The grid given to the
 * constructor must already have layout params, because the height update writes into them.
 */
package com.brimemex.pockethelper.zone.store.adapter.imagebox;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidplus.util.LayoutUtil;
import com.androidplus.util.StringUtil;
import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.store.bean.imagebox.ImageItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个图片盒的适配器
 */
public class ImageBeanAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Only the constructor assigns this list, so it is non-null for the adapter's whole life.
     */
    private ArrayList<ImageItemBean> imageItemBeanArrayList;
    private GridView mGridView;

    public ImageBeanAdapter(Context context, GridView gridView){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mGridView = gridView;
        imageItemBeanArrayList = new ArrayList<ImageItemBean>();
    }

    /**
     * Returns the live list, not a copy; changes made through it skip both the height update and
     * notifyDataSetChanged.
     */
    public ArrayList<ImageItemBean> getImageItemBeanArrayList(){
        return imageItemBeanArrayList;
    }

    public void add(ImageItemBean bean) {
        imageItemBeanArrayList.add(bean);
        updateListViewHeight();
        this.notifyDataSetChanged();
    }

    public void addAll(List<ImageItemBean> beanList) {
        // A null list is ignored and leaves the height and the view unchanged.
        if(beanList != null){
            imageItemBeanArrayList.addAll(beanList);
            updateListViewHeight();
            this.notifyDataSetChanged();
        }
    }

    public int getCount() {
        return imageItemBeanArrayList == null ? 0 : imageItemBeanArrayList.size();
    }

    public Object getItem(int position) {
        if (imageItemBeanArrayList == null){
            return null;
        } else {
            position = (position > imageItemBeanArrayList.size()) ? (imageItemBeanArrayList.size() - 1) : position;
            return imageItemBeanArrayList.get(position);
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view is reused only if it still carries a ViewHolder tag; otherwise a new
        // cell is inflated.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.box_image_item, null);
            ViewMappingUtil.mapView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageItemBean thisItem = (ImageItemBean) getItem(position);
        ImageLoaderUtil.displayImage(thisItem.getImg(), holder.avatarImage, mContext);

        // Both branches set the visibility so that a recycled cell never keeps a hidden or stale
        // name from an earlier item.
        if(StringUtil.isNullOrEmpty(thisItem.getName())){
            holder.nameText.setVisibility(View.GONE);
        } else{
            Log.d("ZipengS", "thisItem.getName()="+thisItem.getName());
            // Text from the first "(" onward is dropped, so "Ahri(Fox)" shows "Ahri", while a name
            // that starts with "(" shows as empty.
            if(!StringUtil.isNullOrEmpty(thisItem.getName()) && thisItem.getName().contains("("))
                holder.nameText.setText(thisItem.getName().substring(0, thisItem.getName().indexOf("(")));
            else holder.nameText.setText(thisItem.getName());
            holder.nameText.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        @ViewMapping(id = R.id.image_box_item_avatar)
        ImageView avatarImage;
        @ViewMapping(id = R.id.image_box_item_name)
        TextView nameText;
    }

    /**
     * Computes the row count as size/3 rounded up, and gives each row a 105dp tile plus a 6dp gap
     * converted to pixels. For example, 7 items gives 7/3 = 2 with a remainder, so 3 rows and 3 ×
     * (105 + 6) dp = 333dp; 0 items gives height 0.
     */
    private void updateListViewHeight(){
        // 修改GridView的高度
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        if(imageItemBeanArrayList.size() % 3 == 0) {
            params.height = imageItemBeanArrayList.size() / 3 * LayoutUtil.GetPixelByDIP(mContext,105) + imageItemBeanArrayList.size() / 3 * LayoutUtil.GetPixelByDIP(mContext,6);
        } else {
            params.height = ((imageItemBeanArrayList.size() / 3) + 1) * LayoutUtil.GetPixelByDIP(mContext,105) + ((imageItemBeanArrayList.size() / 3) + 1) * LayoutUtil.GetPixelByDIP(mContext,6);
        }
        Log.d("ZipengS", imageItemBeanArrayList.size()/3 + " size=" + (imageItemBeanArrayList.size()/3+1) + " height="+params.height);
        mGridView.setLayoutParams(params);
    }

}
