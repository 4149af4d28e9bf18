/*
 * Fills a preview zone's list with one row per item, showing an optional image, title, digest,
 * post time and comment count. Each optional part is hidden when its field is empty or zero, so a
 * recycled row does not keep the previous item's content for that part. The zone passed at
 * construction decides whether a play icon overlays the image. The context must be an Activity,
 * because the screen width is read through a cast to Activity.
 */
package com.brimemex.pockethelper.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidplus.util.LayoutUtil;
import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.base.util.StringsUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.DeviceUtil;
import com.brimemex.pockethelper.home.bean.HomeBaseBean;
import com.brimemex.pockethelper.home.bean.HomeDataResult;

import java.util.List;

public class HomePreViewBoxAdapter extends BaseAdapter {
    private Context mContext;
    private List<HomeBaseBean> dataList;
    private HomeDataResult.HomeZoneBean homeZoneBean;

    public HomePreViewBoxAdapter(Context mContext   , HomeDataResult.HomeZoneBean homeZoneBean) {
        super();
        this.mContext = mContext;
        this.homeZoneBean = homeZoneBean;
    }

    public void setData(List<HomeBaseBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public HomeBaseBean getItem(int position) {
        // Returns null for a null or empty list; getView dereferences the result, so positions
        // must come from getCount.
        return dataList == null || dataList.size() < 1 ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeBaseBean item = getItem(position);

        PreViewBoxHolder holder;
        // Only a new row inflates the layout and looks up its child views; recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            convertView = View.inflate(mContext,
                    R.layout.home_video_and_information_item_layout, null);
            holder = new PreViewBoxHolder();
            holder.mParent = (LinearLayout) convertView.findViewById(R.id.parent_layout);
            holder.imagLayout= (RelativeLayout) convertView.findViewById(R.id.image_layout);
            holder.homeImage = (ImageView) convertView.findViewById(R.id.home_img);
            holder.homeImagePlayIcon = (ImageView) convertView.findViewById(R.id.home_video_play_icon);
            holder.titleView = (TextView) convertView.findViewById(R.id.home_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.home_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_view);
            holder.commentView = (TextView) convertView.findViewById(R.id.comment_num_view);

            convertView.setTag(holder);
        } else {
            holder = (PreViewBoxHolder) convertView.getTag();
        }

        float screenWidth = DeviceUtil.getScreenWidthInPixel((Activity)mContext);

        // The image width is the screen width minus 9 dip on each side, and the height keeps a
        // 680:200 ratio. For example, if the margin resolves to 27 pixels, a 1080-pixel screen
        // gives 1026 pixels, and 1026 / 680 * 200 ≈ 301.76, which the cast below truncates to 301.
        float imageWidth = screenWidth - 2 * LayoutUtil.GetPixelByDIP(mContext, 9);
        float imageHeight = imageWidth / 680 * 200;

        // Only the height is fixed; the width matches the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,(int)imageHeight);
        holder.homeImage.setLayoutParams(params);



        if (!TextUtils.isEmpty(item.getPic_url())) {
            holder.imagLayout.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayImage(item.getPic_url(), holder.homeImage, mContext);

            // The play icon appears only when the zone's detail text contains "视频"; a null detail
            // hides it.
            if(homeZoneBean.getDetail() != null && homeZoneBean.getDetail().contains("视频")){
                holder.homeImagePlayIcon.setVisibility(View.VISIBLE);
            }else{
                holder.homeImagePlayIcon.setVisibility(View.GONE);
            }
        } else {
            holder.imagLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getTitle())) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.getTitle());
        } else {
            holder.titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getDigest())) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(item.getDigest());
        } else {
            holder.contentView.setVisibility(View.GONE);
        }

        // A post time of 0 hides the time view instead of formatting it.
        if (item.getPost_time() != 0) {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText(StringsUtil.convertTime(item.getPost_time()));
        } else {
            holder.timeView.setVisibility(View.GONE);
        }
        // The comment count is always shown, with a leading space between the comment icon and the
        // number.
        holder.commentView.setText(" " + item.getComment_count());
        holder.commentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.article_comment_icon, 0, 0, 0);
        // The row's parent view carries the item as its tag.
        holder.mParent.setTag(item);
        return convertView;
    }

    private class PreViewBoxHolder {
        LinearLayout mParent;
        RelativeLayout imagLayout;
        ImageView homeImage;
        ImageView homeImagePlayIcon;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        TextView commentView;
    }
}
