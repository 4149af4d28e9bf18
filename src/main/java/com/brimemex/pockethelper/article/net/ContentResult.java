/*
 * Generic wrapper that Gson fills from a server reply: the typed payload comes from the "content"
 * key and a plain string from "down_offset".
 */
package com.brimemex.pockethelper.article.net;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Servere端统一格式WebData封装
 * 
 * @param <T>
 */
public class ContentResult<T> {
    @Expose
    @SerializedName(value = "down_offset")
    public String downOffset;
    @Expose
    @SerializedName(value = "content")
    public T content;

    /**
     * Leaves both fields null until they are populated.
     */
    public ContentResult() {
    }

    public ContentResult(T data) {
        content = data;
    }

    @Override
    public String toString() {
        return "ContentResult [downOffset=" + downOffset + ", content=" + content + "]";
    }

}
