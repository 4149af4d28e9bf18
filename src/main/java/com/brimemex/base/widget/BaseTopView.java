/*
 * A custom top bar that inflates a fixed layout into itself and offers setters for a left image,
 * left text, title, right image and right text. Both constructors inflate the layout with this
 * view as parent and attach it, then look up the five child views once. Every setter afterwards
 * writes straight to one of those cached children. The text setters also force their view visible,
 * and the click setters turn clickability on with a listener or off for null.
 */
package com.brimemex.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brimemex.base.R;

/**
 * 自制ActionBar，可定制顶部的实际效果
 * 
 */
public class BaseTopView extends RelativeLayout {
    /** 根视图 */
    private View mRootView;
    /** 左边图片(左上角返回图标) */
    private ImageView mBackImage;
    /** 右边图片(右上角图标) */
    private ImageView mNextImage;
    /** 标题文字 */
    private TextView mTitleText;
    /** 左边文字 */
    private TextView mBackText;
    /** 右边文字 */
    private TextView mNextText;

    public BaseTopView(Context context) {
        super(context);
        // Inflating with attachToRoot true adds the layout's views under this RelativeLayout and
        // returns this view itself, so mRootView is the bar rather than the layout's own root.
        mRootView = LayoutInflater.from(context).inflate(R.layout.view_base_top, this, true);
        // Must run after the inflate above: the lookups find nothing before the children are
        // attached, and every setter would then fail on a null field.
        initSubviews();
    }

    /**
     * 重载父类构造函数，在加载自定义视图的时候，系统会调用此构造函数
     * 
     * @param context
     * @param attrs
     */
    public BaseTopView(Context context, AttributeSet attrs) {
        // Used when the bar is declared in an XML layout; the attributes go only to the
        // RelativeLayout superclass and are not read for the bar's content.
        super(context, attrs);

        mRootView = LayoutInflater.from(context).inflate(R.layout.view_base_top, this, true);
        initSubviews();
    }

    /**
     * 初始化控件
     */
    private void initSubviews() {
        // Each id must exist in the inflated layout with the matching widget type, or the cast
        // throws ClassCastException; an id that is absent leaves its field null.
        mBackImage = (ImageView) mRootView.findViewById(R.id.top_back_image);
        mNextImage = (ImageView) mRootView.findViewById(R.id.top_next_image);
        mTitleText = (TextView) mRootView.findViewById(R.id.top_title_text);
        mBackText = (TextView) mRootView.findViewById(R.id.top_back_text);
        mNextText = (TextView) mRootView.findViewById(R.id.top_next_text);
    }

    /**
     * 设置 返回键图片(左上角))是否显示
     * 
     * @param status invisible为隐藏, visible为显示
     */
    public void setBackImageVisibility(int status) {
        // status takes the View visibility constants; View.GONE also removes the image from
        // layout, while INVISIBLE keeps its space.
        this.mBackImage.setVisibility(status);
    }

    /**
     * 设置返回按钮图片
     * 
     * @param id
     */
    public void setBackImage(int id) {
        this.mBackImage.setImageResource(id);
    }

    /**
     * 设置返回按钮监听器
     * 
     * @param listener
     */
    public void setBackImageClick(View.OnClickListener listener) {
        // Null switches clickability off instead of passing null on, so an earlier listener is not
        // replaced but stops receiving taps; a non-null listener turns clickability back on.
        if (null == listener) {
            this.mBackImage.setClickable(false);
        } else {
            this.mBackImage.setClickable(true);
            this.mBackImage.setOnClickListener(listener);
        }
    }

    /**
     * 设置 下一步的图片(右上角) 是否显示
     * 
     * @param status invisible为隐藏, visible为显示
     */
    public void setNextImageVisibility(int status) {
        this.mNextImage.setVisibility(status);
    }

    /**
     * 设置下一步按钮图片
     * 
     * @param id
     */
    public void setNextImage(int id) {
        this.mNextImage.setImageResource(id);
    }

    /**
     * 设置 下一步按钮监听器
     * 
     * @param listener
     */
    public void setNextImageClick(View.OnClickListener listener) {
        // Same null handling as setBackImageClick, applied to the right image.
        if (null == listener) {
            this.mNextImage.setClickable(false);
        } else {
            this.mNextImage.setClickable(true);
            this.mNextImage.setOnClickListener(listener);
        }
    }

    /**
     * 设置 头部左边的文字是否可见
     * 
     * 
     * @param status invisible为隐藏, visible为显示
     */
    public void setBackTextVisibility(int status) {
        this.mBackText.setVisibility(status);
    }

    /**
     * 设置顶部 左边文字的内容
     * 
     * @param str
     */
    public void setBackText(String str) {
        // Setting text also makes the left text visible, so text hidden with setBackTextVisibility
        // shows again after this call.
        this.mBackText.setText(str);
        this.mBackText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置 左边文字按钮监听器
     * 
     * @param listener
     */
    public void setBackTextClick(View.OnClickListener listener) {
        // Same null handling as setBackImageClick, applied to the left text.
        if (null == listener) {
            this.mBackText.setClickable(false);
        } else {
            this.mBackText.setClickable(true);
            this.mBackText.setOnClickListener(listener);
        }
    }

    /**
     * 设置 下一步的文字(右上角) 是否显示
     * 
     * @param status invisible为隐藏, visible为显示
     */
    public void setNextTextVisibility(int status) {
        this.mNextText.setVisibility(status);
    }

    /**
     * 设置头部右边的文字
     * 
     * @param str
     */
    public void setNextText(String str) {
        // Like setBackText, this also forces the right text visible.
        this.mNextText.setText(str);
        this.mNextText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置右边文字的颜色
     * 
     * @param color
     */
    public void setNextTextColor(int color) {
        // color is a packed ARGB int, not a color resource id; resolve a resource before passing
        // it.
        this.mNextText.setTextColor(color);
    }

    /**
     * 设置 下一步的按钮监听器
     * 
     * @param listener
     */
    public void setNextTextClick(View.OnClickListener listener) {
        // Same null handling as setBackImageClick, applied to the right text.
        if (null == listener) {
            this.mNextText.setClickable(false);
        } else {
            this.mNextText.setClickable(true);
            this.mNextText.setOnClickListener(listener);
        }
    }

    /**
     * 设置 是否显示title文字
     * 
     * @param status invisible为隐藏, visible为显示
     */
    public void setTitleTextVisibility(int status) {
        this.mTitleText.setVisibility(status);
    }

    /**
     * 设置标题的title
     * 
     * @param str
     */
    public void setTitleText(String str) {
        // Like setBackText, this also forces the title visible.
        this.mTitleText.setText(str);
        this.mTitleText.setVisibility(View.VISIBLE);
    }

    /**
     * 设置中间title文字的颜色
     * 
     * @param color
     */
    public void setTitleTextColor(int color) {
        // Takes a packed ARGB int, as setNextTextColor does.
        this.mTitleText.setTextColor(color);
    }

    /**
     * 设置标题的监听器
     * 
     * @param listener
     */
    public void setTitleTextClick(View.OnClickListener listener) {
        // Same null handling as setBackImageClick, applied to the title.
        if (null == listener) {
            this.mTitleText.setClickable(false);
        } else {
            this.mTitleText.setClickable(true);
            this.mTitleText.setOnClickListener(listener);
        }
    }
}
