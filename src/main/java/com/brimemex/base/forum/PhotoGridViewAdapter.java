/*
 * Backs a GridView that shows picked photo paths plus one trailing add slot. getView shows a
 * cached 60dip thumbnail with a delete button for each path, and a default picture for the last
 * slot. Deleting removes the path from the list and calls notifyDataSetChanged, which first
 * resizes the GridView so its width fits every slot. The list is the caller's own, so removals
 * show up there too.
 */
package com.brimemex.base.forum;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.androidplus.util.LayoutUtil;
import com.androidplus.util.StringUtil;
import com.brimemex.base.util.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private GridView mGridView;
    private ArrayList<String> mFileItems;
    /**
     * Thumbnails keyed by file path, so each path is decoded only once.
     */
    private HashMap<String, Bitmap> bitmapHash = new HashMap<String, Bitmap>();

    public PhotoGridViewAdapter(Context context, GridView gridView, ArrayList<String> fileItems) {
        mContext = context;
        mGridView = gridView;
        mFileItems = fileItems;
    }

    @Override
    public int getCount() {
        // One more than the path count for the trailing slot, so an empty list still shows one
        // cell.
        return mFileItems.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled view without a holder tag is treated like a new one and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.forum_photo_gallery_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.forum_photo_img);
            holder.deleteImageView = (ImageView) convertView.findViewById(R.id.forum_photo_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The trailing slot, and any null or empty path, show the default picture with the delete
        // button hidden.
        if (position < mFileItems.size() && !StringUtil.isNullOrEmpty(mFileItems.get(position))) {
            String filePath = mFileItems.get(position);
            if (!bitmapHash.containsKey(filePath)) {
                Bitmap b = ImageUtil.getBitmap(filePath, LayoutUtil.GetPixelByDIP(mContext, 60), LayoutUtil.GetPixelByDIP(mContext, 60));
                holder.imageView.setImageBitmap(b);
                bitmapHash.put(filePath, b);
            } else {
                holder.imageView.setImageBitmap(bitmapHash.get(filePath));
            }
            holder.deleteImageView.setVisibility(View.VISIBLE);
            holder.deleteImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes by the position captured when this view was bound; the following
                    // notifyDataSetChanged rebinds every cell with its new position.
                    mFileItems.remove(position);

                    notifyDataSetChanged();
                }
            });
        } else {
            holder.deleteImageView.setVisibility(View.GONE);

            holder.imageView.setImageResource(R.drawable.forum_default_gallery_item);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // 更新GridView，宽度与显示的条目一致
        updateGridViewWidth();

        super.notifyDataSetChanged();
    }

    /**
     * 按图片数量加上末尾的添加项计算GridView的宽度（含间距）
     */
    private void updateGridViewWidth() {
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        // Each slot is 80dip wide with 5dip between slots. With 2 photos the width is 3 × 80 + 2 ×
        // 5 = 250dip, converted to pixels.
        params.width = (mFileItems.size() + 1) * LayoutUtil.GetPixelByDIP(mContext, 80) + mFileItems.size() * LayoutUtil.GetPixelByDIP(mContext, 5);
        mGridView.setLayoutParams(params);
    }

    class ViewHolder {
        private ImageView imageView;

        private ImageView deleteImageView;
    }
}
