/*
 * Represents one filter group, read from JSON as a type, a name and a list of KVBean pairs, and
 * stored by ORMLite in the filteritem table. The pair list is not a database column, so the
 * constructor and setFilters flatten it into two '@'-terminated strings, filter_key and
 * filter_value, which are saved in its place. The row id, key, is category followed by type.
 * lastPos carries neither Gson nor ORMLite annotations and lives only in memory.
 */
package com.brimemex.pockethelper.zone.store.bean.filterbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brimemex.pockethelper.zone.store.bean.KVBean;

import java.util.ArrayList;

@DatabaseTable(tableName = "filteritem")
public class FilterItemBean {

    /**
     * Both strings start empty so that appending gives "a@b@" and not a leading "null".
     */
    @DatabaseField
    private String filter_key="";

    @DatabaseField
    private String filter_value = "";

    private int lastPos = 0;

    @DatabaseField(id = true)
    private String key;

    @DatabaseField
    private String category;

    @Expose
    @SerializedName("type")
    @DatabaseField
    private String type;

    @Expose
    @SerializedName("name")
    @DatabaseField
    private String name;

    @Expose
    @SerializedName("data")
    private ArrayList<KVBean> kvBeanArrayList;

    public FilterItemBean(){
    }

    /**
     * The list must be non-null because the loop walks it. For pairs (a,1) and (b,2), filter_key
     * becomes "a@b@" and filter_value "1@2@". With category "hero" and type "role", key becomes
     * "herorole".
     */
    public FilterItemBean(String ca,String type, String name, ArrayList<KVBean> kvBeanArrayList) {
        this.category = ca;
        this.type = type;
        this.name = name;
        this.kvBeanArrayList = kvBeanArrayList;
        for(KVBean kvBean:kvBeanArrayList){
            filter_key = filter_key + kvBean.getKey() + "@";
            filter_value = filter_value + kvBean.getValue() + "@";
        }
        key = category + type;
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

    public String getFilter_key() {
        return filter_key;
    }

    public void setFilter_key(String filter_key) {
        this.filter_key = filter_key;
    }

    public String getFilter_value() {
        return filter_value;
    }

    public void setFilter_value(String filter_value) {
        this.filter_value = filter_value;
    }

    /**
     * Appends to the current strings without clearing them, so calling this after the constructor
     * with the same list doubles each entry, as in "a@b@a@b@".
     */
    public void setFilters(ArrayList<KVBean> kvBeanArrayList){
        for(KVBean kvBean:kvBeanArrayList){
            filter_key = filter_key+kvBean.getKey()+"@";
            filter_value = filter_value+kvBean.getValue()+"@";
        }
    }

    public int getLastPos() {
        return lastPos;
    }

    public void setLastPos(int lastPos) {
        this.lastPos = lastPos;
    }
}
