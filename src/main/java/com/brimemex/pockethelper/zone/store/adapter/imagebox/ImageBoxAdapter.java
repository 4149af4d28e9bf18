/*
 * Backs a list of image boxes, each with a title, an optional summary and a nested GridView of
 * items. For every row, getView builds a fresh ImageBeanAdapter over that box's items, which sizes
 * the nested grid, and attaches a click listener to the grid. Tapping an item either opens an
 * ItemDetailPopupWindow using the url, service name and good flag from the constructor or, when
 * popups are disabled, starts HeroContentActivity with the item's id and name. One popup field is
 * shared by all rows and is replaced on every tap.
 */
package com.brimemex.pockethelper.zone.store.adapter.imagebox;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.androidplus.util.StringUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.HeroContentActivity;
import com.brimemex.pockethelper.zone.store.bean.imagebox.ImageBoxBean;
import com.brimemex.pockethelper.zone.store.bean.imagebox.ImageItemBean;
import com.brimemex.pockethelper.zone.widget.ItemDetailPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个图片盒Adapter
 */
public class ImageBoxAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds only the most recently opened popup; each tap overwrites it with a new window.
     */
    private ItemDetailPopupWindow mItemDetailPopupWindow;

    /**
     * Fixed at construction; it decides whether a tap opens a popup or starts an activity.
     */
    private boolean canShowPop = false;
    /**
     * Chooses the default popup title between the good and lection strings, and is also passed on
     * to the popup.
     */
    private boolean isGood = true;
    private String apiUrl;
    private String serviceName;

    private ArrayList<ImageBoxBean> imageBoxBeanArrayList;

    public ImageBoxAdapter(Context context, boolean showPop, String url, String service, boolean good){
        mContext = context;
        canShowPop = showPop;
        apiUrl = url;
        serviceName = service;
        isGood = good;
        mInflater = LayoutInflater.from(mContext);
        imageBoxBeanArrayList = new ArrayList<ImageBoxBean>();
    }

    public ArrayList<ImageBoxBean> getImageBoxBeanArrayList(){
        return imageBoxBeanArrayList;
    }

    public void add(ImageBoxBean bean) {
        imageBoxBeanArrayList.add(bean);
        this.notifyDataSetChanged();
    }

    /**
     * The list must not be null: ArrayList.addAll throws NullPointerException on null, unlike
     * ImageBeanAdapter.addAll, which ignores it.
     */
    public void addAll(List<ImageBoxBean> beanList) {
        imageBoxBeanArrayList.addAll(beanList);
        this.notifyDataSetChanged();
    }

    public int getCount() {
        return imageBoxBeanArrayList == null ? 0 : imageBoxBeanArrayList.size();
    }

    public Object getItem(int position) {
        if (imageBoxBeanArrayList == null){
            return null;
        } else {
            position = (position > imageBoxBeanArrayList.size()) ? (imageBoxBeanArrayList.size() - 1) : position;
            return imageBoxBeanArrayList.get(position);
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.box_image, null);
            ViewMappingUtil.mapView(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageBoxBean thisItem = (ImageBoxBean) getItem(position);
        holder.titleText.setText(thisItem.getTitle());

        // Visibility is set in both branches so that a recycled row never shows an earlier box's
        // summary.
        if(StringUtil.isNullOrEmpty(thisItem.getSummary()))
            holder.summaryText.setVisibility(View.GONE);
        else {
            holder.summaryText.setText(thisItem.getSummary());
            holder.summaryText.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on every call, recycled rows included, so the nested grid never
        // shows items from a previous box. Its addAll also resizes this row's grid to fit the new
        // items.
        final ImageBeanAdapter imageBeanAdapter = new ImageBeanAdapter(mContext,holder.imageGrid);
        imageBeanAdapter.addAll(thisItem.getImageItemBeanArrayList());
        holder.imageGrid.setAdapter(imageBeanAdapter);
        // 单项的点击事件
        holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the nested grid, so it is looked up in this row's own
                // adapter, which the listener captures.
                final ImageItemBean imageItemBean = imageBeanAdapter.getImageItemBeanArrayList().get(position);
                Log.d("ZipengS", "Show window " + imageItemBean.getName() + " " + imageItemBean.getId());

                if (canShowPop) {
                    // A non-empty item title takes precedence over this resource default.
                    String sourceTitle = isGood ? mContext.getString(R.string.float_good_title) : mContext.getString(R.string.float_lection_title);

                    if (!StringUtil.isNullOrEmpty(imageItemBean.getTitle()))
                        sourceTitle = imageItemBean.getTitle();

                    mItemDetailPopupWindow = new ItemDetailPopupWindow(mContext, imageItemBean.getId(), apiUrl,
                            serviceName, imageItemBean.getName(), imageItemBean.getImg(), imageItemBean.getDetail(), isGood, sourceTitle);
                    // The row's nested grid is passed as the anchor view for the popup.
                    mItemDetailPopupWindow.showAtLocation(holder.imageGrid, 0, 0);
                } else
                    mContext.startActivity(HeroContentActivity.getStartIntent(mContext, imageItemBean.getId(), imageItemBean.getName()));
            }
        });

        return convertView;
    }

    private class ViewHolder {
        @ViewMapping(id = R.id.image_box_title)
        TextView titleText;
        @ViewMapping(id = R.id.image_box_summary)
        TextView summaryText;
        @ViewMapping(id = R.id.image_box_grid)
        GridView imageGrid;
    }

    /**
     * Empties the boxes; nested adapters are rebuilt the next time rows are drawn.
     */
    public void clear() {
        imageBoxBeanArrayList.clear();
        this.notifyDataSetChanged();
    }

}
