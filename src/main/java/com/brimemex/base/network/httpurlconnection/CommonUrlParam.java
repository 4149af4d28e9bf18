/*
 * Builds request parameters as a copy of the caller's map plus platform and, when a user is logged
 * in, uid and token. screen_width is added only for the app server.
 */
package com.brimemex.base.network.httpurlconnection;

import android.content.Context;

import com.brimemex.base.user.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 每个请求都带的公共参数，加在调用者参数的副本上
 */
public class CommonUrlParam {
	/** 屏幕宽度（像素），由启动页写入 */
	public static int SCREEN_WIDTH;

	/** 应用服务器：platform、screen_width（服务器据此压缩回复）及登录用户 */
	public static Map<String, String> addCommonParams(Context context, Map<String, String> params) {
		Map<String, String> p = addForumCommonParams(context, params);
		// Put last, so it overrides any screen_width the caller passed. If SCREEN_WIDTH was never
		// set, it sends 0.
		p.put("screen_width", String.valueOf(SCREEN_WIDTH));
		return p;
	}

	/** 论坛：platform及登录用户，不带screen_width */
	public static Map<String, String> addForumCommonParams(Context context, Map<String, String> params) {
		// A null map yields just the common keys, and the caller's own map is never modified.
		Map<String, String> p = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
		p.put("platform", "android");
		UserManager um = UserManager.getInstance(context);
		if (um.isLogined()) {
			p.put("uid", um.getUser().getUserId());
			p.put("token", um.getUser().getToken());
		}
		return p;
	}
}
