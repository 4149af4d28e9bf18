/*
 * Gson model of one attribute entry. The JSON key "value" is stored in the field named values.
 */
package com.brimemex.pockethelper.zone.store.bean.attributebox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AttributeItemBean {
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private String values;

    public String getKey() {
        return key;
    }

    public String getValues() {
        return values;
    }
}
