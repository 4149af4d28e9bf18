/*
 * Supplies a ready-made pull-to-refresh header for RefreshListView. getRefreshHeader returns a
 * RefreshHeader bound to a header layout, and the list later calls its hooks as the pull changes
 * state. onInit looks up the arrow, progress bar and tip text and builds two 200 ms arrow
 * rotations. onPull, onRefresh, onRefreing and onDone then swap visibility, animation and tip text
 * for each stage.
 */
package com.brimemex.base.widget;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brimemex.base.R;

public class RefreshListHelp {

    /**
     * 自定义的ListView的刷新效果
     * 
     * @return
     */
    public static RefreshListView.RefreshPull getRefreshHeader(){
        // Only the layout id is set here; the view is inflated later, when this header is passed
        // to RefreshListView.setRefreshPull.
        RefreshHeader header = new RefreshHeader();
    	header.setView(R.layout.refresh_listview_refresh_header);
        return header;
    }

    private static class RefreshHeader extends RefreshListView.RefreshPull {

        /**
         * 显示箭头imageview
         */
        private ImageView arrowImageView;

        /**
         * 更新显示状态progressBar
         */
        private ProgressBar progressBar;

        /**
         * 提示文字
         */
        private TextView tipsTextView;

        /**
         * 箭头动画
         */
        private RotateAnimation arrowUpAnimation, arrowDownAnimation;

        @Override
        public void onInit(View view){
            arrowImageView = (ImageView) view.findViewById(R.id.head_arrowImageView);
            progressBar = (ProgressBar) view.findViewById(R.id.head_progressBar);
            tipsTextView = (TextView) view.findViewById(R.id.head_tipsTextView);

            // Rotates about the arrow's own centre (0.5, 0.5 of its size) from 0 to 180 degrees;
            // fill-after keeps the arrow flipped once the animation ends.
            arrowUpAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            arrowUpAnimation.setInterpolator(new LinearInterpolator());
            arrowUpAnimation.setDuration(200);
            arrowUpAnimation.setFillAfter(true);
            // The reverse turn, 180 back to 0, run when the drag falls back below the release
            // distance.
            arrowDownAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            arrowDownAnimation.setInterpolator(new LinearInterpolator());
            arrowDownAnimation.setDuration(200);
            arrowDownAnimation.setFillAfter(true);
        }

        @Override
        public void onPull(View view){
            progressBar.setVisibility(View.GONE);
            tipsTextView.setVisibility(View.VISIBLE);
            arrowImageView.clearAnimation();
            // clearAnimation first stops any rotation still running, so the new one starts cleanly
            // from its own start angle.
            arrowImageView.startAnimation(arrowDownAnimation);
            tipsTextView.setText(R.string.pull_to_refresh_pull_label);
        }

        @Override
        public void onRefresh(View view){
            arrowImageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            tipsTextView.setVisibility(View.VISIBLE);
            arrowImageView.clearAnimation();
            arrowImageView.startAnimation(arrowUpAnimation);
            tipsTextView.setText(R.string.pull_to_refresh_release_label);
        }

        @Override
        public void onRefreing(View view){
            progressBar.setVisibility(View.VISIBLE);
            arrowImageView.clearAnimation();
            // The arrow is hidden while loading and is shown again only by onDone or onRefresh.
            arrowImageView.setVisibility(View.GONE);
            tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
        }

        @Override
        public void onDone(View view){
            progressBar.setVisibility(View.GONE);
            arrowImageView.clearAnimation();
            arrowImageView.setVisibility(View.VISIBLE);
            tipsTextView.setText(R.string.pull_to_refresh_pull_label);
        }
    }
}
