package com.brimemex.base.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.androidplus.net.NetworkUtil;
import com.androidplus.ui.ToastManager;
import com.brimemex.base.R;
import com.brimemex.base.util.LoadingHelper;
import com.brimemex.base.widget.BaseTopView;

/**
 * 轻量级的fragment基类<br>
 * 里面包含了基本的title相关操作<br>
 * 包含的功能有<br>
 * 1.标题的显示隐藏<br>
 * 2.标题的布局，点击事件取得，自己设置<br>
 * 3.对于页面使用的基本初始化，放在init中<br>
 * 4.提示显示<br>
 */
public abstract class BaseFragment extends Fragment {

	/** 整个view的内容*/
	private View mRoot;
	/** 放入的子类布局*/
	private View mContentView;
	/** 标题栏View*/
	private BaseTopView mBaseTopView;
	/** 数据读取view*/
	private LoadingHelper mLoadingHelper;

	/**
	 * 懒加载数据读取view，失败时点击回调onFailRequest
	 * 
	 * @return
	 */
	public LoadingHelper getmLoadingHelper() {
		// Created on first use after each onCreateView and attached to that content view. Call this
		// only after onCreateView, while getContentView() is non-null. Tapping the view after a
		// failure calls onFailRequest().
		if (mLoadingHelper == null) {
			mLoadingHelper = new LoadingHelper(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onFailRequest();
				}
			});
			mLoadingHelper.onCreateView(LayoutInflater.from(getActivity()),
					getContentView());
		}
		return mLoadingHelper;
	}

	protected abstract int getLayoutId();
	
	public void onFailRequest() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mRoot != null) {
			mBaseTopView = ((BaseTopView) mRoot
					.findViewById(R.id.title_bar));
		}

		// The title bar starts hidden. It relies on onCreateView having set mRoot, because
		// otherwise mBaseTopView is null here.
		mBaseTopView.setVisibility(View.GONE);
		// init() runs after the bar is hidden, so a subclass that calls getTopView() inside init
		// shows it again.
		init();
	}

	/**
	 * 初始化view控件和数据
	 */
	protected abstract void init();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is inflated without a parent. The subclass layout is inflated against container
		// only to get its layout params, then placed into content_parent_linear to fill it.
		mRoot = inflater.inflate(R.layout.base_fragment, null);
		mContentView = inflater.inflate(getLayoutId(), container, false);
		LinearLayout contentParent = (LinearLayout) mRoot
				.findViewById(R.id.content_parent_linear);
		contentParent.addView(mContentView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// a recreated view gets a helper of its own on first use
		mLoadingHelper = null;
		return mRoot;
	}

	/**
	 * 隐藏标题栏
	 */
	public void hideTitleBar() {
		// Does nothing if the view has not been created yet.
		if (mRoot != null)
			mRoot.findViewById(R.id.title_bar).setVisibility(View.GONE);
	}

	/**
	 * 显示消息提示
	 */
	protected void showToast(String text) {
		ToastManager.getInstance(getActivity()).makeToast(text, false);
	}

	/**
	 * 显示消息提示
	 */
	protected void showToast(int textId) {
		showToast(getString(textId));
	}

	/**
	 * 检测网络连接
	 * 
	 * @return
	 */
	protected boolean isNetworkAvailable() {
		return NetworkUtil.getInstance(getActivity()).isNetworkOK();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 回退键按下，如果子类需要拦截回退键的操作，重写此方法
	 * 
	 * @return
	 */
	public boolean goBack() {
		// Return true to mark the back press as handled. The default false leaves it to the host.
		return false;
	}

	public BaseTopView getTopView() {
		// Getting the title bar also makes it visible.
		mBaseTopView.setVisibility(View.VISIBLE);
		return mBaseTopView;
	}

	public View getContentView() {
		return mContentView;
	}

	/**
	 * <p>
	 * LoadingDataType 加载数据类型
	 * </p>
	 * <p>
	 * <ul>
	 * <li>FIRST_LOADING_DATA 第一次加载缓存+网络线程</li>
	 * <li>LOADING_FROM_NET 主动同步网络数据线程</li>
	 * <li>REFRESH_DATA 刷新</li>
	 * <li>MORE_DATA 加载更多</li>
	 * <li>CACHE_DATA 加载缓存数据</li>
	 * </ul>
	 * </p>
	 */
	public enum LoadingDataType {
		FIRST_LOADING_DATA, LOADING_FROM_NET, REFRESH_DATA, MORE_DATA, CACHE_DATA
	}
}
