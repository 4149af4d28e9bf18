/*
 * Shows an ImageView as an overlay window that follows the user's finger and, on release, slides
 * back to the left screen edge. onTouchEvent records where the finger pressed inside the view, and
 * updateViewPosition writes the window's top-left into layout params shared through the
 * application object. On release, a background thread sends a message every 10 ms, and the Handler
 * moves x 60 px left per message until it reaches 0. A release within 5 px of the press counts as
 * a click and calls the listener stored by setOnClickListener.
 */
package com.brimemex.pockethelper.service;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.brimemex.pockethelper.PocketHelperApplication;
import com.brimemex.pockethelper.R;

import java.io.IOException;
import java.io.InputStream;

public class MyFloatImageView extends ImageView {

    private WindowManager windowManager;
    /**
     * Taken from the application object, so any other code holding these params sees the moves;
     * the view must already be in the window manager for updateViewLayout to work.
     */
    private WindowManager.LayoutParams windowManagerParams;
    // moves the view 60px towards the left edge per message
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each step moves x 60 px left and stops at 0. For example, 130 becomes 70, then 10,
            // then 0; a negative x, past the left edge, becomes 0 at once. Once x is 0, further
            // messages change nothing.
            if (windowManagerParams.x != 0) {
                int tempX = windowManagerParams.x - 60;
                if (tempX < 0) {
                    windowManagerParams.x = 0;
                } else {
                    windowManagerParams.x = tempX;
                }
                windowManager.updateViewLayout(MyFloatImageView.this, windowManagerParams);
            }
        }
    };

    /**
     * Finger offset inside the view at press time, subtracted so the same point of the view stays
     * under the finger.
     */
    private float mTouchX;
    private float mTouchY;
    /**
     * Last raw touch position, with y measured from below the status bar.
     */
    private float x;
    private float y;
    /**
     * Press position, used on release to tell a tap from a drag.
     */
    private float mStartY;
    private float mStartX;
    private Context context;
    private View.OnClickListener mClickListener;

    public MyFloatImageView(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManagerParams = ((PocketHelperApplication) getContext().getApplicationContext()).getImageParams();
        setImageResource(R.drawable.icon_game);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect frame = new Rect();
        getWindowVisibleDisplayFrame(frame);
        // The top of the visible frame is taken as the status bar height.
        int statusBarHeight = frame.top;
        x = event.getRawX();
        y = event.getRawY() - statusBarHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setImageResource(R.drawable.float_press);

                // Example: a press at 20,30 inside the view, at raw 220,430 with a 50 px status
                // bar, gives y 380, so the params become 200,350 as the finger moves.
                mTouchX = event.getX();
                mTouchY = event.getY();
                mStartX = x;
                mStartY = y;
                break;
            case MotionEvent.ACTION_MOVE:

                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                setImageResource(R.drawable.icon_game);

                updateViewPosition();
                updateViewForGame();
                // Offsets are cleared after the final position update; the next press sets them
                // again.
                mTouchY = 0;
                mTouchX = 0;
                // A tap moved less than 5 px on each axis, e.g. press at 100,100 and release at
                // 103,98; the slide to the edge has already been started either way.
                if (Math.abs(x - mStartX) < 5 && Math.abs(y - mStartY) < 5) {
                    if (mClickListener != null) {

                        mClickListener.onClick(this);
                    }
                }

                break;
        }
        return true;

    }

    /**
     * After a 100 ms pause, the thread sends a message every 10 ms until the Handler has brought x
     * to 0; from x 300 that takes five steps, and extra messages do nothing once x is 0.
     */
    private void updateViewForGame() {
        if (handler != null) {
            Thread mAnimationThread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(100);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    while (windowManagerParams.x != 0) {
                        try {
                            sleep(10);
                            handler.sendEmptyMessage(0);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
            };
            mAnimationThread.start();
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Kept here instead of being passed to the superclass, so the listener is called only from
        // the release check in onTouchEvent.
        this.mClickListener = l;
    }

    /**
     * Places the window so the press point inside the view stays under the finger.
     */
    private void updateViewPosition() {
        windowManagerParams.x = (int) (x - mTouchX);
        windowManagerParams.y = (int) (y - mTouchY);
        windowManager.updateViewLayout(this, windowManagerParams);
    }

    /**
     * Opens an asset by file name, wraps the stream in a BitmapDrawable and closes the stream
     * before returning the drawable.
     */
    private Drawable getDrawableByName(String s) {
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(s);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapDrawable bd = new BitmapDrawable(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bd;
    }
}
