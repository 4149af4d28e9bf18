package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK's PlatformDb: a fixed account of one platform.
 */
public class PlatformDb {
    private final String platform;

    PlatformDb(String platformName) {
        platform = platformName.toLowerCase();
    }

    public String getUserId() {
        return platform + "_10001";
    }

    public String getUserName() {
        return platform + "_user";
    }

    public String getUserIcon() {
        return "http://img.gamesite.example/avatar/" + platform + ".png";
    }

    /** m或f */
    public String getUserGender() {
        return "m";
    }
}
