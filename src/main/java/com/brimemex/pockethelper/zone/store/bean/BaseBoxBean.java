/*
 * Holds the single "type" string that Gson maps to and from JSON; the empty constructor leaves it
 * null until Gson or setType fills it.
 */
package com.brimemex.pockethelper.zone.store.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseBoxBean {
    @SerializedName("type")
    @Expose
    private String type;

    public BaseBoxBean(String type){
        this.type = type;
    }

    public BaseBoxBean(){
    
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
