/*
 * Draws a horizontal row of dots, one per item, centred in the view. The dot at the selected index
 * is white and the others are grey. Setting the count or the position triggers a redraw.
 */
package com.brimemex.pockethelper.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播图下方的圆点，每项一个，当前项高亮
 */
public class GalleryFocusStateBar extends View {

    private int mCount;
    int mPosition;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GalleryFocusStateBar(Context context) {
        super(context);
    }

    public GalleryFocusStateBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        mCount = count;
        invalidate();
    }

    public void setPosition(int position) {
        mPosition = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot's diameter is half the view height, and dot centres are two diameters apart.
        // Example: height 20 gives radius 5 and step 20; three dots in width 100 have centres at
        // 30, 50 and 70.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (mCount - 1)) / 2;
        for (int i = 0; i < mCount; i++) {
            mPaint.setColor(i == mPosition ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, mPaint);
        }
    }
}
