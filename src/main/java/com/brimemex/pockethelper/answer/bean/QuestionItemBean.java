/*
 * Read-only holder for one question and its reply, filled by Gson from the JSON keys id, question
 * and reply; it has no setters.
 */
package com.brimemex.pockethelper.answer.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuestionItemBean {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("question")
    private String question;

    @Expose
    @SerializedName("reply")
    private String reply;

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getReply() {
        return reply;
    }
}
