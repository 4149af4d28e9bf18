/*
 * Registers every activity with AppManager for its whole lifetime, so AppManager can finish it by
 * type or all at once.
 */
package com.brimemex.base.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brimemex.base.app.AppManager;

/**
 * Activity基类：只负责在AppManager中登记与注销，不设置布局，不做统计。
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removal comes before super.onDestroy, mirroring registration after super.onCreate.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
