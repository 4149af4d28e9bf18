package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform: sign-in and share complete on the main thread after the call
 * returns, with an account of this platform ({@link PlatformDb}); nothing is sent anywhere.
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_EMOJI = 9;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return new PlatformDb(name);
    }

    public void removeAccount() {
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void SSOSetting(boolean disableSSO) {
    }

    /** 授权并取得用户信息，以ACTION_USER_INFOR完成 */
    public void showUser(String account) {
        complete(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        complete(ACTION_SHARE);
    }

    private void complete(final int action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, action, new HashMap<String, Object>());
                }
            }
        });
    }

    /** 分享内容；替身不发送，设置的值不保留 */
    public static class ShareParams {

        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setImageUrl(String imageUrl) {
        }
    }
}
