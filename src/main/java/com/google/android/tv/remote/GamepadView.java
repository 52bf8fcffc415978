package com.google.android.tv.remote;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belrivik.uptv.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Responds to touch events over the gamepad overlay, and sends corresponding keycodes.
 */
public class GamepadView extends FrameLayout {
    private static final String TAG = "ATVRemote.GamepadView";
    @SuppressWarnings("PointlessBooleanExpression")
    private static final boolean DEBUG = false;

    /**
     * Each direction is a single bit, so a diagonal is the OR of two bits. Each bit is also a key
     * in keyCodeMap.
     */
    private static final int BUTTON_STATE_NONE = 0;
    private static final int BUTTON_STATE_DPAD_UP = 1 << 0;
    private static final int BUTTON_STATE_DPAD_DOWN = 1 << 1;
    private static final int BUTTON_STATE_DPAD_LEFT = 1 << 2;
    private static final int BUTTON_STATE_DPAD_RIGHT = 1 << 3;
    /**
     * Means no finger owns the joystick. At most one pointer drives it at a time.
     */
    private static final int INVALID_POINTER_ID = -1;

    private int mActiveElevation;
    private int mInactiveElevation;
    private int mGamePadDeadzoneRadiusSquared;
    private Listener mListener;
    private View mJoystick;
    /**
     * Stores the pointer id rather than the index, because indices shift as other fingers go down
     * and up during a gesture.
     */
    private int mGamepadPointerId = INVALID_POINTER_ID;
    private float mCurrentX = 0f;
    private float mCurrentY = 0f;
    private int mCurrentButtonState = BUTTON_STATE_NONE;

    public interface Listener {
        void onKeyEvent(int action, int keyCode);
    }

    @SuppressLint("UseSparseArrays")
    private static final Map<Integer,int[]> keyCodeMap = new HashMap<Integer,int[]>() {{
        put(BUTTON_STATE_DPAD_UP, new int[] {KeyEvent.KEYCODE_DPAD_UP});
        put(BUTTON_STATE_DPAD_DOWN, new int[] {KeyEvent.KEYCODE_DPAD_DOWN});
        put(BUTTON_STATE_DPAD_LEFT, new int[] {KeyEvent.KEYCODE_DPAD_LEFT});
        put(BUTTON_STATE_DPAD_RIGHT, new int[] {KeyEvent.KEYCODE_DPAD_RIGHT});
    }};

    /**
     * Every measured angle is shifted by this many degrees before bucketing. Example: a raw angle
     * of 30 becomes n = 25, which is not above 27, so the result is pure right, not down-right.
     */
    private static final int DPAD_ANGLE_CORRECTION = -5;

    /**
     * Tolerance (in degrees) for angle discretion when determining cardinal direction.
     */
    private static final int CARDINAL_DIRECTION_TOLERANCE = 27;

    /**
     * Squared length avoids a square root. It is compared against the squared deadzone radius.
     */
    private static float lengthSquared(float x, float y) {
        return x*x + y*y;
    }

    /**
     * Method to convert a vector to a direction mask for a Dpad.
     *
     * @param x the x coordinate of the vector.
     * @param y the y coordinate of the vector.
     */
    private int convertVectorToDirectionMask(int x, int y) {
        // Touches closer to the centre than the deadzone radius release every direction (0 is
        // BUTTON_STATE_NONE).
        if (lengthSquared(x, y) < mGamePadDeadzoneRadiusSquared) return BUTTON_STATE_NONE;

        // Compute the angle in degrees (-180 to 180); screen y grows downwards.
        final int angleDegrees = (int)(360.0*Math.atan2(y, x)/(2.0*Math.PI));

        // Add DPAD_CORRECTION (which is negative) to angle, and keep within [0, 360).
        final int n = (360 + angleDegrees + DPAD_ANGLE_CORRECTION) % 360;

        // The atan2 result is truncated toward zero into [-180, 180], so 360 + angle - 5 is at
        // least 175 and the modulo never goes negative. Sectors exclude their lower bound and
        // include their upper one, so each n matches exactly one. Cardinal sectors span 54 degrees
        // and diagonals 36, and n in [0, 27] or above 333 falls through to right.
        if (n > CARDINAL_DIRECTION_TOLERANCE && n <= 90 - CARDINAL_DIRECTION_TOLERANCE) {
            // Down and right.
            return BUTTON_STATE_DPAD_DOWN | BUTTON_STATE_DPAD_RIGHT;
        } else if (n > 90 - CARDINAL_DIRECTION_TOLERANCE && n <= 90 + CARDINAL_DIRECTION_TOLERANCE) {
            // Down.
            return BUTTON_STATE_DPAD_DOWN;
        } else if (n > 90 + CARDINAL_DIRECTION_TOLERANCE && n <= 180 - CARDINAL_DIRECTION_TOLERANCE) {
            // Down and left.
            return BUTTON_STATE_DPAD_LEFT | BUTTON_STATE_DPAD_DOWN;
        } else if (n > 180 - CARDINAL_DIRECTION_TOLERANCE && n <= 180 + CARDINAL_DIRECTION_TOLERANCE) {
            // Left.
            return BUTTON_STATE_DPAD_LEFT;
        } else if (n > 180 + CARDINAL_DIRECTION_TOLERANCE && n <= 270 - CARDINAL_DIRECTION_TOLERANCE) {
            // Up and left.
            return BUTTON_STATE_DPAD_LEFT | BUTTON_STATE_DPAD_UP;
        } else if (n > 270 - CARDINAL_DIRECTION_TOLERANCE && n <= 270 + CARDINAL_DIRECTION_TOLERANCE) {
            // Up.
            return BUTTON_STATE_DPAD_UP;
        } else if (n > 270 + CARDINAL_DIRECTION_TOLERANCE && n <= 360 - CARDINAL_DIRECTION_TOLERANCE) {
            // Up and right.
            return BUTTON_STATE_DPAD_UP | BUTTON_STATE_DPAD_RIGHT;
        } else {
            // Right.
            return BUTTON_STATE_DPAD_RIGHT;
        }
    }

    public GamepadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a finger landing inside the knob-sized circle around the view centre is captured, and
     * only while no other finger owns the joystick. Later fingers cannot take it over.
     */
    private void handleActionDown(MotionEvent event) {
        final int idx = event.getActionIndex();
        final float x = event.getX(idx);
        final float y = event.getY(idx);

        mCurrentX = x;
        mCurrentY = y;

        // getWidth() / 2 is integer division, so for an odd width the centre rounds down.
        final float xFromCenter = x - getWidth() / 2;
        final float yFromCenter = y - getHeight() / 2;
        final float rad = mJoystick.getWidth() / 2;
        final boolean inCircle = xFromCenter * xFromCenter + yFromCenter * yFromCenter <= rad * rad;
        if (inCircle && mGamepadPointerId == INVALID_POINTER_ID) {
            mGamepadPointerId = event.getPointerId(idx);
            // The first direction is sent at once on press, without waiting for a move.
            updateButtonState(convertVectorToDirectionMask((int) xFromCenter, (int) yFromCenter));
        }
    }

    /**
     * One move event carries every active pointer. Only the captured pointer changes state, and
     * its coordinates are truncated to whole pixels.
     */
    private void handleActionMove(MotionEvent event) {
        final int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            if (event.getPointerId(i) != mGamepadPointerId) {
                // Ignore pointers other than the gamepad pointer.
                continue;
            }
            final int x = (int)event.getX(i);
            final int y = (int)event.getY(i);
            final float xFromCenter = x - getWidth() / 2;
            final float yFromCenter = y - getHeight() / 2;
            mCurrentX = x;
            mCurrentY = y;
            updateButtonState(convertVectorToDirectionMask((int)xFromCenter, (int)yFromCenter));
        }
    }

    /**
     * Lifting any finger other than the captured one changes nothing. Lifting the captured one
     * sends UP for each held direction before ownership is cleared.
     */
    private void handleActionUp(MotionEvent event) {
        final int idx = event.getActionIndex();
        if (event.getPointerId(idx) == mGamepadPointerId) {
            // The gamepad pointer was lifted: release all buttons.
            updateButtonState(BUTTON_STATE_NONE);
            mGamepadPointerId = INVALID_POINTER_ID;
        }
    }

    /**
     * Throws rather than dropping events, so a listener must be set before the first touch reaches
     * this view.
     */
    private void sendKeyEvent(int action, int keyCode) {
        if (mListener == null) {
            throw new NullPointerException("Cannot send keycodes before assigning a listener.");
        }

        mListener.onKeyEvent(action, keyCode);
    }

    /**
     * Compares against mCurrentButtonState. It sends ACTION_DOWN for newly set bits, ACTION_UP for
     * cleared bits and nothing for unchanged ones. Example: going from up|right (9) to up (1)
     * sends only UP for DPAD_RIGHT. Across directions, events follow HashMap iteration order. If
     * the listener throws, the stored state is not updated.
     */
    private void updateButtonState(int newButtonState) {
        for (Map.Entry<Integer, int[]> entry : keyCodeMap.entrySet()) {
            // Get the button mask and the corresponding key code.
            final int buttonMask = entry.getKey();

            // Find the old and new state of the button associated with this mask.
            final boolean oldState = (mCurrentButtonState & buttonMask) != 0;
            final boolean newState = (newButtonState & buttonMask) != 0;

            // Find the action associated with this state change.
            final int action = newState ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP;

            if (oldState == newState) {
                // State of this button has not changed, don't send any event.
                continue;
            }

            // Send the event to the listener.
            for (int keyCode : entry.getValue()) {
                sendKeyEvent(action, keyCode);
            }
        }

        // Done! Update the current state.
        mCurrentButtonState = newButtonState;
    }

    /**
     * Inside a circle of half the view's width the knob follows the finger. Beyond it the knob is
     * pinned to the rim.
     */
    private void updateGamepadDisplay(boolean useMotionPoint, float x, float y, int dpadState) {
        // Without a gamepad pointer, the joystick goes back to the center.
        if (!useMotionPoint) {
            x = getWidth() / 2;
            y = getHeight() / 2;
        }

        if (dpadState != BUTTON_STATE_NONE) {
            updateJoystickElevation(mActiveElevation);
        } else {
            updateJoystickElevation(mInactiveElevation);
        }

        float xFromCenter = x - getWidth() / 2;
        float yFromCenter = y - getHeight() / 2;
        float rad = getWidth() / 2;

        if ((xFromCenter * xFromCenter + yFromCenter * yFromCenter >= rad * rad)) {
            // Outside the pad: keep the joystick on the rim, in the touch direction.
            float angle = (float)(2 * Math.PI * ((((float)(Math.atan2(yFromCenter, xFromCenter) * 360 / (2 * Math.PI)) + 360f) % 360f) / 360f));
            // The angle is atan2 normalised to [0, 2π). Cosine and sine give the same rim point
            // for either range.
            mJoystick.setX((float)(getWidth() / 2 + rad * Math.cos(angle)) - mJoystick.getWidth() / 2);
            mJoystick.setY((float)(rad * Math.sin(angle) + getHeight() / 2) - mJoystick.getHeight() / 2);
        } else {
            // setX and setY place the top-left corner, so half the knob's size is subtracted to
            // centre it on the touch point.
            float xAdjust = mJoystick.getWidth() / 2;
            float yAdjust = mJoystick.getHeight() / 2;
            mJoystick.setX(x - xAdjust);
            mJoystick.setY(y - yAdjust);
        }
    }

    /**
     * setElevation exists only from Lollipop. Older versions keep the knob as it is.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateJoystickElevation(float newElevation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mJoystick.setElevation(newElevation);
        }
    }

    /**
     * Must run before any touch arrives, because the touch handlers dereference mJoystick and use
     * the deadzone.
     */
    public void initialize(View joystick) {
        mJoystick = joystick;
        final Resources res = getContext().getResources();
        mActiveElevation = res.getDimensionPixelSize(R.dimen.joystick_button_elevation_activated);
        mInactiveElevation = res.getDimensionPixelSize(R.dimen.joystick_button_elevation);
        final int deadzoneRadius = res.getDimensionPixelSize(R.dimen.gp_deadzone_radius);
        mGamePadDeadzoneRadiusSquared = deadzoneRadius * deadzoneRadius;

        updateJoystickElevation(mInactiveElevation);
    }

    @Override
    protected void onAttachedToWindow() {
        // This is important to keep the parent from intercepting the gamepad touch events.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // This is important to re-activate normal control events handling by the parent.
        getParent().requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Always consumes the event. Other actions change no state but still redraw.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                handleActionUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                break;
        }

        // Update display.
        if (mGamepadPointerId != INVALID_POINTER_ID) {
            // Redrawn after every event. Once the captured pointer is lifted, the knob returns to
            // the centre.
            updateGamepadDisplay(true, mCurrentX, mCurrentY, mCurrentButtonState);
        } else {
            updateGamepadDisplay(false, 0f, 0f, mCurrentButtonState);
        }


        // Return true to indicate that the touch events are handled here.
        return true;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

}
