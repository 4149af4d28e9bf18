package cn.sharesdk.tencent.weibo;

/**
 * Stand-in for ShareSDK's Tencent Weibo platform; only its name is used.
 */
public class TencentWeibo {
    public static final String NAME = "TencentWeibo";
}
