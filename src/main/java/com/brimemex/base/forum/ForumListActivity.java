/*
 * Shows one forum's thread list with pull-to-refresh at both ends, a header that toggles pinned
 * posts, and a page counter. Every load goes through GetPostListTask, which fetches from
 * ForumStore off the main thread. A null lastId reloads from the first page and replaces the
 * contents of mPostList, while a lastId appends the page after it. mPostList is one shared object
 * the adapter is built on, so loads clear and refill its lists in place, and updateListView then
 * creates or notifies the adapter. Tapping a row opens the post detail for a result, and a
 * returned reply count is written into that row.
 */
package com.brimemex.base.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidplus.ui.ToastManager;
import com.androidplus.util.LogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brimemex.base.app.AppManager;
import com.brimemex.base.forum.bean.PostBean;
import com.brimemex.base.forum.bean.PostList;
import com.brimemex.base.forum.store.ForumStore;
import com.brimemex.base.network.Result;
import com.brimemex.base.ui.BaseActivity;
import com.brimemex.base.ui.refresh.GameRefreshListHelp;
import com.brimemex.base.util.LoadingHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ForumListActivity extends BaseActivity {
	private static final String EXTRA_FID = "fId";
	private static final String EXTRA_GNAME = "GameName";
	private static final int REQUEST_CODE_POSTDETAILACTIVITY = 15;
	private PullToRefreshListView mPullRefreshListView;
	private ImageView mBottomRefreshBtn;
	/**
	 * Created once and never reassigned; the adapter is built on this object, so loads change its
	 * lists in place.
	 */
	private PostList mPostList = new PostList(new ArrayList<PostBean>(),
			new ArrayList<PostBean>());
	/**
	 * Toggled by the header button and handed to the adapter on each notify.
	 */
	private boolean mIsShowTopPost = false;
	private ForumListAdapter mForumListAdapter;
	private Animation animation;
	// 置顶帖的文本框
	private TextView mTopPostSwitchBtn;
	private LinearLayout mTopPostLayout;
	private TextView mBottomPageTextView;
	/**
	 * 1-based page shown in the footer; reset to 1 on a fresh load.
	 */
	private int mPage = 1;
	private ProgressBar mBottomProgressBar;
	private ImageView mBackImg;
	private TextView mTopTitleBtn;
	private TextView mTopRightBtn;
	private TextView mTopCloseBtn;
	private LoadingHelper mLoadingHelper;
	private boolean floatFlag=false;
	private String mGameName="论坛";
	/**
	 * Adapter index, header rows excluded, of the row last opened; onActivityResult updates the
	 * post at this index.
	 */
	private int mStartPostDetailPosition;

	private String fId = null;

	/**
	 * floatFlag also adds FLAG_ACTIVITY_NEW_TASK, letting a non-Activity context start it;
	 * initView then shows a close button in place of the back arrow.
	 */
	public static Intent getLaunchIntent(Context context, String fId, String gameName, boolean floatFlag) {
		Intent intent = new Intent(context, ForumListActivity.class);
		intent.putExtra(EXTRA_FID, fId);
		intent.putExtra(EXTRA_GNAME, gameName);
		intent.putExtra("float",floatFlag);
		if(floatFlag){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: views are found first, extras are read before initView uses the title and
		// float flag, and setViewActions runs after initView has created the header button it
		// wires.
		initViews();
		// 设置debug
		LogUtils.setDebug(true);
		fId = getIntent().getStringExtra(EXTRA_FID);
		// getStringExtra returns null when the extra is absent, replacing the default title with
		// null.
		mGameName = getIntent().getStringExtra(EXTRA_GNAME);
		floatFlag= getIntent().getBooleanExtra("float",false);
		initView();
		setViewActions();
		// The first load shows the loading view so that a failure can offer retry.
		new GetPostListTask(null,true).execute();
	}

	private void initViews() {
		setContentView(R.layout.forum_activity_list);
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list);
		mBottomRefreshBtn = (ImageView) this
				.findViewById(R.id.forum_list_bottom_refresh);
		mBottomPageTextView = (TextView) this.findViewById(R.id.forum_lis_page);
		mBottomProgressBar = (ProgressBar) this
				.findViewById(R.id.forum_list_bottom_progressbar);

		mBackImg = (ImageView) this.findViewById(R.id.img_top_back);
		mTopTitleBtn = (TextView) this.findViewById(R.id.text_top_title);
		mTopRightBtn = (TextView) this.findViewById(R.id.text_top_right);
		mTopCloseBtn = (TextView)this.findViewById(R.id.text_close);
	}

	private void initView() {
		animation = GameRefreshListHelp.initRotateAnimation();
		mTopTitleBtn.setText(mGameName);
		if(floatFlag){
			mBackImg.setVisibility(View.GONE);
			mTopCloseBtn.setVisibility(View.VISIBLE);
		}else{
			mBackImg.setVisibility(View.VISIBLE);
			mTopCloseBtn.setVisibility(View.GONE);
		}
		initRefreshListView();
		setLoading();
		setTopPostStatusView();
	}

	/**
	 * 初始化下拉刷新的视图
	 *
	 */
	private void initRefreshListView() {
		// 设置刷新模式
		mPullRefreshListView.setMode(Mode.BOTH);
		// 设置刷新监听
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down reloads from the first page without the loading overlay.
						new GetPostListTask(null,false).execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// mPage is raised before the request; onPostExecute lowers it again if
						// this load fails.
						mPage++;
						// The last id of what is loaded is the cursor for the next page.
						new GetPostListTask(mPostList.getLastId(),false).execute();
					}
				});
	}

	private void setLoading() {
		mLoadingHelper = new LoadingHelper(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetPostListTask(null,true).execute();
			}
		});
		// Loading and retry views are placed in the list's parent; a retry tap restarts a
		// first-page load with the loading view.
		mLoadingHelper.onCreateView(LayoutInflater.from(this),
				(ViewGroup) mPullRefreshListView.getParent());
	}

	/**
	 * 设置置顶帖的视图
	 *
	 */
	private void setTopPostStatusView() {
		// The header is inflated and added once, and later calls only rewrite its text. Adding it
		// raises the list's header count, which the item click handler subtracts.
		if (mTopPostSwitchBtn == null) {
			mTopPostLayout = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.forum_top_bt, null);
			mTopPostSwitchBtn = (TextView) mTopPostLayout
					.findViewById(R.id.forum_top_post);
			mPullRefreshListView.getRefreshableView().addHeaderView(
					mTopPostLayout);
		}

		if (mIsShowTopPost) {
			// 当置顶贴为展开状态时
			SpannableString spantext = new SpannableString("收起置顶帖  ");

			Drawable d = getResources().getDrawable(
					R.drawable.forumlist_label_up);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
			ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			// In "收起置顶帖  " the five characters take indices 0 to 4, so span 6 to 7 puts the up
			// arrow over the second trailing space.
			spantext.setSpan(imageSpan, 6, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			mTopPostSwitchBtn.setText(spantext);
		} else {
			// 当置顶贴为收起状态时
			SpannableString spantext = new SpannableString(" 展开置顶帖   ");

			Drawable d = getResources().getDrawable(
					R.drawable.forumlist_label_unfold);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicWidth());
			ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			// " 展开置顶帖   " has a leading space, five characters at 1 to 5 and spaces at 6 to 8; the
			// arrow covers index 7.
			spantext.setSpan(imageSpan, 7, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			

			Drawable redPointDrawable = getResources().getDrawable(R.drawable.forum_head_red_point);
	        redPointDrawable.setBounds(0, 0, redPointDrawable.getIntrinsicWidth(), redPointDrawable.getIntrinsicWidth());
	        ImageSpan redPointImageSpan = new ImageSpan(redPointDrawable,ImageSpan.ALIGN_BOTTOM);  
			// The red dot replaces the leading space at index 0.
			spantext.setSpan(redPointImageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			

			mTopPostSwitchBtn.setText(spantext);
		}
	}
	
	private void setViewActions() {
		mBackImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 // 关闭当前的Activity
                finish();
			}
		});

		mTopCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishAllActivity();
			}
		});

		mTopRightBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//点击发表按钮的友盟统计
				MobclickAgent.onEvent(ForumListActivity.this,
						"action_bbs_publish");
				
				Intent intent = PublishPostActivity.getLaunchIntent(ForumListActivity.this, fId);
				startActivity(intent);
			}
		});
        
    	mTopPostSwitchBtn.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// With no pinned posts the toggle stays as it is and a toast explains why.
    			if (mPostList.getToplist().size()==0) {
    			    ToastManager.getInstance(ForumListActivity.this).makeToast(
    			            ForumListActivity.this.getResources().getString(R.string.forumlist_toppost_empty), false);
    			} else {
    			    mIsShowTopPost = !mIsShowTopPost;
                    setTopPostStatusView();
                    updateListView(false);
    			}

    		}
    	});
    	
    	mBottomRefreshBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads the first page without the overlay; the spinning animation is cleared in
				// onPostExecute whatever the result.
				new GetPostListTask(null,false).execute();
				mBottomRefreshBtn.startAnimation(animation);
			}
		});
    	mPullRefreshListView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {

				// pos counts header rows; for example, with one header the first post arrives as
				// pos 1 and maps to adapter index 0.
				int position = pos - mPullRefreshListView.getRefreshableView().getHeaderViewsCount();

				PostBean postBean = mForumListAdapter.getItem(position);
				startActivityForResult(PostDetailActivity.getLaunchIntent(ForumListActivity.this, postBean.getId()),REQUEST_CODE_POSTDETAILACTIVITY);
				mStartPostDetailPosition = position;
			}
		});

    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful reply from the detail screen changes the list.
		if (requestCode == REQUEST_CODE_POSTDETAILACTIVITY && resultCode == PostDetailActivity.RESULT_CODE_REPLY_SUCCESS) {

			String replyNum = data.getStringExtra("replyNum");
			PostBean postBean = mForumListAdapter != null ? mForumListAdapter.getItem(mStartPostDetailPosition) : null;

			// The reply count is written only when present and the row exists; notify redraws it.
			if (mForumListAdapter != null && !TextUtils.isEmpty(replyNum) && postBean != null) {
				postBean.setReply(replyNum);
				mForumListAdapter.notifyDataSetChanged();
			}
		}
	}

	    /**
	     * One load per instance: an empty or null lastId means the first page, otherwise the page
	     * after that id. showLoading decides whether the loading and retry views are used.
	     */
	    private class GetPostListTask extends AsyncTask<Integer, Integer, Result<PostList>> {
    	
        private boolean showLoading;
        private String lastId;

        public GetPostListTask(String lastId,boolean showLoading) {
            this.showLoading = showLoading;
            this.lastId = lastId;
        }

        @Override
        protected void onPreExecute() {
        		
            if (showLoading) {
                mLoadingHelper.showLoadingView();
            }
            super.onPreExecute();
        }
    	
    	@Override
    	protected Result<PostList> doInBackground(Integer... params) {
    		// Runs off the main thread; fId is read from the activity.
    		return new ForumStore(ForumListActivity.this).getPostList(fId, lastId);
    	}
    	
    	@Override
    	protected void onPostExecute(Result<PostList> result) {
    		super.onPostExecute(result);
    		
    		if (mPullRefreshListView.isRefreshing()) {  
    			mPullRefreshListView.onRefreshComplete();  
            }
    		
    		PostList postList = result.getResult();
    		
    		if (result.getCode() == 0) {
    			mLoadingHelper.showContentView();
    			// Cursor and page total are taken from every successful response, whether fresh or
    			// appended.
    			mPostList.setLastId(postList.getLastId());
    			mPostList.setPageSum(postList.getPageSum());
    			if (TextUtils.isEmpty(lastId)) {
    				mPage = 1;
    				// Clearing and refilling, rather than assigning new lists, keeps the lists the
    				// adapter was built on; a null post list adds nothing.
    				mPostList.getToplist().clear();
    				mPostList.getPostlist().clear();
    				
    				if (postList.getPostlist() != null) {
    					mPostList.getPostlist().addAll(postList.getPostlist());
    				}
    				mPostList.getToplist().addAll(postList.getToplist());
    				// true scrolls back to the top after a fresh load.
    				updateListView(true);
    			}else{
    				if (postList.getPostlist() != null) {
    					mPostList.getPostlist().addAll(postList.getPostlist());
    				}
    				updateListView(false);
    			}
    			
    			// An empty lastId means there is no further page, so pull-up is turned off; a
    			// nonempty one turns it back on.
    			if(TextUtils.isEmpty(postList.getLastId())){
    				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
    			}else{
    			    mPullRefreshListView.setMode(Mode.BOTH);
    			}
    			// The footer reads page over total, for example 2/5.
    			mBottomPageTextView.setText(mPage+"/"+postList.getPageSum());
    		}else{
    			// Only pull-up loads carry a lastId, so only they undo their mPage++. For example,
    			// page 3 pulled to 4 that fails returns to 3, and the >1 check keeps it at least
    			// 1.
    			if (mPage>1 && !TextUtils.isEmpty(lastId)) {
    				mPage--;
				}
    			// Loads without the overlay show no error; only the pull and button animations
    			// stop.
    			if (showLoading) {
    				mLoadingHelper.showRetryView(result.getMsg());
				}
    		}
    		mBottomRefreshBtn.clearAnimation();
    	}
    }

    /**
     * The first call creates the adapter over mPostList and sets it on the list. Later calls
     * notify it with the current pinned-post toggle and, when asked, jump to the top.
     */
    private void updateListView(boolean isFocusTop){
        if (mForumListAdapter == null) {
            mForumListAdapter = new ForumListAdapter(this, mPostList);
            mPullRefreshListView.getRefreshableView().setAdapter(mForumListAdapter);
        } else {
            mForumListAdapter.notifyDataSetChanged(mIsShowTopPost);
            if(isFocusTop){
            	mPullRefreshListView.getRefreshableView().setSelection(0);
            }
        }
    }


}
