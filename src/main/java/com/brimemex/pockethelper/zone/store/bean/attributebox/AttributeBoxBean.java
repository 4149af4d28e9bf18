/*
 * Holds one attribute box parsed from JSON: a title, a button string and a list of
 * AttributeItemBean entries, plus the type string kept by BaseBoxBean. Gson fills the fields
 * through their @SerializedName keys, while the constructor and setters let code build or change a
 * box directly.
 */
package com.brimemex.pockethelper.zone.store.bean.attributebox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.zone.store.bean.BaseBoxBean;

import java.util.ArrayList;

public class AttributeBoxBean extends BaseBoxBean {

    @Expose
    @SerializedName("title")
    private String title;

    /**
     * The JSON key is the singular "button", and its value is held as one String rather than a
     * list.
     */
    @Expose
    @SerializedName("button")
    private String buttons;

    @Expose
    @SerializedName("attribute_list")
    private ArrayList<AttributeItemBean> attributeList;

    /**
     * type goes to BaseBoxBean; the other three arguments are stored by reference as given.
     */
    public AttributeBoxBean(String type, String title, String buttons, ArrayList<AttributeItemBean> attributeList) {
        super(type);
        this.title = title;
        this.buttons = buttons;
        this.attributeList = attributeList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getButtons() {
        return buttons;
    }

    public void setButtons(String buttons) {
        this.buttons = buttons;
    }

    public ArrayList<AttributeItemBean> getAttributeList() {
        return attributeList;
    }

    public void setAttributeList(ArrayList<AttributeItemBean> attributeList) {
        this.attributeList = attributeList;
    }
}
