/*
 * A hero entry that Gson fills from JSON and ORMLite stores in the "heroitem" table. The
 * filter_value list is not a column; instead it is flattened into the filters string, with each
 * value followed by "@", so ["mid","mage"] becomes "mid@mage@". The primary key is category plus
 * id, so the same id under two categories is stored as two rows.
 */
package com.brimemex.pockethelper.zone.store.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "heroitem")
public class HeroItemBean {
    @SerializedName("id")
    @Expose
    @DatabaseField
    private String id;
    @SerializedName("img")
    @Expose
    @DatabaseField
    private String hero_img;
    @SerializedName("name")
    @Expose
    @DatabaseField
    private String hero_name;
    @SerializedName("filter_value")
    @Expose
    private ArrayList<String> filterValues;
    /**
     * Filled only by the five-argument constructor or setFilters(ArrayList); a bean built by the
     * empty constructor keeps "" until one of these runs.
     */
    @DatabaseField
    private String filters = "";
    /**
     * The stored primary key; the full constructor sets it, and no setter changes it.
     */
    @DatabaseField(id=true)
    private String key;
    @DatabaseField
    private String category = "";

    public HeroItemBean(){
        if(filterValues!=null) {
            for (String s : filterValues)
                filters +=s+"@";
        }
    }

    /**
     * filterValues must not be null, because it is iterated at once. For example, category "hero"
     * and id "12" give the key "hero12".
     */
    public HeroItemBean(String ca,String id, String img, String name, ArrayList<String> filterValues){
        this.category = ca;
        this.id = id;
        this.hero_img = img;
        this.hero_name = name;
        this.filterValues = filterValues;
        for (String s : this.filterValues)
            this.filters +=s+"@";
        this.key=category+id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHero_img() {
        return hero_img;
    }

    public void setHero_img(String hero_img) {
        this.hero_img = hero_img;
    }

    public String getName() {
        return hero_name;
    }

    public void setName(String name) {
        this.hero_name = name;
    }

    public ArrayList<String> getFilterValues() {
        return filterValues;
    }

    public void setFilterValues(ArrayList<String> filterValues) {
        this.filterValues = filterValues;
    }

    public String getFilters() {
        return filters;
    }

    /**
     * Appends to the current string rather than replacing it, so calling it twice with ["a"] gives
     * "a@a@"; use setFilters(String) to overwrite.
     */
    public void setFilters(ArrayList<String> filterValues) {

        for (String s : filterValues)
            this.filters +=s+"@";
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }
}
