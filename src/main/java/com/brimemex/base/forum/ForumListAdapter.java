/*
 * Adapts a PostList to a ListView in one of two modes: only the ordinary post list, or the top
 * list followed by the post list. The mode flag and the current top-list size decide the count,
 * the item at each position and the row type, so all three always agree. getView inflates one of
 * two row layouts by type, caches its child views in a ViewHolder tag, then fills them from the
 * post. The PostList is held by reference, so the owner edits its lists in place and then calls
 * notifyDataSetChanged(boolean) to redraw.
 */
package com.brimemex.base.forum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidplus.util.StringUtil;
import com.brimemex.base.forum.bean.PostBean;
import com.brimemex.base.forum.bean.PostList;
import com.brimemex.base.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UI for list post artivity
 */
public class ForumListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Same object the caller passed in; the fragment clears and appends to its lists directly and
     * this adapter reads them on every call.
     */
    private PostList mPostList;

    /**
     * False hides the top list entirely; only notifyDataSetChanged(boolean) changes it.
     */
    private boolean mIsShowTopPost = false;

    private LayoutInflater mInflater;

    /**
     * ListView uses these values to pick its recycle bins, so they must stay in
     * 0..getViewTypeCount()-1.
     */
    private static final int POST_TYPE_TOP = 0;
    private static final int POST_TYPE_COMMON = 1;

    public ForumListAdapter(Context context, PostList postList) {
        mContext = context;
        mPostList = postList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With 3 top posts and 20 ordinary posts this gives 23 in top mode and 20 otherwise.
        return mIsShowTopPost ? mPostList.getToplist().size() + mPostList.getPostlist().size() : mPostList
                .getPostlist().size();
    }

    @Override
    public PostBean getItem(final int position) {
        // Positions below the top-list size read the top list, and later ones are shifted back by
        // that size: with 3 top posts, position 2 is toplist[2] and position 5 is postlist[2].
        return mIsShowTopPost ? mPostList.getToplist().size() > position ? mPostList.getToplist().get(position)
                : mPostList.getPostlist().get(position - mPostList.getToplist().size()) : mPostList.getPostlist().get(
                position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids shift whenever the mode or the lists change.
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Uses the same split as getItem, so a row gets the top layout exactly when its item comes
        // from the top list.
        return mIsShowTopPost && mPostList.getToplist().size() > position ?
                POST_TYPE_TOP : POST_TYPE_COMMON;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // ListView only hands back a convertView of the same type, so the tag cast below always
        // finds a holder built for this layout.
        int type = getItemViewType(position);
        // Only the holder that matches the type is ever set during one call; the other stays null.
        ViewHolder viewHolderTop = null;
        ViewHolder viewHolderNor = null;
        if (convertView == null) {

            switch (type) {
                case (POST_TYPE_TOP):
                    // Inflating without a parent drops the root layout params declared in the row
                    // layout.
                    convertView = mInflater.inflate(R.layout.forumlist_item_post_top, null);

                    viewHolderTop = new ViewHolder();
                    viewHolderTop.topLine = convertView.findViewById(R.id.forum_list_top_line);
                    viewHolderTop.title = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolderTop.time = (TextView) convertView.findViewById(R.id.tv_time);
                    viewHolderTop.author = (TextView) convertView.findViewById(R.id.tv_author);
                    viewHolderTop.replySum = (TextView) convertView.findViewById(R.id.tv_reply);
                    viewHolderTop.likeSum = (TextView) convertView.findViewById(R.id.tv_like);
                    viewHolderTop.summary = (TextView) convertView.findViewById(R.id.tv_summary);
                    viewHolderTop.replayTime = (TextView) convertView.findViewById(R.id.tv_reply_time);
                    viewHolderTop.authorImage = (ImageView) convertView.findViewById(R.id.image_avatar);
                    // The holder is stored on the row so recycled rows skip the findViewById
                    // lookups.
                    convertView.setTag(viewHolderTop);
                    break;
                case (POST_TYPE_COMMON):
                    convertView = mInflater.inflate(R.layout.forumlist_item_post_nor, null);

                    viewHolderNor = new ViewHolder();
                    viewHolderNor.topLine = convertView.findViewById(R.id.forum_list_top_line);
                    viewHolderNor.title = (TextView) convertView.findViewById(R.id.tv_title);
                    viewHolderNor.time = (TextView) convertView.findViewById(R.id.tv_time);
                    viewHolderNor.author = (TextView) convertView.findViewById(R.id.tv_author);
                    viewHolderNor.replySum = (TextView) convertView.findViewById(R.id.tv_reply);
                    viewHolderNor.likeSum = (TextView) convertView.findViewById(R.id.tv_like);
                    viewHolderNor.summary = (TextView) convertView.findViewById(R.id.tv_summary);
                    viewHolderNor.replayTime = (TextView) convertView.findViewById(R.id.tv_reply_time);
                    viewHolderNor.authorImage = (ImageView) convertView.findViewById(R.id.image_avatar);
                    convertView.setTag(viewHolderNor);
                    break;
            }
        } else {
            switch (type) {
                case (POST_TYPE_TOP):
                    viewHolderTop = (ViewHolder) convertView.getTag();
                    break;
                case (POST_TYPE_COMMON):
                    viewHolderNor = (ViewHolder) convertView.getTag();
                    break;
            }
        }
        final PostBean postBean = getItem(position);
        switch (type) {
            case (POST_TYPE_TOP):
                viewHolderTop.title.setText(postBean.getTitle());
                viewHolderTop.author.setText(postBean.getAuthor());
                viewHolderTop.likeSum.setText(postBean.getLike());
                viewHolderTop.replySum.setText(postBean.getReply());
                // The last post time is in seconds and is multiplied by 1000 for Date, so 60
                // becomes 60000 ms. It is formatted in the device's default time zone and inserted
                // into the forumlist_reply_time format string.
                viewHolderTop.replayTime.setText(String.format(mContext.getResources().getString(
                        R.string.forumlist_reply_time),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                                new Date(postBean.getLastPostTime() * 1000L))));
                // The avatar is loaded as a round image only when a URL is present.
                if (!StringUtil.isNullOrEmpty(postBean.getPost_authoravatar())) {
                    ImageLoaderUtil.displayRoundImage(postBean.getPost_authoravatar(),
                            viewHolderTop.authorImage, mContext);
                } else {
                    // With no URL, any load still pending for this recycled ImageView is cancelled
                    // and the image is cleared, so an earlier row's avatar cannot appear here.
                    ImageLoader.getInstance().cancelDisplayTask(viewHolderTop.authorImage);
                    viewHolderTop.authorImage.setImageDrawable(null);
                }
                break;
            case (POST_TYPE_COMMON):
                viewHolderNor.title.setText(postBean.getTitle());
                viewHolderNor.author.setText(postBean.getAuthor());
                viewHolderNor.likeSum.setText(postBean.getLike());
                viewHolderNor.replySum.setText(postBean.getReply());
                // Only ordinary rows fill the summary; top rows leave it as inflated.
                viewHolderNor.summary.setText(postBean.getSummary());
                viewHolderNor.replayTime.setText(String.format(mContext.getResources().getString(
                        R.string.forumlist_reply_time),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                                new Date(postBean.getLastPostTime() * 1000L))));
                if (!StringUtil.isNullOrEmpty(postBean.getPost_authoravatar())) {
                    ImageLoaderUtil.displayRoundImage(postBean.getPost_authoravatar(),
                            viewHolderNor.authorImage, mContext);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(viewHolderNor.authorImage);
                    viewHolderNor.authorImage.setImageDrawable(null);
                }
                break;
        }

        return convertView;
    }

    /**
     * The flag is set before the base notify, so the ListView's following calls to getCount and
     * getItem already see the new mode.
     */
    public void notifyDataSetChanged(boolean isShowTopPost) {
        this.mIsShowTopPost = isShowTopPost;
        super.notifyDataSetChanged();
    }

    /**
     * Shared by both row layouts; each holder only refers to views of the row it was built for.
     */
    class ViewHolder {
        public View topLine;
        public TextView title;
        public TextView time;
        public TextView author;
        public TextView replySum;
        public TextView likeSum;
        public TextView summary;
        public TextView replayTime;
        public ImageView authorImage;
    }

}
