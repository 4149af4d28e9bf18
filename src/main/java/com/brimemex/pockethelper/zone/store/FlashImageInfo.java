/*
 * Gson holder for one flash image entry: its URL plus start and end times, each mapped from the
 * JSON key named in SerializedName.
 */
package com.brimemex.pockethelper.zone.store;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlashImageInfo {
	@SerializedName("flash_url")
	@Expose
	private String flash_url;
	/**
	 * Times are stored exactly as the JSON gives them; nothing here parses them or checks their
	 * format or order.
	 */
	@SerializedName("flash_start_time")
	@Expose
	private String flash_start_time;
	@SerializedName("flash_end_time")
	@Expose
	private String flash_end_time;
	
	
	public String getFlash_url() {
		return flash_url;
	}
	public void setFlash_url(String flash_url) {
		this.flash_url = flash_url;
	}
	public String getFlash_start_time() {
		return flash_start_time;
	}
	public void setFlash_start_time(String flash_start_time) {
		this.flash_start_time = flash_start_time;
	}
	public String getFlash_end_time() {
		return flash_end_time;
	}
	public void setFlash_end_time(String flash_end_time) {
		this.flash_end_time = flash_end_time;
	}
	
	
}
