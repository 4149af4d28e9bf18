/*
 * Holds one match filter group parsed from JSON as a type, a name and a list of KVBean pairs. It
 * also has two in-memory fields without Gson annotations: filters, which is the pair values joined
 * with '@', and lastPos. The constructor and setFilters(ArrayList) build filters from a list, and
 * setFilters(String) replaces it outright.
 */
package com.brimemex.pockethelper.zone.store.bean.heromatch;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.zone.store.bean.KVBean;

import java.util.ArrayList;

public class MatchFilterItemBean {

    /**
     * Only values are joined and keys are dropped, so for values 1 and 2 this holds "1@2@".
     */
    private String filters = "";

    private int lastPos = 0;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("data")
    private ArrayList<KVBean> kvBeanArrayList;

    public MatchFilterItemBean() {
    }

    public MatchFilterItemBean(String type, String name, ArrayList<KVBean> kvBeanArrayList) {
        this.type = type;
        this.name = name;
        this.kvBeanArrayList = kvBeanArrayList;
        for(KVBean kvBean:kvBeanArrayList){
            filters = filters + kvBean.getValue() + "@";
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<KVBean> getKvBeanArrayList() {
        return kvBeanArrayList;
    }

    public void setKvBeanArrayList(ArrayList<KVBean> kvBeanArrayList) {
        this.kvBeanArrayList = kvBeanArrayList;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    /**
     * Appends to whatever filters already holds. Calling setFilters("") first rebuilds the string
     * from a new list instead of extending it.
     */
    public void setFilters(ArrayList<KVBean> kvBeanArrayList){
        for(KVBean kvBean:kvBeanArrayList){
            filters = filters+kvBean.getValue()+"@";
        }
    }

    public int getLastPos() {
        return lastPos;
    }

    public void setLastPos(int lastPos) {
        this.lastPos = lastPos;
    }
}
