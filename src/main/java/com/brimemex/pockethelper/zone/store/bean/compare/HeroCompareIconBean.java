package com.brimemex.pockethelper.zone.store.bean.compare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HeroCompareIconBean {
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("detail")
    @Expose
    private String detail;

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
