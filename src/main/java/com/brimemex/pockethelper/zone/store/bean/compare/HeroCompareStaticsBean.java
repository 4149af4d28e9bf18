/*
 * Gson model of one side of a comparison: image, name, star and category text, a list of icons
 * from icon_list and a nested attribute box from attribute_box. Any key missing from the JSON
 * leaves its field null, including the list and the box.
 */
package com.brimemex.pockethelper.zone.store.bean.compare;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.zone.store.bean.attributebox.AttributeBoxBean;

import java.util.ArrayList;

public class HeroCompareStaticsBean {
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("star")
    @Expose
    private String star;
    @SerializedName("category")
    @Expose
    private String category;
    /**
     * The elements are HeroCompareIconBean, which has the same fields as IconBean.
     */
    @SerializedName("icon_list")
    @Expose
    private ArrayList<HeroCompareIconBean> heroCompareIconBeanArrayList;
    @SerializedName("attribute_box")
    @Expose
    private AttributeBoxBean attributeBoxBean;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getStar() {
        return star;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<HeroCompareIconBean> getHeroCompareIconBeanArrayList() {
        return heroCompareIconBeanArrayList;
    }

    public AttributeBoxBean getAttributeBoxBean() {
        return attributeBoxBean;
    }
}
