/*
 * Gson model of one image entry with id, name, img, detail and title, each read from the JSON key
 * of the same name. It is read-only after parsing, and missing keys leave fields null.
 */
package com.brimemex.pockethelper.zone.store.bean.imagebox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ImageItemBean {
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("detail")
    @Expose
    private String detail;
    @SerializedName("title")
    @Expose
    private String title;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getDetail() {
        return detail;
    }

    public String getTitle() {
        return title;
    }
}
