/*
 * Image section parsed by Gson, extending BaseBoxBean with a title, a summary and the image_list
 * entries as ImageItemBean objects.
 */
package com.brimemex.pockethelper.zone.store.bean.imagebox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.zone.store.bean.BaseBoxBean;

import java.util.ArrayList;

public class ImageBoxBean extends BaseBoxBean {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("summary")
    @Expose
    private String summary;
    /**
     * Null, not empty, when image_list is missing from the JSON.
     */
    @SerializedName("image_list")
    @Expose
    private ArrayList<ImageItemBean> imageItemBeanArrayList;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public ArrayList<ImageItemBean> getImageItemBeanArrayList() {
        return imageItemBeanArrayList;
    }
}
