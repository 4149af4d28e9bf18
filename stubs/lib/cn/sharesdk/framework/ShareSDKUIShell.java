package cn.sharesdk.framework;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Stand-in for ShareSDK's host Activity of a {@link FakeActivity} page (declared in the manifest).
 */
public class ShareSDKUIShell extends Activity {
    private FakeActivity page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = FakeActivity.sShowing;
        FakeActivity.sShowing = null;
        if (page == null) {
            super.finish();
            return;
        }
        page.activity = this;
        page.onCreate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page != null) {
            page.onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (page != null && page.onKeyEvent(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        if (page == null || !page.onFinish()) {
            super.finish();
        }
    }
}
