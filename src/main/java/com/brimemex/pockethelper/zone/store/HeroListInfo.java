/*
 * Gson holder for a hero list response, built like GoodListInfo except that the hero items come
 * from the key heros_list instead of goods_list. The filter items from filter_box are the same
 * bean type that FilterListStore caches.
 */
package com.brimemex.pockethelper.zone.store;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.zone.store.bean.HeroItemBean;
import com.brimemex.pockethelper.zone.store.bean.filterbox.FilterItemBean;

import java.util.ArrayList;

public class HeroListInfo {
	@SerializedName("filter_box")
	@Expose
	private ArrayList<FilterItemBean> filterBox;
	@SerializedName("heros_list")
	@Expose
	private ArrayList<HeroItemBean> heroList;
	
	
	public HeroListInfo(){}
	/**
	 * Keeps the given list references as they are; either may be null.
	 */
	public HeroListInfo(ArrayList<FilterItemBean> fbeans, ArrayList<HeroItemBean> hbeans){
		this.filterBox = fbeans;
		this.heroList = hbeans;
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
