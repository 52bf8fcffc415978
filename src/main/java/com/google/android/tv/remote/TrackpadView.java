/*
 * Tracks one gesture at a time in mPressed, mMoved and mLongPressed, which reset clears on every
 * new touch, lift and cancel. A touch down stores an anchor point and schedules mLongPress. Each
 * move of at least mStep along its larger axis sends one key, re-anchors and cancels the long
 * press. A lift sends the centre key only if neither a step nor a long press happened. Once the
 * long press has fired, moves send nothing until the finger lifts, and reset then reports the
 * release.
 */
package com.google.android.tv.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.belrivik.uptv.R;

/**
 * A touch surface for the TV's focus: each swipe step moves it one item (a D-pad direction key),
 * a tap selects (D-pad centre), and a long press holds the centre down until the finger lifts.
 */
public class TrackpadView extends View {

    /**
     * A listener interface to listen events from TrackpadView.
     */
    public interface Listener {

        /**
         * A direction or centre key press.
         *
         * @param keyCode KeyEvent KEYCODE.
         */
        void onTrackpadEvent(int keyCode);

        void onLongPressCenterDown();

        void onLongPressCenterUp();
    }

    /**
     * Distance of a swipe, in dp, that makes one direction key.
     */
    private static final int STEP_DP = 48;

    private final float mStep;
    private final Paint mPaint = new Paint();
    private final int mColor;
    private final int mPressedColor;
    private Listener mListener;
    private float mLastX;
    private float mLastY;
    private boolean mPressed;
    private boolean mMoved;
    private boolean mLongPressed;

    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            if (mListener != null) {
                mListener.onLongPressCenterDown();
            }
        }
    };

    public TrackpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp converted to pixels, for example 144 px at density 3.
        mStep = STEP_DP * getResources().getDisplayMetrics().density;
        mColor = getResources().getColor(R.color.background_uptv_blue);
        mPressedColor = getResources().getColor(R.color.background_uptv_green);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Drops the gesture in progress; a held centre is released.
     */
    public void reset() {
        // Removing the pending callback stops a long press from firing after its gesture has
        // ended.
        removeCallbacks(mLongPress);
        // Only a long press that has fired has sent a down, so the up is sent only then, keeping
        // downs and ups paired.
        if (mLongPressed && mListener != null) {
            mListener.onLongPressCenterUp();
        }
        mLongPressed = false;
        mMoved = false;
        mPressed = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Resetting first keeps state from an unfinished gesture from carrying over, and
                // releases a centre still held from it.
                reset();
                mPressed = true;
                mLastX = event.getX();
                mLastY = event.getY();
                postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mLastX;
                float dy = event.getY() - mLastY;
                // The larger axis decides. With mStep 144, a move of dx 150, dy -40 qualifies,
                // while dx 100, dy 100 does not.
                if (!mLongPressed && Math.max(Math.abs(dx), Math.abs(dy)) >= mStep) {
                    removeCallbacks(mLongPress);
                    mMoved = true;
                    // The anchor moves to the current point, not by one step, so a single event
                    // that jumps 400 px still sends only one key.
                    mLastX = event.getX();
                    mLastY = event.getY();
                    // When |dx| equals |dy|, the vertical branch wins.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        sendKey(dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
                    } else {
                        sendKey(dy > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // mPressed is false when no down preceded this up, because reset clears it, so a
                // stray up sends nothing.
                if (mPressed && !mMoved && !mLongPressed) {
                    sendKey(KeyEvent.KEYCODE_DPAD_CENTER);
                }
                reset();
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Green while a finger is down, blue otherwise; reset and ACTION_DOWN invalidate so the
        // colour updates.
        mPaint.setColor(mPressed ? mPressedColor : mColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }

    private void sendKey(int keyCode) {
        if (mListener != null) {
            mListener.onTrackpadEvent(keyCode);
        }
    }
}
