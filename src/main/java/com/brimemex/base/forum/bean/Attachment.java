/*
 * Gson model of one reply attachment that reads only the @Expose fields, mapping the JSON keys
 * aid, isimage and filename onto id, isImage and name.
 */
package com.brimemex.base.forum.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 回帖附件
 */
public class Attachment implements Serializable {
    @SerializedName("aid")
    @Expose
    private int id;

    // 1或-1为图片
    @SerializedName("isimage")
    @Expose
    private int isImage;

    @Expose
    private String url;

    @SerializedName("filename")
    @Expose
    private String name;

    public int getId() {
        return id;
    }

    public int getIsImage() {
        return isImage;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
