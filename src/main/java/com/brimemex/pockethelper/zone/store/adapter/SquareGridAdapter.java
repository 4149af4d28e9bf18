/*
 * Backs a grid of heroes drawn with the square item layout and runs in two modes. With team mode
 * off, images show in colour and taps are ignored. With it on, ids in the adapter's selection list
 * show in colour and the rest grey. Tapping an image in team mode toggles its id, redraws that
 * image at once and reports the new selection size to the OnHeroSelectListener.
 */
package com.brimemex.pockethelper.zone.store.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.zone.listener.OnHeroSelectListener;
import com.brimemex.pockethelper.zone.store.bean.HeroItemBean;

import java.util.ArrayList;
import java.util.List;

public class SquareGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<HeroItemBean> heroItemBeans;
    /**
     * Created empty in the constructor and never replaced, so the list returned by
     * getSelectHeroIds is the same one that taps edit.
     */
    private ArrayList<String> selectHeroIds;
    private OnHeroSelectListener mOnHeroSelectListener;
    private boolean isFromTeam = false;

    public SquareGridAdapter(Context context, OnHeroSelectListener listener) {
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
        heroItemBeans = new ArrayList<>();
        selectHeroIds = new ArrayList<>();
        mOnHeroSelectListener = listener;
    }

    public void addAll(List<HeroItemBean> lists) {
        heroItemBeans.addAll(lists);
        notifyDataSetChanged();
    }

    public List<HeroItemBean> getHeroItemBeans() {
        return heroItemBeans;
    }

    public void setHeroItemBeans(List<HeroItemBean> heroItemBeans) {
        // Copies the given list, so later changes to the caller's list do not reach the grid.
        this.heroItemBeans = new ArrayList<>(heroItemBeans);
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectHeroIds() {
        return selectHeroIds;
    }

    public void setFromTeam(boolean isFromTeam) {
        // Only stores the flag; cells take the new mode the next time they are bound.
        this.isFromTeam = isFromTeam;
    }

    @Override
    public int getCount() {
        return (heroItemBeans == null) ? 0 : heroItemBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // A position greater than the size is clamped to the last index: with five items, position
        // 7 reads index 4.
        return (heroItemBeans == null) ? null
                : heroItemBeans
                .get(position > heroItemBeans.size() ? heroItemBeans
                        .size() - 1 : position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A reused view brings its ViewHolder in its tag; otherwise a new view is inflated and
        // mapped before the holder is stored.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.square_list_item, null);
            ViewMappingUtil.mapView(holder, convertView);
            convertView.setTag(holder);
        }
        final HeroItemBean thisItem = (HeroItemBean) getItem(position);
        if (thisItem != null) {
            holder.id = thisItem.getId();
            holder.name.setText(thisItem.getName().trim());
        }

        if (thisItem != null && isFromTeam) {
            // selectHeroIds is never null at this point, so membership alone decides between
            // colour and grey.
            if (selectHeroIds.contains(thisItem.getId())) {
                ImageLoaderUtil.displayHeroItemImage(thisItem.getHero_img(), holder.image,
                        mContext);
            } else {
                ImageLoaderUtil.displayGreyImage(thisItem.getHero_img(), holder.image,
                        mContext);
            }
            final ViewHolder finalHolder = holder;
            // Rebound on every bind, so a recycled view acts on the item it currently shows.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = thisItem.getId();
                    if (selectHeroIds.contains(id)) {
                        Log.d("KaiM", "remove " + id);
                        ImageLoaderUtil.displayGreyImage(thisItem.getHero_img(), finalHolder.image,
                                mContext);
                        // contains was true, so indexOf finds the id and remove(int) drops that
                        // entry. With ids [a, b], tapping b removes index 1.
                        selectHeroIds.remove(selectHeroIds.indexOf(id));
                    } else {
                        Log.d("KaiM", "add " + id);
                        ImageLoaderUtil.displayHeroItemImage(thisItem.getHero_img(), finalHolder.image,
                                mContext);
                        selectHeroIds.add(id);
                    }
                    if (mOnHeroSelectListener != null) {
                        // Reports the size after the toggle, so the listener always sees the
                        // current count.
                        mOnHeroSelectListener.OnHeroSelect(selectHeroIds.size());
                    }
                }
            });
        } else {
            // Outside team mode the image is always shown in colour.
            ImageLoaderUtil.displayHeroItemImage(thisItem.getHero_img(), holder.image, mContext);
            // A row bound before in team mode drops its tap on the image.
            holder.image.setOnClickListener(null);
            holder.image.setClickable(false);
        }
        return convertView;
    }

    public void clear() {
        // Clears only the items; selected ids stay.
        heroItemBeans.clear();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        String id;
        @ViewMapping(id = R.id.hero_list_item_avatar)
        ImageView image;
        @ViewMapping(id = R.id.hero_list_item_name)
        TextView name;
    }
}
