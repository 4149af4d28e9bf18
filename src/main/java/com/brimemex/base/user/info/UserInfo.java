/*
 * Plain holder that Gson fills from the @Expose fields and that UserManager copies to and from
 * preferences field by field. Every value is a string, including level and the scores. A field
 * added here must also be added to UserManager.getUser and setUser, or it will not be stored.
 */
package com.brimemex.base.user.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 用户信息，与服务器返回的字段一致
 */
public class UserInfo {
	/**
	 * The JSON keys userid, username and email differ from the field names userId, userName and
	 * mail.
	 */
	@SerializedName("userid")
	@Expose
	private String userId;
	@SerializedName("username")
	@Expose
	private String userName;
	/**
	 * UserManager.isLogined needs both this and the user id to be non-empty.
	 */
	@Expose
	private String token;
	@Expose
	private String gender;
	@Expose
	private String icon;
	@Expose
	private String phone;
	@SerializedName("email")
	@Expose
	private String mail;
	@Expose
	private String level;
	@Expose
	private String battery;
	/**
	 * These keep the server's underscored names, and so do their getters and setters.
	 */
	@Expose
	private String current_score;
	@Expose
	private String need_score;
	@Expose
	private String user_group;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getCurrent_score() {
		return current_score;
	}

	public void setCurrent_score(String current_score) {
		this.current_score = current_score;
	}

	public String getNeed_score() {
		return need_score;
	}

	public void setNeed_score(String need_score) {
		this.need_score = need_score;
	}

	public String getUser_group() {
		return user_group;
	}

	public void setUser_group(String user_group) {
		this.user_group = user_group;
	}
}
