/*
 * Key-value pair that Gson fills from "key" and "value", or that is built directly with the
 * two-argument constructor. The no-argument constructor gives Gson an instance to fill.
 */
package com.brimemex.pockethelper.zone.store.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 筛选项：key 为选项 id，value 为显示文字
 */
public class KVBean {
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private String value;

    public KVBean() {
    }

    public KVBean(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
