/*
 * Hosts LineupRecommendListFragment in the container layout and passes it, as its arguments, the
 * nested Bundle that getLaunchIntent puts in the intent. onCreate adds the fragment only on a
 * fresh start, and onNewIntent replaces it with a new one built from the new intent's Bundle.
 */
package com.brimemex.pockethelper.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brimemex.base.ui.BaseActivity;
import com.brimemex.pockethelper.R;

public class LineupRecommendListActivity extends BaseActivity

{
    /**
     * 从英雄情报入口启动
     * @param context context
     * @param heroIds 英雄ids
     * @return intent for starting this activity
     */
    public static Intent getLaunchIntent(Context context, String heroIds)
    {
        // The ids string sits inside a nested Bundle, so that Bundle can be handed unchanged to
        // the fragment as its arguments.
        Intent intent = new Intent(context, LineupRecommendListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("hero_intelligence_hero_ids", heroIds);
        intent.putExtra("hero_intelligence_extra", bundle);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);
        // Without that extra the fragment gets null arguments. A recreated activity keeps its
        // restored fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_content,
                    Fragment.instantiate(this, LineupRecommendListFragment.class.getName(),
                            getIntent().getBundleExtra("hero_intelligence_extra"))).commitAllowingStateLoss();
        }

    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // commitAllowingStateLoss lets the replace run even after state is saved, at the cost that
        // this change can be lost if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_content,
                Fragment.instantiate(this, LineupRecommendListFragment.class.getName(),
                        intent.getBundleExtra("hero_intelligence_extra"))).commitAllowingStateLoss();
    }

}
