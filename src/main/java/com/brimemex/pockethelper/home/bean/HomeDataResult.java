/*
 * Models the home content response as a list of zones, each with a type string, a detail string
 * and the HomeBaseBean items for that zone. The four constants are type values that callers can
 * compare with HomeZoneBean.getType to choose how a zone is shown.
 */
package com.brimemex.pockethelper.home.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeDataResult {
	public static final String HEAD_BOX = "head_box";
	public static final String PREVIEW_BOX = "preview_box";
	public static final String RECOMMEND_BOX = "recommend_box";
	public static final String FUNCTIONS_BOX = "function_box";

	@SerializedName("zone_list")
	@Expose
	private List<HomeZoneBean> zone_list;

	public List<HomeZoneBean> getZone_list() {
		return zone_list;
	}

	public static class HomeZoneBean {
		@SerializedName("type")
		@Expose
		private String type;
		@SerializedName("detail")
		@Expose
		private String detail;
		@SerializedName("datas")
		@Expose
		private List<HomeBaseBean> datas;

		public String getDetail() {
			return detail;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public List<HomeBaseBean> getDatas() {
			return datas;
		}

	}

}
