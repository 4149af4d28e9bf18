/*
 * Wrapper for the message list reply. Gson fills content from the "content" array, and content
 * stays null when that key is missing.
 */
package com.brimemex.pockethelper.person.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * 消息列表接口的result：{"content":[...]}
 */
public class MessageResult {
    @Expose
    private List<MessageBean> content;

    public List<MessageBean> getContent() {
        return content;
    }

    public void setContent(List<MessageBean> content) {
        this.content = content;
    }
}
