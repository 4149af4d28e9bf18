/*
 * Gson holder that reads the JSON array under lineup_list into image box beans, the same bean type
 * that FlyMaterialInfo reads from zone_list.
 */
package com.brimemex.pockethelper.zone.store;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.zone.store.bean.imagebox.ImageBoxBean;

import java.util.ArrayList;

public class LineupRecommendInfo {
	@SerializedName("lineup_list")
	@Expose
	private ArrayList<ImageBoxBean> imageBoxBeanArrayList;

	public ArrayList<ImageBoxBean> getImageBoxBeanArrayList() {
		return imageBoxBeanArrayList;
	}

	public void setImageBoxBeanArrayList(ArrayList<ImageBoxBean> imageBoxBeanArrayList) {
		this.imageBoxBeanArrayList = imageBoxBeanArrayList;
	}
}
