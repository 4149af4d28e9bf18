/*
 * Info section parsed by Gson, extending BaseBoxBean with a name, an image, star text, an icon
 * list and two detail strings. Each field reads the JSON key of the same name, except the list,
 * which comes from icon_list. Missing keys leave fields null.
 */
package com.brimemex.pockethelper.zone.store.bean.infobox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.zone.store.bean.BaseBoxBean;

import java.util.ArrayList;

public class InfoBoxBean extends BaseBoxBean {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("star")
    @Expose
    private String star;
    @SerializedName("icon_list")
    @Expose
    private ArrayList<IconBean> iconBeanArrayList;
    /**
     * detail_1 and detail_2 come from separate JSON keys and stay as two separate strings.
     */
    @SerializedName("detail_1")
    @Expose
    private String detail_1;
    @SerializedName("detail_2")
    @Expose
    private String detail_2;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getStar() {
        return star;
    }

    public ArrayList<IconBean> getIconBeanArrayList() {
        return iconBeanArrayList;
    }

    public String getDetail_1() {
        return detail_1;
    }

    public String getDetail_2() {
        return detail_2;
    }
}
