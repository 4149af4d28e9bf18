package com.tortatix.tiger.sharewarpper.common;

import cn.sharesdk.framework.Platform;

/**
 * 分享内容指定回调。
 * 使用该接口在ShareParams对象中设置自定义的分享内容
 */
public interface ShareContentCustomizeCallback {
	/**
	 * 分享前会调用此方法对要分享的内容进行重新指定
	 *
	 * @param platform 平台对象
	 * @param paramsToShare 要分享的参数内容对象
	 */
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
