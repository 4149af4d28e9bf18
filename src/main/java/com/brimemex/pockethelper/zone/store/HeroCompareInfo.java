/*
 * Gson holder for a hero comparison response: a title, the edit_recommend and restrain texts, and
 * a list of per-hero statistics beans, each mapped from the JSON key named in SerializedName.
 */
package com.brimemex.pockethelper.zone.store;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.zone.store.bean.compare.HeroCompareStaticsBean;

import java.util.ArrayList;

public class HeroCompareInfo {
	@SerializedName("title")
	@Expose
	private String title;
	@SerializedName("edit_recommend")
	@Expose
	private String edit_recommend;
	@SerializedName("restrain")
	@Expose
	private String restrain;
	/**
	 * The JSON key heros_statics_list feeds this list; Gson leaves it null when the key is
	 * missing, so readers must check it before iterating.
	 */
	@SerializedName("heros_statics_list")
	@Expose
	private ArrayList<HeroCompareStaticsBean> heroCompareStaticsBeanArrayList;
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getEdit_recommend() {
		return edit_recommend;
	}
	public void setEdit_recommend(String edit_recommend) {
		this.edit_recommend = edit_recommend;
	}
	public String getRestrain() {
		return restrain;
	}
	public void setRestrain(String restrain) {
		this.restrain = restrain;
	}
	public ArrayList<HeroCompareStaticsBean> getHeroCompareStaticsBeanArrayList() {
		return heroCompareStaticsBeanArrayList;
	}
	public void setHeroCompareStaticsBeanArrayList(
			ArrayList<HeroCompareStaticsBean> heroCompareStaticsBeanArrayList) {
		this.heroCompareStaticsBeanArrayList = heroCompareStaticsBeanArrayList;
	}
	
}
