/*
 * Gson model for a text box: `title` and `content` are filled from JSON keys of the same names,
 * and `@Expose` keeps them when Gson is set to skip unmarked fields.
 */
package com.brimemex.pockethelper.zone.store.bean.textbox;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.zone.store.bean.BaseBoxBean;

public class TextBoxBean extends BaseBoxBean {
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("content")
    @Expose
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
