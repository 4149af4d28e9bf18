/*
 * Wraps the data map in ShareParams, lets the optional callback edit them, then starts the
 * platform's share.
 */
package com.tortatix.tiger.sharewarpper.common;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

/**
 * 按分享数据生成平台的ShareParams，交给回调修改后分享；结果回到平台已设置的监听。
 */
public class ShareCore {
	private ShareContentCustomizeCallback customizeCallback;

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public boolean share(Platform plat, HashMap<String, Object> data) {
		Platform.ShareParams sp = new Platform.ShareParams(data);
		// The callback runs before `plat.share`, so its edits are what gets sent; with none, the
		// params go out exactly as built from the map.
		if (customizeCallback != null) {
			customizeCallback.onShare(plat, sp);
		}
		plat.share(sp);
		return true;
	}
}
