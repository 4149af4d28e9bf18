package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;

/**
 * Stand-in for ShareSDK's entry point: no service behind it, the platforms are local stand-ins.
 */
public class ShareSDK {

    /**
     * Empty in this stub, while ShareSDK's initSDK sets the SDK up for the app.
     */
    public static void initSDK(Context ctx) {
    }

    public static void stopSDK(Context ctx) {
    }

    public static Platform[] getPlatformList() {
        String[] names = {SinaWeibo.NAME, TencentWeibo.NAME, QQ.NAME, "Wechat", "WechatMoments", "QZone"};
        Platform[] list = new Platform[names.length];
        for (int i = 0; i < names.length; i++) {
            list[i] = new Platform(names[i]);
        }
        return list;
    }

    public static void logDemoEvent(int code, Platform platform) {
    }
}
