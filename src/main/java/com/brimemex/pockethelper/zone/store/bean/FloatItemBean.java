/*
 * Gson model holding an image plus title, name and detail text, each read from the JSON key of the
 * same name. There are only getters, so parsing alone sets the fields, and absent keys stay null.
 */
package com.brimemex.pockethelper.zone.store.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FloatItemBean {
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("detail")
    @Expose
    private String detail;

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }
}
