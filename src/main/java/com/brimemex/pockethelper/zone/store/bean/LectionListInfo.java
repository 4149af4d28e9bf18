/*
 * Gson target for a response that holds a filter_box list of FilterItemBean and a lections_list
 * list of HeroItemBean. Either list stays null when its key is missing from the JSON, so callers
 * must check before iterating.
 */
package com.brimemex.pockethelper.zone.store.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.zone.store.bean.filterbox.FilterItemBean;

import java.util.ArrayList;

public class LectionListInfo {
    @Expose
    @SerializedName("filter_box")
    private ArrayList<FilterItemBean> filterBox;
    @Expose
    @SerializedName("lections_list")
    private ArrayList<HeroItemBean> heroList;

    public LectionListInfo(){
    }

    /**
     * Keeps the given lists by reference, so later changes to them show through the getters.
     */
    public LectionListInfo(ArrayList<FilterItemBean> filterBox, ArrayList<HeroItemBean> heroList) {
        this.filterBox = filterBox;
        this.heroList = heroList;
    }

    public ArrayList<FilterItemBean> getFilterBox() {
        return filterBox;
    }

    public void setFilterBox(ArrayList<FilterItemBean> filterBox) {
        this.filterBox = filterBox;
    }

    public ArrayList<HeroItemBean> getHeroList() {
        return heroList;
    }

    public void setHeroList(ArrayList<HeroItemBean> heroList) {
        this.heroList = heroList;
    }
}
