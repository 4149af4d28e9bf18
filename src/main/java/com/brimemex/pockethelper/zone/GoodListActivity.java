/*
 * Hosts GoodListFragment in the shared container layout, and getLaunchIntent builds the explicit
 * intent that opens it. The fragment is added only on first creation, because after recreation the
 * fragment manager restores the previous one.
 */
package com.brimemex.pockethelper.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brimemex.base.ui.BaseActivity;
import com.brimemex.pockethelper.R;

public class GoodListActivity extends BaseActivity
{
    public static Intent getLaunchIntent(Context context)
    {
        return new Intent(context, GoodListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);
        // A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss lets the transaction go ahead even if the state was already
            // saved.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_content,
                            Fragment.instantiate(this, GoodListFragment.class.getName())).commitAllowingStateLoss();
        }
    }
}
