/*
 * Turns a list of ArticleModel into list rows using two layouts, one with an image and one
 * text-only, chosen per item by isWithImageType. The list is kept by reference, so changes the
 * caller makes to it appear once notifyDataSetChanged is called. Each layout caches its child
 * views in a ViewHolder stored as the row's tag. Because getViewTypeCount declares two types, the
 * list recycles rows only within the same type, so a recycled row comes back with the matching
 * layout and holder.
 */
package com.brimemex.pockethelper.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.base.util.StringsUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.bean.ArticleModel;

import java.util.List;

public class ArticleInnerListFragmentAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;

    private List<ArticleModel> articleModelList;
    private final static int TYPE_WITH_IMAGE = 0;

    private final static int TYPE_NO_IMAGE = 1;

    public ArticleInnerListFragmentAdapter(Context context, List<ArticleModel> articleModels) {
        mContext = context;
        this.articleModelList = articleModels;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return articleModelList.size();
    }

    @Override
    public ArticleModel getItem(int position) {
        return articleModelList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever the list is changed.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 or 1, inside the range 0 to getViewTypeCount() - 1 that the list requires.
        ArticleModel information = articleModelList.get(position);
        return information.isWithImageType() ? TYPE_WITH_IMAGE : TYPE_NO_IMAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View resultView = null;
        // The type is worked out again here so the branch matches the type the list used when
        // recycling.
        final int currentType = getItemViewType(position);
        final ArticleModel information = articleModelList.get(position);
        if (currentType == TYPE_NO_IMAGE) {
            resultView = getNoImageTypeView(position, view, parent, information);
        } else {
            resultView = getWithImageTypeView(position, view, parent, information);
        }
        return resultView;
    }

    private View getWithImageTypeView(final int position, View view, ViewGroup parent, ArticleModel information) {
        View resultView;
        final ViewHolder viewHolder;
        if (view == null) {
            // Inflated without a parent; the holder is built only for new rows and reused through
            // the tag afterwards.
            resultView = inflater.inflate(R.layout.fragment_article_inner_list_image_item, null);
            viewHolder = new ViewHolder();
            viewHolder.comment_count = (TextView) resultView.findViewById(R.id.comment_count);
            viewHolder.titleTextView = (TextView) resultView.findViewById(R.id.information_title);
            viewHolder.timeTextView = (TextView) resultView.findViewById(R.id.information_time);
            viewHolder.imageView = (ImageView) resultView.findViewById(R.id.information_image);
            resultView.setTag(viewHolder);
        } else {
            resultView = view;
            viewHolder = (ViewHolder) resultView.getTag();
        }
        viewHolder.titleTextView.setText(information.title);
        // The time text is formatted from the current clock and the post time, so it is recomputed
        // each time the row is bound.
        viewHolder.timeTextView.setText(StringsUtil.getFormatTime(System.currentTimeMillis(),
                information.postTime));
        // Example: a comment count of 12 shows as two spaces, then "12" and the 评论 suffix.
        viewHolder.comment_count.setText("  " + information.comment_count + "评论");
        // Each bind loads picUrl into the reused image view.
        ImageLoaderUtil.displayImage(information.picUrl, viewHolder.imageView, mContext);
        return resultView;
    }

    private View getNoImageTypeView(final int position, View view, ViewGroup parent, ArticleModel information) {
        View resultView;
        final ViewHolder viewHolder;
        if (view == null) {
            // The text-only layout has no image view, so imageView stays null in these holders.
            resultView = inflater.inflate(R.layout.fragment_article_inner_list_text_item, null);
            viewHolder = new ViewHolder();
            viewHolder.comment_count = (TextView) resultView.findViewById(R.id.comment_count);
            viewHolder.titleTextView = (TextView) resultView.findViewById(R.id.information_title);
            viewHolder.timeTextView = (TextView) resultView.findViewById(R.id.information_time);
            resultView.setTag(viewHolder);
        } else {
            resultView = view;
            viewHolder = (ViewHolder) resultView.getTag();
        }
        viewHolder.titleTextView.setText(information.title);
        viewHolder.timeTextView.setText(StringsUtil.getFormatTime(System.currentTimeMillis(),
                information.postTime));
        viewHolder.comment_count.setText("  " + information.comment_count + "评论");
        return resultView;
    }

    /**
     * One holder type serves both layouts; any field whose view is absent from a layout stays
     * null.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView titleTextView;
        TextView comment_count;
        TextView timeTextView;
    }

}
