/*
 * Gson holder for a match list response: image box entries from zone_list, match filter items from
 * filter_box, and paging data from down_offset and total_number.
 */
package com.brimemex.pockethelper.zone.store;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brimemex.pockethelper.zone.store.bean.heromatch.MatchFilterItemBean;
import com.brimemex.pockethelper.zone.store.bean.imagebox.ImageBoxBean;

import java.util.ArrayList;

public class MatchListInfo {
	@SerializedName("zone_list")
	@Expose
	private ArrayList<ImageBoxBean> matchList;
	@SerializedName("filter_box")
	@Expose
	private ArrayList<MatchFilterItemBean> filterBox;
	/**
	 * Both paging values arrive and stay as strings; a caller that needs numbers must parse them
	 * and handle null when a key is absent.
	 */
	@SerializedName("down_offset")
	@Expose
	private String down_offset;
	@SerializedName("total_number")
	@Expose
	private String total_number;
	
	public String getDown_offset() {
		return down_offset;
	}
	public void setDown_offset(String down_offset) {
		this.down_offset = down_offset;
	}
	public String getTotal_number() {
		return total_number;
	}
	public void setTotal_number(String total_number) {
		this.total_number = total_number;
	}
	public ArrayList<MatchFilterItemBean> getFilterBox() {
		return filterBox;
	}
	public void setFilterBox(ArrayList<MatchFilterItemBean> filterBox) {
		this.filterBox = filterBox;
	}
	public ArrayList<ImageBoxBean> getMatchList() {
		return matchList;
	}
	public void setMatchList(ArrayList<ImageBoxBean> matchList) {
		this.matchList = matchList;
	}
	
}
