/*
 * Binds MessageBean rows into my_msg_list_item views for MyMsgActivity's list. The activity fills
 * the backing list through initList, addList and removeItem, and each of these notifies the list.
 * getView picks the sender text and title line by message type and wires per-row clicks. The title
 * opens the article detail for type 2, the reply button calls back into MyMsgActivity.showPop, and
 * the more button flips the bean's show-more flag. showMoreContent uses measureTextCount to choose
 * between the short and the full text view. The context given to the constructor must be a
 * MyMsgActivity, because both the reply click and measureTextCount cast it.
 */
package com.brimemex.pockethelper.person;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidplus.util.LayoutUtil;
import com.brimemex.base.util.ImageLoaderUtil;
import com.brimemex.base.util.StringsUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.article.ArticleCommentPopWindow;
import com.brimemex.pockethelper.article.ArticleDetailActivity;
import com.brimemex.pockethelper.article.DeviceUtil;
import com.brimemex.pockethelper.article.bean.ArticleComment;
import com.brimemex.pockethelper.article.bean.ArticleModel;
import com.brimemex.pockethelper.person.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

class MyMsgAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArticleCommentPopWindow mCommentPop;
    /**
     * Owned by the adapter; lists passed in are copied into it with addAll.
     */
    private List<MessageBean> list = new ArrayList<MessageBean>();

    /**
     * Type codes compared with MessageBean.getType(); types 1 and 3 fall to the default branch in
     * getView.
     */
    private final int TYPE_SYSTME = 0;
    private final int TYPE_BROADCAST = 1;
    private final int TYPE_ARTICLE = 2;
    private final int TYPE_POST = 3;

    public MyMsgAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void initList(List<MessageBean> list) {
        // An empty list leaves the current rows in place; only a non-empty list clears and
        // replaces them.
        if (list.size() == 0) {
            this.list.addAll(list);
        } else {
            this.list.clear();
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int postion) {
        // Out-of-range positions, e.g. -1, are ignored without notifying the list.
        if (postion >= 0 && postion < list.size()) {
            list.remove(postion);
            notifyDataSetChanged();
        }
    }

    public void addList(List<MessageBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void clearList() {
        // Unlike the other mutators, this does not call notifyDataSetChanged.
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when a row is removed.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View newview = convertView;
        // Recycled views carry their ViewHolder in the tag, so findViewById runs only when a row
        // view is first inflated.
        if (newview == null) {
            newview = mInflater.inflate(R.layout.my_msg_list_item, null);
            holder = new ViewHolder(newview);
            newview.setTag(holder);
        } else {
            holder = (ViewHolder) newview.getTag();
        }

        final MessageBean item = list.get(position);
        ImageLoaderUtil.displayAvatorRoundImage(item.getPic_url(), holder.msg_icon, mContext);
        // Only type 2 shows the nickname and the title line; type 0 and every other type show the
        // system sender text and hide the title.
        switch (item.getType()) {//类型，0 - 系统消息；1 - 官方号发布新闻；2 - 回复新闻；3 - 论坛消息
            case TYPE_SYSTME:
                holder.msg_from.setText("系统消息");
                holder.msg_title.setVisibility(View.GONE);
                break;
            case TYPE_ARTICLE:
                holder.msg_from.setText(item.getUser_nickname());
                holder.msg_title.setVisibility(View.VISIBLE);
                holder.msg_title.setText("原帖：" + item.getNews_title());
                break;
            default:
                holder.msg_from.setText("系统消息");
                holder.msg_title.setVisibility(View.GONE);
                break;
        }
        holder.msg_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looks the bean up at click time by the bound position.
                MessageBean bean = getItem(position);
                if (bean.getType() == TYPE_ARTICLE) {
                    //跳到新闻详情页
                    final ArticleModel articleModel = new ArticleModel();
                    articleModel.setUrl(bean.getNews_url());
                    articleModel.setArticleId(bean.getNews_id());
                    articleModel.comment_count = bean.getComment_count();
                    // The listener passed along updates only this local model's favourite flag.
                    mContext.startActivity(ArticleDetailActivity.getStartIntent(mContext.getApplicationContext(),articleModel, position - 1, "MsgActivity", new ArticleDetailActivity.OnDataChangedListener() {
                        @Override
                        public void onDataChanged(int isfav) {
                            articleModel.setIsFavo(isfav);
                        }
                    }));

                } else if (bean.getType() == TYPE_SYSTME) {

                } else if (bean.getType() == TYPE_BROADCAST) {

                }
            }
        });
        // Formatted against the time of binding, so the shown age changes only when the row is
        // bound again.
        holder.reply_time.setText(StringsUtil.getFormatTime(System.currentTimeMillis(), item.getTime()));

        holder.msg_content.setText(item.getContent());
        // Both views get the same text; showMoreContent then makes one of them visible.
        holder.msg_more.setText(item.getContent());

        // The flag lives on the bean, so a recycled view shows each message's own expanded state.
        showMoreContent(item.isShow_more(), holder, item);

        final ViewHolder holderRef = holder;
        holder.btn_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                // The button's own label gives the state: the expand label turns the flag on, and
                // the collapse label turns it off.
                if (tv.getText().toString().contains("展开")) {
                    item.setShow_more(true);
                    showMoreContent(item.isShow_more(), holderRef, item);
                } else {
                    item.setShow_more(false);
                    showMoreContent(item.isShow_more(), holderRef, item);
                }
            }
        });
        holder.btn_reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArticleComment comment = new ArticleComment();
                comment.user_id = "" + item.getUser_id();
                comment.user_nickname = item.getUser_nickname();
                ((MyMsgActivity) mContext).showPop(comment, item.getNews_id(), item.getNews_url());
            }
        });

        return newview;
    }

    private void showMoreContent(boolean isShow, ViewHolder holder, MessageBean item) {
        if (item != null) {
            int lineCount = measureTextCount(holder.msg_content, item.getContent());
            // With less than two screen widths of text, the toggle is hidden and the full view is
            // shown.
            if (lineCount < 2) {
                holder.btn_more.setVisibility(View.GONE);
                holder.msg_content.setVisibility(View.GONE);
                holder.msg_more.setVisibility(View.VISIBLE);
            } else {
                if (isShow) {
                    holder.btn_more.setVisibility(View.VISIBLE);
                    holder.btn_more.setText("收起∧");
                    holder.msg_content.setVisibility(View.GONE);
                    holder.msg_more.setVisibility(View.VISIBLE);
                } else {
                    holder.btn_more.setVisibility(View.VISIBLE);
                    holder.btn_more.setText("展开∨");
                    holder.msg_content.setVisibility(View.VISIBLE);
                    holder.msg_more.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Counts whole text widths, not wrapped lines: the measured width is cast to int, then divided
     * by the screen width less 20 dip, rounding down. On a 1080 px screen at 3 px per dip, 1080 -
     * 60 = 1020; text measuring 1500 px gives 1 and text measuring 2100 px gives 2. Null text
     * gives 0.
     */
    public int measureTextCount(TextView tv, String text) {
        int linesA;
        int widPix = DeviceUtil.getScreenWidthInPixel((MyMsgActivity) mContext) - LayoutUtil.GetPixelByDIP(mContext, 20);
        if (text == null) {
            linesA = 0;
        } else {
            Paint mpaint = new Paint();
            mpaint.setTextSize(tv.getTextSize());
            float widA = mpaint.measureText(text + "");
            linesA = (int) widA / (widPix);
        }
        return linesA;
    }

    /**
     * Holds a row's views, looked up once when the row view is inflated.
     */
    private static class ViewHolder {
        public ImageView msg_icon;
        public TextView msg_from, msg_content, btn_more, msg_more;
        public TextView msg_title;
        public TextView reply_time, btn_reply;

        ViewHolder(View view) {
            msg_icon = (ImageView) view.findViewById(R.id.icon);
            msg_from = (TextView) view.findViewById(R.id.msg_from);
            msg_content = (TextView) view.findViewById(R.id.msg);
            btn_more = (TextView) view.findViewById(R.id.btn_more);
            msg_title = (TextView) view.findViewById(R.id.post_title);
            reply_time = (TextView) view.findViewById(R.id.tv_reply_time);
            btn_reply = (TextView) view.findViewById(R.id.btn_reply);
            msg_more = (TextView) view.findViewById(R.id.msg_more);
        }
    }
}
