/*
 * Binds each collected article to a row showing its title and formatted post time, reading from
 * the list the activity passes in and keeps changing in place, so counts and items always follow
 * that list after notifyDataSetChanged.
 */
package com.brimemex.pockethelper.person;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.person.bean.CollectArticleModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCollectArticleAdapter extends BaseAdapter {
    private LayoutInflater   inflater;
    private List<CollectArticleModel> posts;
    private Context          mContext;
    private SimpleDateFormat simpleDateFormat;

    public MyCollectArticleAdapter(Context context, List<CollectArticleModel> posts) {
        this.mContext = context;
        this.posts = posts;
        inflater = LayoutInflater.from(context);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CollectArticleModel post = posts.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.my_collect_article_item, null);
            viewHolder = new ViewHolder();
            viewHolder.titleTextView    = (TextView) convertView.findViewById(R.id.tv_article_title);
            viewHolder.postTimeTextView = (TextView) convertView.findViewById(R.id.tv_post_time);
            // The holder is stored under its own key so the plain tag stays free for the model set
            // below.
            convertView.setTag(R.id.key_viewHolder, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.key_viewHolder);
        }

        viewHolder.titleTextView.setText(post.getTitle());
        // Post time is in seconds; multiplying by 1000L in long arithmetic gives milliseconds, so
        // 1500000000 becomes 1500000000000 without int overflow.
        viewHolder.postTimeTextView.setText(simpleDateFormat.format(new Date(post.getPostTime() * 1000L)));
        // Set on every bind, recycled or not, so a reused view never carries the previous row's
        // model to the click listener.
        convertView.setTag(post);
        return convertView;
    }

    private static class ViewHolder {
        TextView titleTextView;
        TextView postTimeTextView;
    }

}
