/*
 * Binds article comments to rows showing an avatar, nickname, content and a posting time. The
 * comment list is set from outside with setDatas, getItem reads it with a bounds check, and
 * getView inflates or reuses a row through a ViewHolder before setContent fills it.
 */
package com.brimemex.pockethelper.article;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.base.util.StringsUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.bean.ArticleComment;

import java.util.ArrayList;

public class ArticleCommentAdapter extends BaseAdapter {
    public Context mContext;
    public ArrayList<ArticleComment> mdatas;

    public ArticleCommentAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the caller's list itself rather than a copy and does not call notifyDataSetChanged,
     * so the caller must call it after replacing the data.
     */
    public void setDatas(ArrayList<ArticleComment> datas) {
        this.mdatas = datas;
    }

    @Override
    public int getCount() {
        return mdatas == null ? 0 : mdatas.size();
    }

    @Override
    public ArticleComment getItem(int position) {
        // Positions past the end give null; for a list of 3, position 3 is greater than 2 and
        // returns null.
        return mdatas == null || position > mdatas.size() - 1 ? null : mdatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // The tag is set on every view inflated here, so a recycled convertView always carries a
        // ViewHolder to cast back.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.article_comment_item_layout, null);
            mHolder = new ViewHolder();
            mHolder.avatar = (ImageView) convertView.findViewById(R.id.comment_avatar);
            mHolder.nickName = (TextView) convertView.findViewById(R.id.comment_nick_name);
            mHolder.mContent = (TextView) convertView.findViewById(R.id.comment_content);
            mHolder.postTime = (TextView) convertView.findViewById(R.id.comment_post_time);
            convertView.setTag(mHolder);

        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        ArticleComment mCommentBean = getItem(position);
        if (mCommentBean == null) {
            convertView = null;
        } else {
            setContent(mHolder, mCommentBean);
        }
        return convertView;
    }

    private void setContent(ViewHolder mHolder, ArticleComment articleComment) {
        mHolder.mContent.setText(articleComment.content);
        mHolder.nickName.setText(articleComment.user_nickname);
        // A post_time of 0 hides the time view. Any other value is formatted against the current
        // clock at bind time, and the view is made visible again in case a recycled row had hidden
        // it.
        if (articleComment.post_time != 0) {
            mHolder.postTime.setText(StringsUtil.getFormatTime(System.currentTimeMillis(),articleComment.post_time));
            mHolder.postTime.setVisibility(View.VISIBLE);
        } else {
            mHolder.postTime.setVisibility(View.GONE);
        }

        // The avatar is loaded on every bind, so a recycled row's image is replaced for the new
        // comment.
        ImageLoaderUtil.displayAvatorRoundImage(articleComment.user_pic, mHolder.avatar, mContext);
    }

    public class ViewHolder {
        ImageView avatar;
        TextView nickName;
        TextView mContent;
        TextView postTime;
    }

}
