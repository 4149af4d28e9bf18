/*
 * Holds the aid string that Gson reads from an image upload response.
 */
package com.brimemex.base.forum.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class UploadImageBean implements Serializable {
	@Expose
    public String  aid;
}
