/*
 * Supplies a pull-to-refresh header for GameRefreshListView. getRefreshHeader stores two layout
 * resource ids, which the list inflates later, and returns a header whose callbacks turn the given
 * view once when a pull starts and stop it when the pull passes the release threshold. The two
 * static factories build rotations about the view's own centre: one loops forever and one plays
 * once.
 */
package com.brimemex.base.ui.refresh;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class GameRefreshListHelp {
	
	/**
	 * The ids are only stored here and are inflated when the returned header is passed to
	 * GameRefreshListView.setRefreshPull. refreshView is the view that gets animated and is
	 * separate from those ids.
	 */
	public static GameRefreshListView.RefreshPull getRefreshHeader(int headViewid,int ImageViewId,View refreshView){
		RefreshHeader header  = new RefreshHeader(refreshView);
		header.setRefreshRootView(headViewid);
		header.setRefreshImageView(ImageViewId);
		return header;
	}
	
	private static class RefreshHeader extends GameRefreshListView.RefreshPull {

		private RotateAnimation mRotateAnimation;
		private View mRefreshView;
		private ViewGroup.MarginLayoutParams params;

		public RefreshHeader(View view) {
			mRotateAnimation = initRotateAnimation();
			mRefreshView = view;
		}
		
		@Override
		public void onInit(View view) {
		}

		@Override
		public void onPull(View view) {
			// Clearing first means each re-entry into the pull state starts a fresh turn from 0
			// degrees instead of building on one already running.
			mRefreshView.clearAnimation();
			mRefreshView.startAnimation(initShowAnimation());
		}

		@Override
		public void onRefresh(View view) {
			mRefreshView.clearAnimation();
		}

		@Override
		public void onRefreing(View view) {
		}

		@Override
		public void onDone(View view) {
		}
	}
	
	  public static RotateAnimation initRotateAnimation() {
	        // A pivot of 0.5/0.5 relative to self spins the view about its own centre, and linear
	        // interpolation gives a steady 360 degrees per 2000 ms.
	        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        ra.setDuration(2000);       
	        ra.setRepeatCount(Animation.INFINITE);                  
	        ra.setRepeatMode(Animation.RESTART);
	        ra.setInterpolator(new LinearInterpolator());
	        return ra;
	    }
	  
	  public static RotateAnimation initShowAnimation() {
	        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	        ra.setDuration(2000);
	        ra.setInterpolator(new LinearInterpolator());
	        return ra;
	    }
}
