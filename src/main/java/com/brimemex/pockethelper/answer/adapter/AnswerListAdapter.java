/*
 * Supplies an AdapterView with question-and-reply rows kept in a LinkedList. Rows are shaded by
 * even or odd position, and chosen rows can show their question on several lines. Callers fill the
 * list with addAll or setAnswerItemBeans, toggle expansion with showDetailQuestion and reset with
 * clear, and each of these ends with notifyDataSetChanged so getView runs again. Expansion is
 * tracked by row position, not by item.
 */
package com.brimemex.pockethelper.answer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimemex.base.util.LogUtil;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.answer.bean.QuestionItemBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class AnswerListAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private LinkedList<QuestionItemBean> answerItemBeans;
    /**
     * Set by the first showDetailQuestion call and reset only by clear; while it is false, every
     * question is forced to a single line whatever detailList holds.
     */
    private boolean isShowDetail;
    /**
     * Row positions whose question wraps onto several lines. setAnswerItemBeans leaves these
     * entries in place, so they apply to whatever item ends up at that position; addAll only
     * appends, so existing entries keep their rows.
     */
    private List<Integer> detailList;

    public AnswerListAdapter(Context mContext) {
        super();
        isShowDetail = false;
        this.mContext = mContext.getApplicationContext();
        mInflater = LayoutInflater.from(this.mContext);

        answerItemBeans = new LinkedList<>();
        detailList = new ArrayList<>();
    }

    public void addAll(Collection<QuestionItemBean> QuestionItemBeans) {
        answerItemBeans.addAll(QuestionItemBeans);
        notifyDataSetChanged();
    }

    public List<QuestionItemBean> getAnswerItemBeans()
    {
        return answerItemBeans;
    }

    public void setAnswerItemBeans(List<QuestionItemBean> answerItemBeans)
    {
        // Copies the argument, so later edits to the caller's list do not change the rows; a null
        // argument makes the LinkedList copy constructor throw NullPointerException.
        this.answerItemBeans = new LinkedList<>(answerItemBeans);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return answerItemBeans == null ? 0 : answerItemBeans.size();
    }

    /**
     * Returns null only when the list is null. A position at or past the list size falls back to the
     * last element.
     */
    @Override
    public Object getItem(int position) {
        return answerItemBeans == null ? null : position >= answerItemBeans.size() ? answerItemBeans.get(answerItemBeans.size() - 1) : answerItemBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (contentView == null || contentView.getTag() == null) {
            viewHolder = new ViewHolder();
            contentView = mInflater.inflate(R.layout.answer_list_item, null);
            ViewMappingUtil.mapView(viewHolder, contentView);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }

        // Example: position 0 gets the even color, 1 the odd color and 2 the even color again.
        // Both branches set a color because a recycled row keeps whatever color it last had.
        if(position % 2 == 0) {
            viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.answer_list_even_color));
        }else{
            viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.answer_list_odd_color));
        }

        QuestionItemBean item = (QuestionItemBean)getItem(position);

        if(item != null) {
            viewHolder.question.setText(item.getQuestion());
            viewHolder.id = item.getId();
            viewHolder.reply.setText(item.getReply());
        }

        // Single-line mode is set on every bind because a recycled view may still be expanded from
        // another position; after showDetailQuestion(3), only position 3 wraps.
        if(isShowDetail) {
            if(detailList.contains(position)){
                LogUtil.d("getView: " + position);
                viewHolder.question.setSingleLine(false);
            }else{
                viewHolder.question.setSingleLine(true);
            }
        }else{
            viewHolder.question.setSingleLine(true);
        }

        return contentView;
    }
    public void clear()
    {
        if(answerItemBeans != null){
            answerItemBeans.clear();
        }
        if(detailList != null){
            detailList.clear();
        }
        isShowDetail = false;
        notifyDataSetChanged();
    }
    /**
     * Toggles one position: the first call for 5 adds it and a second call removes it. indexOf
     * turns the value into its list index, so remove(int) deletes that entry and does not read 5
     * as an index.
     */
    public void showDetailQuestion(int position){
        isShowDetail = true;
        if(detailList.contains(position))
            detailList.remove(detailList.indexOf(position));
        else
            detailList.add(position);
        notifyDataSetChanged();
    }
    private class ViewHolder {
        @ViewMapping(id=R.id.answer_item_layout)
        LinearLayout layout;
        @ViewMapping(id=R.id.answer_item_question)
        TextView question;
        @ViewMapping(id=R.id.answer_item_reply)
        TextView reply;
        String id;
    }
}
