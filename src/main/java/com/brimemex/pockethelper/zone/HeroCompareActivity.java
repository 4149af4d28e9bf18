/*
 * Hosts one HeroCompareFragment in a container layout and supplies it with the two hero ids that
 * getLaunchIntent packs into a Bundle under "hero_compare_extra". That Bundle becomes the
 * fragment's arguments on first creation and on each new intent. A returned Bundle under the same
 * key goes to refreshCompare.
 */
package com.brimemex.pockethelper.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brimemex.base.ui.BaseActivity;
import com.brimemex.pockethelper.R;

/**
 * @Description: 英雄对比。
 */
public class HeroCompareActivity extends BaseActivity {
	private HeroCompareFragment mHeroCompareFragment;

	/**
	 * The ids travel inside a nested Bundle rather than as direct extras, so readers must call
	 * getBundleExtra with the same key.
	 */
	public static Intent getLaunchIntent(Context context, String heroId_1,
			String heroId_2) {
		Intent intent = new Intent(context, HeroCompareActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("hero_compare_hero_id_1",
				heroId_1);
		bundle.putString("hero_compare_hero_id_2",
				heroId_2);
		intent.putExtra("hero_compare_extra", bundle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container_activity);
		// A recreated activity keeps its restored fragment.
		if (savedInstanceState != null) {
			mHeroCompareFragment = (HeroCompareFragment) getSupportFragmentManager().findFragmentById(R.id.activity_content);
			return;
		}
		mHeroCompareFragment = (HeroCompareFragment) Fragment.instantiate(this,
				HeroCompareFragment.class.getName(), getIntent()
						.getBundleExtra(
								"hero_compare_extra"));
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_content, mHeroCompareFragment)
				.commitAllowingStateLoss();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent replaces the shown fragment with a fresh one built from the new ids.
		mHeroCompareFragment = (HeroCompareFragment) Fragment.instantiate(this,
				HeroCompareFragment.class.getName(), intent
						.getBundleExtra(
								"hero_compare_extra"));
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_content, mHeroCompareFragment)
				.commitAllowingStateLoss();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted; only RESULT_OK with data updates the comparison in place.
		if (resultCode == RESULT_OK && data != null) {
			mHeroCompareFragment.refreshCompare(data.getBundleExtra("hero_compare_extra"));
		}
	}
}
