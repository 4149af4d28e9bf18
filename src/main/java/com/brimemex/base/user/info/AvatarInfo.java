/*
 * Gson reads only the icon key from the avatar-change reply.
 */
package com.brimemex.base.user.info;

import com.google.gson.annotations.Expose;

/**
 * 修改头像的返回：新头像地址
 */
public class AvatarInfo {
	@Expose
	private String icon;

	public String getIcon() {
		return icon;
	}
}
