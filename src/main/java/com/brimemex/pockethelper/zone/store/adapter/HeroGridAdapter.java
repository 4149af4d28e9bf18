/*
 * Backs a grid of heroes, each cell showing the hero's trimmed name and an image loaded through
 * ImageLoaderUtil. With team mode off, every image shows in colour and taps do nothing. With team
 * mode on, an image shows in colour only when its id is in selectHeroIds and grey otherwise;
 * tapping it toggles that id and passes the new selection count to the OnHeroSelectListener. Items
 * and selection are kept apart: replacing or clearing items leaves the selection as it is, and the
 * selection list goes in and out by reference, so callers and taps edit the same list.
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

public class HeroGridAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<HeroItemBean> heroItemBeans;
    /**
     * Holds the ids chosen in team mode; getView reads it to pick colour or grey, and the click
     * listeners add and remove ids in it directly.
     */
    private ArrayList<String> selectHeroIds;
    private OnHeroSelectListener mOnHeroSelectListener;
    /**
     * Switches getView between plain display and selectable team mode. It stays false until
     * setFromTeam is called.
     */
    private boolean isFromTeam = false;

    public HeroGridAdapter(Context context, OnHeroSelectListener listener) {
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
        heroItemBeans = new ArrayList<>();
        selectHeroIds = new ArrayList<>();
        mOnHeroSelectListener = listener;
    }

    public void addAll(List<HeroItemBean> lists) {
        if (heroItemBeans != null) {
            heroItemBeans.addAll(lists);
            notifyDataSetChanged();
        }
    }

    public List<HeroItemBean> getHeroItemBeans() {
        return heroItemBeans;
    }

    public void setHeroItemBeans(List<HeroItemBean> heroItemBeans) {
        // Copies the given list, so later changes to the caller's list do not reach the grid, and
        // a list taken earlier from getHeroItemBeans stops being the one shown.
        this.heroItemBeans = new ArrayList<>(heroItemBeans);
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectHeroIds() {
        return selectHeroIds;
    }

    public void setSelectHeroIds(ArrayList<String> selectHeroIds) {
        // Stores the caller's list itself, so taps edit that list. No redraw is requested, so
        // cells already on screen keep their colours until they are next bound.
        this.selectHeroIds = selectHeroIds;
    }

    /**
     * The list is cleared in place, so a reference obtained from getSelectHeroIds sees it
     * emptied. A null list is replaced with a new one.
     */
    public void clearSelectHeroIds() {
        if (selectHeroIds != null) {
            selectHeroIds.clear();
        } else {
            selectHeroIds = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setFromTeam(boolean isFromTeam) {
        this.isFromTeam = isFromTeam;
        notifyDataSetChanged();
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
        // A recycled view carries its ViewHolder as its tag. Only a missing view or a missing tag
        // leads to inflating and mapping a new one.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.hero_list_item, null);
            ViewMappingUtil.mapView(holder, convertView);
            convertView.setTag(holder);
        }
        final HeroItemBean thisItem = (HeroItemBean) getItem(position);
        if (thisItem != null) {
            holder.id = thisItem.getId();
            holder.name.setText(thisItem.getName().trim());
        }

        if (thisItem != null && isFromTeam) {
            // An empty or null selection greys every avatar. A null selectHeroIds becomes a fresh
            // empty list; an empty one stays the caller's list.
            if (selectHeroIds != null && selectHeroIds.size() >= 1) {
                if (selectHeroIds.contains(thisItem.getId())) {
                    ImageLoaderUtil.displayHeroItemImage(thisItem.getHero_img(), holder.image,
                            mContext);
                } else {
                    ImageLoaderUtil.displayGreyImage(thisItem.getHero_img(), holder.image,
                            mContext);
                }
            } else {
                ImageLoaderUtil.displayGreyImage(thisItem.getHero_img(), holder.image,
                        mContext);
                if (selectHeroIds == null) {
                    selectHeroIds = new ArrayList<>();
                }
            }
            final ViewHolder finalHolder = holder;
            // The listener is set again on every bind, so a recycled view toggles the item it now
            // shows. It captures thisItem and finalHolder to do that.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = thisItem.getId();
                    // The image is swapped at once instead of through notifyDataSetChanged. The
                    // listener gets the count after the change: two selected plus a tap on an
                    // unselected hero reports 3.
                    if (selectHeroIds.contains(id)) {
                        Log.d("KaiM", "remove " + id);
                        ImageLoaderUtil.displayGreyImage(thisItem.getHero_img(), finalHolder.image,
                                mContext);
                        // id is a String, so this removes by value, taking the first equal entry,
                        // not by index.
                        selectHeroIds.remove(id);
                    } else {
                        Log.d("KaiM", "add " + id);
                        ImageLoaderUtil.displayHeroItemImage(thisItem.getHero_img(), finalHolder.image,
                                mContext);
                        selectHeroIds.add(id);
                    }
                    if (mOnHeroSelectListener != null) {
                        mOnHeroSelectListener.OnHeroSelect(selectHeroIds.size());
                    }
                }
            });
        } else {
            // Outside team mode the selection is ignored and the image is always shown in colour.
            ImageLoaderUtil.displayHeroItemImage(thisItem.getHero_img(), holder.image, mContext);
            // A row bound before in team mode drops its tap on the avatar.
            holder.image.setOnClickListener(null);
            holder.image.setClickable(false);
        }
        return convertView;
    }

    /**
     * Empties only the items; the selected ids are kept.
     */
    public void clear() {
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
