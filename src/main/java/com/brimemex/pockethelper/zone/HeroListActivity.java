/*
 * Hosts a hero list fragment inside a generic container layout. The launch intents put the launch
 * code, and for the compare variant both hero ids, into a bundle stored under one extra. That
 * bundle becomes the fragment's arguments, both on first creation and on every new intent.
 */
package com.brimemex.pockethelper.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brimemex.base.ui.BaseActivity;
import com.brimemex.pockethelper.R;

public class HeroListActivity extends BaseActivity
{
    /**
     * Plain launch that carries only the launch code.
     */
    public static Intent getLaunchIntent(Context context, int launchFrom)
    {
        Intent intent = new Intent(context, HeroListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("hero_list_launch", launchFrom);
        intent.putExtra("hero_list_extra", bundle);
        return intent;
    }

    /**
     * Compare launch: the id keys match the ones HeroCompareFragment reads, so they can be passed
     * on to it unchanged.
     */
    public static Intent getLaunchIntent(Context context, int launchFrom, String heroId1, String heroId2)
    {
        Intent intent = new Intent(context, HeroListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("hero_list_launch", launchFrom);
        bundle.putString("hero_compare_hero_id_1", heroId1);
        bundle.putString("hero_compare_hero_id_2", heroId2);
        intent.putExtra("hero_list_extra", bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);
        // Committing with state loss allowed avoids an exception if the activity state was already
        // saved. The fragment may then be lost. A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(
                            R.id.activity_content,
                            Fragment.instantiate(this, HeroListFragment.class.getName(), getIntent().getBundleExtra(
                                    "hero_list_extra"))).commitAllowingStateLoss();
        }
    }

    /**
     * When a running instance receives a new intent, the list fragment is rebuilt from that
     * intent's bundle rather than updated in place.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(
                        R.id.activity_content,
                        Fragment.instantiate(this, HeroListFragment.class.getName(), intent.getBundleExtra(
                                "hero_list_extra"))).commitAllowingStateLoss();
    }
}
