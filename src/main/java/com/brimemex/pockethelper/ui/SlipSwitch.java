/*
 * Draws a two-state slide switch from three bitmaps: an on background, an off background and a
 * knob. A drag moves the knob under the finger, and releasing it sets the state by which half of
 * the background the finger ends on. The state is read on each redraw: during a drag the knob
 * follows mCurrentX, otherwise it rests at one end according to mIsSwitchOn. The registered
 * listener is told only when a touch release actually flips the state, not when the state is set
 * in code.
 */
package com.brimemex.pockethelper.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brimemex.pockethelper.R;

public class SlipSwitch extends View implements View.OnTouchListener {
    private boolean mIsSlipping = false;
    private boolean mIsSwitchOn = false;
    private boolean mIsSwitchListenerOn = false;
    private Bitmap mSwitch_on_Bkg, mSwitch_off_Bkg, mSlip_Btn;
    /**
     * Rest positions of the knob: off at the left edge and on flush with the right edge of the
     * background.
     */
    private Rect mOn_Rect, mOff_Rect;

    private float mCurrentX, mPreviousX;
    private OnSwitchListener mOnSwitchListener;

    public SlipSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlipSwitch(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOnTouchListener(this);
        setImageResource(R.drawable.btn_slip_bg_on, R.drawable.btn_slip_bg_off, R.drawable.btn_off_on);
    }

    /**
     * Also recomputes the knob rest rectangles. With a 100px-wide off background and a 40px knob,
     * mOn_Rect spans 60 to 100 and mOff_Rect spans 0 to 40.
     */
    protected void setImageResource(int open, int close, int btn) {
        mSwitch_on_Bkg = BitmapFactory.decodeResource(getResources(), open);
        mSwitch_off_Bkg = BitmapFactory.decodeResource(getResources(), close);

        mSlip_Btn = BitmapFactory.decodeResource(getResources(), btn);

        mOn_Rect = new Rect(mSwitch_off_Bkg.getWidth() - mSlip_Btn.getWidth(), 0, mSwitch_off_Bkg.getWidth(),
                mSlip_Btn.getHeight());
        mOff_Rect = new Rect(0, 0, mSlip_Btn.getWidth(), mSlip_Btn.getHeight());
    }

    /**
     * Like updateSwitchState, this sets the state and redraws without calling the listener.
     */
    public void setSwitchState(boolean open) {
        mIsSwitchOn = open;
        invalidate();
    }

    public boolean isSwitchOn() {
        return mIsSwitchOn;
    }

    protected boolean getSwitchState() {
        return mIsSwitchOn;
    }

    public void updateSwitchState(boolean open) {
        mIsSwitchOn = open;
        invalidate();
    }

    /**
     * The background first follows the finger's side of the center. When not dragging, the
     * background for the stored state is drawn over it. The knob's left edge is then clamped to
     * the background. For example, with a 100px background and a 40px knob, a finger at 10 gives
     * -10 and is clamped to 0, a finger at 50 gives 30, and a finger at 90 gives 70 and is clamped
     * to 60.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float fLeft_SlipBtn;
        if (mCurrentX < (mSwitch_on_Bkg.getWidth() / 2)) {
            canvas.drawBitmap(mSwitch_off_Bkg, matrix, paint);
        } else {
            canvas.drawBitmap(mSwitch_on_Bkg, matrix, paint);
        }
        if (mIsSlipping) {
            if (mCurrentX > mSwitch_on_Bkg.getWidth())
            {
                fLeft_SlipBtn = mSwitch_on_Bkg.getWidth() - mSlip_Btn.getWidth();
            } else {
                fLeft_SlipBtn = mCurrentX - mSlip_Btn.getWidth() / 2;
            }
        }
        else {
            if (mIsSwitchOn) {
                fLeft_SlipBtn = mOn_Rect.left;
                canvas.drawBitmap(mSwitch_on_Bkg, matrix, paint);
            } else {
                fLeft_SlipBtn = mOff_Rect.left;
                canvas.drawBitmap(mSwitch_off_Bkg, matrix, paint);
            }
        }

        if (fLeft_SlipBtn < 0) {
            fLeft_SlipBtn = 0;
        } else if (fLeft_SlipBtn > mSwitch_on_Bkg.getWidth() - mSlip_Btn.getWidth()) {
            fLeft_SlipBtn = mSwitch_on_Bkg.getWidth() - mSlip_Btn.getWidth();
        }

        canvas.drawBitmap(mSlip_Btn, fLeft_SlipBtn, 0, paint);
    }

    /**
     * Ignores the measure specs and always sizes the view to the on background bitmap.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mSwitch_on_Bkg.getWidth(), mSwitch_on_Bkg.getHeight());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Asks the parent not to intercept, so a scrolling container does not take over
                // the horizontal drag. This request is made even when the touch then falls outside
                // the bitmap.
                getParent().requestDisallowInterceptTouchEvent(true);

                // A press right of or below the background returns false before the invalidate, so
                // no drag starts and the state is unchanged.
                if (event.getX() > mSwitch_on_Bkg.getWidth() || event.getY() > mSwitch_on_Bkg.getHeight()) {
                    return false;
                }
                mIsSlipping = true;
                mPreviousX = event.getX();
                mCurrentX = mPreviousX;
                break;

            case MotionEvent.ACTION_MOVE:
                mCurrentX = event.getX();
                break;

            // Release at or past half the background width turns the switch on. The half uses
            // integer division, so for a 101px width a release at x=50 counts as on.
            case MotionEvent.ACTION_UP:
                mIsSlipping = false;
                boolean previous_Swtich = mIsSwitchOn;
                if (event.getX() >= mSwitch_on_Bkg.getWidth() / 2) {
                    mIsSwitchOn = true;
                } else {
                    mIsSwitchOn = false;
                }

                // This flag is only set with a listener, so it guards the call against a null
                // listener; it fires only when the state actually changed.
                if (mIsSwitchListenerOn) {
                    if (previous_Swtich != mIsSwitchOn) {
                        mOnSwitchListener.onSwitched(mIsSwitchOn);
                    }
                }
                break;

            // A cancelled gesture is settled the same way as a release, using the last reported x.
            case MotionEvent.ACTION_CANCEL:
                mIsSlipping = false;
                boolean previous_Swtich2 = mIsSwitchOn;
                if (event.getX() >= mSwitch_on_Bkg.getWidth() / 2) {
                    mIsSwitchOn = true;
                } else {
                    mIsSwitchOn = false;
                }

                if (mIsSwitchListenerOn) {
                    if (previous_Swtich2 != mIsSwitchOn) {
                        mOnSwitchListener.onSwitched(mIsSwitchOn);
                    }
                }
                break;

            default:
                break;
        }

        invalidate();
        return true;
    }

    public void setOnSwitchListener(OnSwitchListener onSwitch) {
        mOnSwitchListener = onSwitch;
        mIsSwitchListenerOn = true;
    }

    public interface OnSwitchListener {
        void onSwitched(boolean isSwitchOn);
    }
}
