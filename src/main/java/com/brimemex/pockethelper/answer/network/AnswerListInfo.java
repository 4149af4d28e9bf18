/*
 * Gson-mapped body of a question-list response. It holds the down_offset value under the same key
 * that AnswerDownloader sends as a request parameter, a desc string, and the list of
 * QuestionItemBean entries read from answer_list.
 */
package com.brimemex.pockethelper.answer.network;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.answer.bean.QuestionItemBean;

import java.util.ArrayList;

public class AnswerListInfo {
    @Expose
    @SerializedName("down_offset")
    private String down_offset;

    public String getDown_offset() {
        return down_offset;
    }

    public void setDown_offset(String down_offset) {
        this.down_offset = down_offset;
    }

    @Expose
    @SerializedName("desc")
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Gson leaves this field null when the response has no answer_list key, so callers should not
     * assume a list is present.
     */
    @Expose
    @SerializedName("answer_list")
    private ArrayList<QuestionItemBean> questionItemBeanArrayList;

    public ArrayList<QuestionItemBean> getQuestionItemBeanArrayList() {
        return questionItemBeanArrayList;
    }

    public void setQuestionItemBeanArrayList(ArrayList<QuestionItemBean> questionItemBeanArrayList) {
        this.questionItemBeanArrayList = questionItemBeanArrayList;
    }
}
