/*
 * Extends ListView with an optional pull-to-refresh header (RefreshPull) and an auto-loading
 * footer (RefreshMore), each installed once through its setter. The list registers itself as its
 * own scroll listener and forwards every scroll callback to the caller's listener. onScroll
 * recomputes the mode on each call: PULL at the top of the list, MORE at the last item, which
 * starts a footer load at once, or PUSH when the bottom is fully visible and no footer helper is
 * set. The touch handlers then pass vertical drags in PULL mode to the header. After each load the
 * caller must call refreshComplete or refreshFail to clear the refreshing flag.
 */
package com.brimemex.base.ui.refresh;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidplus.util.LayoutUtil;

public class GameRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private RefreshPull refreshPull;
	private RefreshMore refreshMore;
	/**
	 * Set when a pull refresh or footer load starts and cleared only by refreshComplete or
	 * refreshFail. While it is set, onTouchEvent skips drag handling and onScroll starts no new
	 * footer load.
	 */
	private boolean refreshing = false;
	/**
	 * Recomputed on every onScroll call. The touch handlers act on state only while this is true,
	 * so state can hold an old mode while this is false.
	 */
	private boolean hasState;
	private static final int PULL = 1;
	private static final int MORE = 3;
	private static final int PUSH = 2;
	
	private int state = 0;
	private float distanceY;
	private float distanceX;
	private float lastY;
	private float lastX;
	private int startX;
	private int startY;
	private boolean pullInit = false;
	private boolean moreInit = false;
	/**
	 * Set through setNoMore, or by onScroll once every row fits on screen. While it is true,
	 * footer loading stays off.
	 */
	boolean noMore = false;
	
	private OnScrollListener mOnScrollListener;	
	
	public GameRefreshListView(Context context) {
		super(context);
		init();
	}
	
	public GameRefreshListView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init();
	}
	
	public GameRefreshListView(Context context,AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		init();
	}

	private void init(){
		// Registers with the base class directly. The overridden setOnScrollListener below only
		// stores the caller's listener, so the list keeps receiving scroll callbacks and forwards
		// them.
		super.setOnScrollListener(this);
	}

	public void setRefreshPull(RefreshPull refreshPull,OnPullRefreshListener listener){
		// Only the first helper is installed and later calls are ignored, because init adds views
		// to the list.
		if(!pullInit){
			pullInit = true;
			this.refreshPull = refreshPull;
			this.refreshPull.init(this,listener,getContext());
		}
	}
	
	public String getHeadViewClass(){
		// Valid only after setRefreshPull, because refreshPull is null until then.
		return refreshPull.getHeadViewClass();
	}
	
	public void setRefreshMore(RefreshMore refreshMore,OnMoreListener listener){
		if(!moreInit){
			moreInit = true;
			this.refreshMore = refreshMore;
			this.refreshMore.init(this,listener,getContext());
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			if(moreInit){
				// With a footer helper, footer loading is switched off when there are data rows
				// and every row is already visible, since there is nothing to scroll to. Example:
				// 2 pull headers, 1 footer and 5 data rows give 8 items; if all 8 are visible,
				// noMore becomes true.
				if(!noMore && firstVisibleItem == getFirstVisiblePosition() && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()){
					if(totalItemCount <= visibleItemCount){
						noMore = true;
					}
				}
			}

		hasState = false;
		// The branches are checked in order, so the top of the list wins: with both helpers, a
		// list showing item 0 is never in MORE mode.
		if(pullInit && firstVisibleItem == 0 ){
			hasState = true;
			state = PULL;
		}else if (moreInit && !noMore && !refreshing && refreshMore.state != RefreshMore.STATE_RETRY && view.getLastVisiblePosition() == view.getCount() - 1){
			// Reaching the last item, footer included, starts a load at once. This is skipped when
			// loading is off, a load is running, or the last load failed and is waiting for retry.
			hasState = true;
			state = MORE;
			moreRefresh();
		}else if(!moreInit && firstVisibleItem + visibleItemCount == totalItemCount) {
			View lastItem = view.getChildAt(visibleItemCount - 1);
			Rect rect;
			if (lastItem != null) {
			    rect = new Rect();
			    lastItem.getLocalVisibleRect(rect);
			    if (lastItem.getHeight() == rect.bottom) {
			    	hasState = true;
					state = PUSH;
			    }
			}
         }
		
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) { 

        if (hasState) {  
            switch(ev.getAction()) {  
                case MotionEvent.ACTION_DOWN: {  
                	lastX = ev.getX(); 
        			lastY = ev.getY();
        			distanceY = 0;
        			distanceX = 0;
                    if(state == PULL || state == PUSH){
                    	// startY is also stored here because when a child handles ACTION_DOWN, the
                    	// list's onTouchEvent never receives it, yet later intercepted moves are
                    	// measured from startY.
                    	startY = (int)lastY;
					}
                    break;  
                }
    			case MotionEvent.ACTION_MOVE:{
    				float Y = ev.getY();
    				float X = ev.getX();
    				// Travel accumulates along both axes from ACTION_DOWN onward. Example: moves
    				// of (dx 10, dy 3) then (dx 2, dy 4) give X 12 and Y 7, so the gesture is not
    				// intercepted.
    				distanceX = distanceX + Math.abs(X - lastX); 
    				distanceY = distanceY + Math.abs(Y - lastY);
    				lastX = X;
    				lastY = Y; 
    				// not a vertical drag: leave the gesture to the children
    				if( distanceY < distanceX ){
							return false;
    				}
    				break;
    			}
			default:
				break;
            }  
        }  
          
        return super.onInterceptTouchEvent(ev);  
    }  
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling runs only while a mode is active and nothing is loading. The base ListView
		// still receives every event at the end, so normal scrolling keeps working.
		if(hasState && !refreshing){
			switch(ev.getAction()){
				case MotionEvent.ACTION_DOWN:{
					if(state == PULL || state == PUSH ){
		    			startY = (int)ev.getY();
		    		}
					break;
	    		}
				case MotionEvent.ACTION_MOVE:{
					if(state == PULL ){
						// Each move passes the finger's start Y to the header, which measures the
						// drag from that point.
						refreshPull.pullRefresh(startY , ev);
					}else if (state == PUSH){
					}
					break;
				}
				case MotionEvent.ACTION_UP:{
					if(state == PULL ){
						refreshPull.release();
					}else if (state == PUSH){
						
					}
					break;
				}
				default:break;
			}
		}else{
			// Lifting the finger in PULL mode still runs release after scrolling away from the
			// top, so a partly pulled header collapses. During a refresh, release changes nothing
			// because the header is in PULL_REFRESHING.
			if(ev.getAction() == MotionEvent.ACTION_UP && state == PULL ){
				refreshPull.release();
			}
		}
		
		return super.onTouchEvent(ev);
	}

	/**
	 * The helper whose load is running is finished. Clearing refreshing re-enables touch
	 * handling and auto-load.
	 */
	public void refreshComplete() {
		// Pull is checked first, so if both helpers are marked as loading, only the header is
		// reset.
		if(pullInit && refreshPull.state == RefreshPull.PULL_REFRESHING){
			refreshPull.done();
		}else if(moreInit && refreshMore.state == RefreshMore.STATE_LOADING){
			refreshMore.done();
		}
		refreshing = false;
	}
	
	public void refreshFail(){
		if(pullInit && refreshPull.state == RefreshPull.PULL_REFRESHING){
			refreshPull.done();
		}else if(moreInit && refreshMore.state == RefreshMore.STATE_LOADING){
			// A failed footer load moves to retry state, which blocks auto-load in onScroll until
			// RefreshMore.retry starts a new load. A failed pull collapses the header just as a
			// successful one does.
			refreshMore.fail();
		}
		refreshing = false;
	}
	
	public void setNoMore(boolean notMore){
		noMore = notMore;
	}
	
	private void moreRefresh(){
		// The flag stays set until refreshComplete or refreshFail. loadMore itself does nothing
		// while a load is already in STATE_LOADING.
		refreshing = true;
		refreshMore.loadMore(noMore);
	}
	
	public interface OnMoreListener {
		void onMore(); 
	}  

	public interface OnPullRefreshListener { 
		void onPullRefresh(); 
	} 
	
	/**
	 * A subclass passes a footer layout id to setView before handing the helper to setRefreshMore,
	 * and implements the callbacks. The state moves from DONE to LOADING, then to DONE or RETRY.
	 */
	public static abstract class RefreshMore{
		private GameRefreshListView refreshListView;
		private OnMoreListener moreListener;
		private static final int STATE_LOADING = 0x1;
		private static final int STATE_DONE = 0x3;
		private static final int STATE_RETRY = 0X2;
		private int state = STATE_DONE;
		private static final String TAG = "RefreshPull";
		private int resid = -1;
		private View view;
		/**
		 * Must be called before setRefreshMore; without an id, init has no view and throws
		 * IllegalArgumentException.
		 */
		public final void setView(int resid){
			this.resid = resid;
		}
		public final View getView(){
			return view;
		}
		
		/*
		 * 手动重试
		 */
		public void retry(){
			loadMore(false);
		}
		
		private void init(GameRefreshListView refreshListView,OnMoreListener listener , Context context){
			this.refreshListView = refreshListView;
			this.moreListener = listener;
			if (resid != -1) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				view = layoutInflater.inflate(resid,null);
			}
			if(view == null){
				throw new IllegalArgumentException("please setView!");
			}
			// The footer stays hidden except while a load is running.
			view.setVisibility(View.GONE);
			this.refreshListView.addFooterView(view,null,false);
			onInit(view);
		}

		public void onInit(View view) {}
		public abstract void onLoading(View view); 
		public abstract void onFail(View view);
		public abstract void onDone(View view);

		private void loadMore(boolean noMore){
			// Skipping when a load is already running means repeated scroll callbacks at the
			// bottom produce one onMore per load.
			if(!noMore && state !=  STATE_LOADING){
				state = STATE_LOADING;
				onLoading(view);
				view.setVisibility(View.VISIBLE);
				moreListener.onMore();
			}
		}
		
		private void fail(){
			state = STATE_RETRY;
			onFail(view);
		}
		
		private void done(){
			state = STATE_DONE;
			view.setVisibility(View.GONE);
			onDone(view);
		}
	}
	
	/**
	 * Both resource ids must be set before setRefreshPull. A drag moves the header from DONE to
	 * PULL_To_REFRESH, and past the threshold to PULL_RELEASE_To_REFRESH. Releasing past the
	 * threshold moves it to PULL_REFRESHING, and done returns it to DONE.
	 */
	public static abstract class RefreshPull {
		private GameRefreshListView refreshListView;
		private OnPullRefreshListener pullRefreshListener;
		/**
		 * The header opens one pixel for every RATIO (2) pixels the finger drags.
		 */
		private static final int RATIO = 2;
		private static final int PULL_RELEASE_To_REFRESH = 0;
		private static final int PULL_To_REFRESH = 1;
		private static final int PULL_REFRESHING = 2;
		private static final int DONE = 3;
		private int state = DONE;
		private static final String TAG = "RefreshPull";
		private int lastMoveY;
		private int hideHeadContentHeight;
		private int checkHeight;
		private int imageresid = -1;
		private int rootresid = -1;
		private LinearLayout header;
		private View imageView;
		private LinearLayout rootView;
	
		private void init(GameRefreshListView refreshListView,OnPullRefreshListener listener , Context context){
			this.refreshListView = refreshListView;
			this.pullRefreshListener = listener;
			header = new LinearLayout(context);
			header.setLayoutParams(new AbsListView.LayoutParams(   
	                ViewGroup.LayoutParams.FILL_PARENT,   
	                ViewGroup.LayoutParams.WRAP_CONTENT));
			header.setOrientation(LinearLayout.VERTICAL);
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			rootView = (LinearLayout) layoutInflater.inflate(rootresid,null,false);
			imageView = layoutInflater.inflate(imageresid, header, false);
			if(rootView == null || imageView == null){
				throw new IllegalArgumentException("please setView!");
			}
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// The image is screen width wide at a 40:64 ratio. The header hides one sixth of that
			// height with negative padding, and checkHeight is that hidden amount minus
			// LayoutUtil.GetPixelByDIP(context, 5). Example: a 1080 px screen gives a 675 px image
			// with 112 px hidden.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dm.widthPixels, (int)(dm.widthPixels * 40.0/64.0));
			imageView.setLayoutParams(layoutParams);
			hideHeadContentHeight = (int) (dm.widthPixels * 40.0/64.0 * 1.0 / 6);	
			checkHeight = hideHeadContentHeight - LayoutUtil.GetPixelByDIP(context,5) ;
			header.setPadding(0, - hideHeadContentHeight , 0, - hideHeadContentHeight);
			header.addView(imageView, imageView.getLayoutParams());
			rootView.addView(header, 0);
			// A zero-height view is added ahead of rootView, so this helper puts two header views
			// in the list.
			TextView tv= new TextView(context);
			tv.setHeight(0);
			this.refreshListView.addHeaderView(tv, null, false);
			this.refreshListView.addHeaderView(rootView, null, false);
			onInit(rootView);
		}
		
		public final void setRefreshRootView(int resid){
			this.rootresid = resid;
		}
		
		public final void setRefreshImageView(int resid){
			this.imageresid = resid;
		}
		
		public final View getView(){
			return imageView;
		}
		
		public String getHeadViewClass(){
			return rootView.getClass().getName();
		}
		
		public void onInit(View view) {}
		
		public abstract void onPull(View view);
		public abstract void onRefresh(View view);
		public abstract void onRefreing(View view);
		public abstract void onDone(View view);
		
		private void onPullRefresh(){
			// Setting the list's flag stops drag handling until refreshComplete or refreshFail is
			// called.
			refreshListView.refreshing = true;
			if(pullRefreshListener != null){
				pullRefreshListener.onPullRefresh();
			}
		}
		
		private void release(){
			// Resetting lastMoveY makes the next drag's padding start from zero. Below the
			// threshold the header collapses; past it the header opens fully and the listener is
			// called; in any other state nothing changes.
			lastMoveY = 0;
			if (state == PULL_To_REFRESH) { 
				changeHeaderViewByState(DONE); 
			}
			if (state == PULL_RELEASE_To_REFRESH) { 
				changeHeaderViewByState(PULL_REFRESHING); 
				onPullRefresh(); 
			}
		}
		
		private void done(){
			changeHeaderViewByState(DONE);
		}
	
		private void pullRefresh(int startY , MotionEvent ev) {
			int Y = (int)ev.getY();
			// moveY is the finger's offset from startY. Example with checkHeight 97: moveY 150
			// gives 75, which stays below the threshold in PULL_To_REFRESH; 200 gives 100,
			// reaching release state; dropping back to 150 returns to PULL_To_REFRESH; any moveY
			// of 0 or less goes to DONE.
			int moveY = Y - startY;
			if (state == PULL_RELEASE_To_REFRESH) {
				// setSelection(0) keeps the list at its top while the header is dragged.
				refreshListView.setSelection(0);
				if (moveY > 0 && moveY / RATIO < checkHeight ) { 
					changeHeaderViewByState(PULL_To_REFRESH); 
				}else if(moveY <= 0){
					changeHeaderViewByState(DONE); 
				}
			}
			if (state == PULL_To_REFRESH) {
				refreshListView.setSelection(0); 
				if (moveY / RATIO >= checkHeight) { 
					changeHeaderViewByState(PULL_RELEASE_To_REFRESH);
				}
				else if(moveY <= 0){
					changeHeaderViewByState(DONE);
				}
			}
			if( state == DONE && moveY > 0){
				changeHeaderViewByState(PULL_To_REFRESH);
			}
			if (state == PULL_To_REFRESH || state == PULL_RELEASE_To_REFRESH) {
				// lastMoveY steps toward moveY one pixel at a time, and padding is set to
				// lastMoveY / RATIO minus the hidden height, never above 0. Example with 112 px
				// hidden: moveY 100 gives padding -62, and moveY 300 gives 0.
				while ( lastMoveY > moveY) {
					lastMoveY--;
					if( lastMoveY / RATIO - hideHeadContentHeight > 0)
						header.setPadding(0, 0 , 0, 0);
					else
						header.setPadding(0, lastMoveY / RATIO - hideHeadContentHeight , 0, lastMoveY / RATIO - hideHeadContentHeight);
				}
				while ( lastMoveY < moveY) {
					lastMoveY++;
					if( lastMoveY / RATIO - hideHeadContentHeight > 0)
						header.setPadding(0, 0 , 0, 0);
					else
						header.setPadding(0, lastMoveY / RATIO - hideHeadContentHeight , 0, lastMoveY / RATIO - hideHeadContentHeight);
				}
			}
		}
		
		private void changeHeaderViewByState(int state) {
			// Only PULL_REFRESHING and DONE set the padding (fully open or fully hidden); in the
			// two drag states, pullRefresh controls the padding.
			this.state = state;
			switch(state) {  
			case PULL_RELEASE_To_REFRESH:
				onRefresh(imageView);
				break;			
			case PULL_To_REFRESH:
				onPull(imageView);
				break;
			case PULL_REFRESHING:
				header.setPadding(0, 0 , 0, 0);
				onRefreing(imageView);
				break;
			case DONE:
				header.setPadding(0, - hideHeadContentHeight , 0, - hideHeadContentHeight);
				onDone(imageView);
			break;
			}
		} 
	}
}
