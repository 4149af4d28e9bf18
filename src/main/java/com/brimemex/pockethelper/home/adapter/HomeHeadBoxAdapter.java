/*
 * Supplies one image view per carousel item for HomeAdapter's carousel. Each view loads the item's
 * picture through ImageLoaderUtil, is tagged with its item, and gets the shared click listener
 * passed at construction, so the click handler can read the tag to learn which item was tapped.
 * setData swaps in the list and triggers a redraw.
 */
package com.brimemex.pockethelper.home.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.home.bean.HomeBaseBean;

import java.util.ArrayList;
import java.util.List;

public class HomeHeadBoxAdapter extends BaseAdapter {

    private Activity mActivity  = null;
    private OnClickListener mOnClickListener  = null;
    private List<HomeBaseBean> mList = new ArrayList<HomeBaseBean>();

    public HomeHeadBoxAdapter(Activity activity ,OnClickListener listener){
        mActivity = activity ;
        mOnClickListener = listener;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view reuses the holder from its tag; only new views inflate the layout and
        // look up the image.
        ViewHoder vh;
        if(convertView == null){
            vh = new ViewHoder();
            convertView = View.inflate(mActivity,R.layout.gallery_item_adapter_layout ,null);
            vh.mFocusIcon = (ImageView) convertView.findViewById(R.id.FocusIcon);
            convertView.setTag(vh);
        }else{
            vh = (ViewHoder) convertView.getTag();
        }
        HomeBaseBean headBoxBean = (HomeBaseBean) getItem(position);
        if(headBoxBean != null){
            String imageUrl = headBoxBean.getPic_url();
            // The item is stored on the image view before the listener is attached, since the
            // listener reads the item from the tag.
            vh.mFocusIcon.setTag(headBoxBean);
            ImageLoaderUtil.displayImage(imageUrl, vh.mFocusIcon , mActivity);
            setListener(vh.mFocusIcon);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {

        // Ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Throws for positions outside the list.
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }
    private static class ViewHoder{
        public ImageView mFocusIcon = null ;
    }

    private void setListener(ImageView iv ){
        if(mOnClickListener != null){
            iv.setOnClickListener(mOnClickListener);
        }
        else iv.setOnClickListener(null);
    }
    /**
     * The list is kept by reference and replaces the empty starting list.
     */
    public void setData(List<HomeBaseBean> mList) {
        this.mList = mList;
        notifyDataSetChanged();
    }

}
