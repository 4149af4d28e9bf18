/*
 * Shows the about screen with the app's version name, fixed contact text, a back button and an
 * update check. ViewMappingUtil.mapView binds the view fields from their ViewMapping ids, so it
 * must run in onCreate before initViews uses them. Tapping check update runs UpgradeHelper. Once
 * that reports the newest version, the flag skips any further checks and the button only shows a
 * toast.
 */
package com.brimemex.pockethelper.person;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidplus.ui.ToastManager;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.util.ViewMapping;
import com.brimemex.base.util.ViewMappingUtil;
import com.brimemex.pockethelper.R;
import com.brimemex.pockethelper.upgrade.UpgradeHelper;

/**
 * 关于页面
 * 
 */
@ViewMapping(id = R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    @ViewMapping(id = R.id.top_return)
    TextView top_return;
    @ViewMapping(id = R.id.tv_verson_code)
    TextView tv_verson_code;
    @ViewMapping(id = R.id.tv_update_time)
    TextView tv_update_time;
    @ViewMapping(id = R.id.check_update)
    Button check_update;

    /**
     * Set only by the onNewestVersion callback and never reset, so it holds for the lifetime of
     * this activity instance.
     */
    private boolean isNewestVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewMappingUtil.mapView(this, this);

        initViews();
    }

    private void initViews() {
        tv_verson_code.setText("V "+getVersionName());
        // Fills the three placeholders in order. The full-width spaces in the labels pad the
        // two-character label so that all three labels line up.
        tv_update_time.setText(String.format("更新时间：%s\n官　　网：%s\nＱＱ　群：%s", "2015/2/10",
                "help.example", "100000000"));

        top_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        check_update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once the newest version is known, shows the same toast that onNewestVersion
                // shows, without running another check.
                if (isNewestVersion) {
                    ToastManager.getInstance(AboutActivity.this).makeToast(getResources().getString(
                            R.string.upgrade_latest), false);
                } else {
                    checkVersion();
                }
            }
        });
    }

    private void checkVersion() {
        new UpgradeHelper(this, new UpgradeHelper.OnApkUpgradeChecked() {

            @Override
            public void onNewestVersion() {
                isNewestVersion = true;
                ToastManager.getInstance(AboutActivity.this).makeToast(getResources().getString(
                        R.string.upgrade_latest), false);
            }

            @Override
            public void onForceClose() {
            }
        }).start(true);
    }

    /**
     * Looks up this app's own package with flags 0, which is enough to read versionName.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

}
