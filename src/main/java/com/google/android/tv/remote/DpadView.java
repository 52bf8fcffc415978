/*
 * Draws a round five-button directional pad and turns touches and accessibility clicks on it into
 * key-down and key-up codes for a Listener. onMeasure squares the view and, through
 * initDimensions, fixes the sizes that hit-testing, accessibility bounds and the outline use,
 * while onDraw derives its own geometry from the current width and height. onTouchEvent maps each
 * touch point to a button with getButton and hands it to processButton, which keeps mCurrentButton
 * as the one pressed button, emits the key pair on each change and repaints. The inner
 * ExploreByTouchHelper exposes the buttons as virtual views whose ids are the BUTTON constants,
 * reusing the same hit-testing and key sending.
 */
package com.google.android.tv.remote;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.widget.ExploreByTouchHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;

import com.belrivik.uptv.R;

import java.util.List;

/**
 * A D-pad of Android TV remote.
 *
 * The DpadView's receiver should implement DpadView.Listener interface.
 */
public class DpadView extends View {

    /**
     * A listener interface to listen events from DpadView.
     */
    public interface Listener {

        /**
         * Handles DOWN events.
         *
         * @param keyCode KeyEvent KEYCODE.
         */
        void onKeyDown(int keyCode);

        /**
         * Handles UP events.
         *
         * @param keyCode KeyEvent KEYCODE.
         */
        void onKeyUp(int keyCode);
    }

    /**
     * Button ids 1 to 5 double as accessibility virtual view ids and, minus one, as indexes into
     * mStringResourceIds; BUTTON_NONE means no button is held.
     */
    private static final int BUTTON_NONE = 0;
    private static final int BUTTON_UP = 1;
    private static final int BUTTON_DOWN = 2;
    private static final int BUTTON_LEFT = 3;
    private static final int BUTTON_RIGHT = 4;
    private static final int BUTTON_CENTER = 5;
    /**
     * The single button currently held by touch; processButton is the only place that changes it,
     * and onDraw reads it to pick the highlight paint.
     */
    private int mCurrentButton = BUTTON_NONE;

    /**
     * These geometry fields are filled by initDimensions from the measured size and are in view
     * coordinates, with the D-pad filling the square from (0,0) to (diameter, diameter).
     */
    private float mDpadDiameter;
    private float mDpadDirectionWidth;
    private float mDpadCenterX;
    private float mDpadCenterY;
    private float mDpadRadius;
    private float mSelectRadius;
    private float mDpadInset;
    /**
     * Set once in init from resources; also used by onDraw to shrink the center button inside its
     * background ring.
     */
    private float mCuttoutWidth;
    private float mChevronLength;
    private float mChevronWidth;

    private Paint mBackgroundPaint;
    private Paint mCuttoutPaint;
    private Paint mButtonHitPaint;
    private Paint mButtonPaint;
    private Paint mCenterHitPaint;
    private Paint mCenterPaint;
    private Paint mChevronPaint;

    /**
     * Created in init, so it exists before any hover or touch event reaches the view.
     */
    private ExploreByTouchHelper mExploreByTouchHelper;

    public Listener mListener;

    public DpadView(Context context) {
        super(context);
        init(context.getResources());
    }

    public DpadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context.getResources());
    }

    public DpadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context.getResources());
    }

    private void init(Resources resources) {
        // Colors and stroke widths are read once here; changing them later needs new Paint objects
        // because onDraw only reuses these.
        int backgroundColor = resources.getColor(R.color.remote_input_background);
        int buttonHitColor = resources.getColor(R.color.background_uptv_green);
        int buttonColor = resources.getColor(R.color.background_uptv_blue);
        int centerHitColor = resources.getColor(R.color.background_uptv_green);
        int centerColor = resources.getColor(R.color.background_uptv_blue);
        int dividerColor = resources.getColor(R.color.remote_input_background);

        mExploreByTouchHelper = new DpadViewExploreByTouchHelper();
        // Routes accessibility queries for this view through the helper, which reports the five
        // buttons as separate virtual views.
        ViewCompat.setAccessibilityDelegate(this, mExploreByTouchHelper);

        mCuttoutWidth = resources.getDimension(R.dimen.dpad_cut_out_width);
        mChevronWidth = resources.getDimension(R.dimen.dpad_chevron_width);
        mChevronLength = resources.getDimension(R.dimen.dpad_chevron_length);

        mBackgroundPaint = paintOf(backgroundColor);
        // The cut-out and chevron paints carry a stroke width because they are only used with
        // drawLine, where that width sets the thickness of the divider and arrow strokes.
        mCuttoutPaint = paintOf(dividerColor, mCuttoutWidth);
        mButtonPaint = paintOf(buttonColor);
        mButtonHitPaint = paintOf(buttonHitColor);
        mCenterPaint = paintOf(centerColor);
        mCenterHitPaint = paintOf(centerHitColor);
        mChevronPaint = paintOf(dividerColor, mChevronWidth);
    }

    private static Paint paintOf(int color) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        p.setAntiAlias(true);
        return p;
    }

    private static Paint paintOf(int color, float strokeWidth) {
        Paint p = paintOf(color);
        p.setStrokeWidth(strokeWidth);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // After onMeasure the view is square, so this is half the side; for a 400 px view, radius
        // is 200, arrowRadius 150 and the center circle radius 200 / 2.4, about 83.3.
        float radius = (float) ((height > width ? height : width) / 2.0);
        float centerX = (float) (width / 2.0);
        float centerY = (float) (height / 2.0);
        float arrowRadius = radius * 3 / 4;
        // Half the vertical (or horizontal) spread of each chevron's two tips around the axis, a
        // third of the stroke width.
        float chevronOffset = mChevronWidth / 3;

        RectF bounds = new RectF(0, 0, width, height);

        // Background disc first, so the sectors, dividers and center drawn afterwards cover it in
        // order.
        canvas.drawCircle(centerX, centerY, radius, mBackgroundPaint);

        // RIGHT BUTTON
        canvas.drawArc(bounds, -45, 90, true,
                BUTTON_RIGHT == mCurrentButton ? mButtonHitPaint : mButtonPaint);
        // The chevron tip sits arrowRadius from the center along the axis, and each arm runs back
        // by mChevronLength in both directions to form an arrow pointing outward.
        float rightChevronBaseX = centerX + arrowRadius;
        float rightChevronBaseY1 = centerY + chevronOffset;
        float rightChevronBaseY2 = centerY - chevronOffset;
        float rightChevronPointStartX = rightChevronBaseX - mChevronLength;
        float rightChevronPointStartY1 = rightChevronBaseY2 + mChevronLength;
        float rightChevronPointStartY2 = rightChevronBaseY1 - mChevronLength;
        canvas.drawLine(rightChevronPointStartX, rightChevronPointStartY1, rightChevronBaseX,
                rightChevronBaseY2, mChevronPaint);
        canvas.drawLine(rightChevronPointStartX, rightChevronPointStartY2, rightChevronBaseX,
                rightChevronBaseY1, mChevronPaint);

        // DOWN BUTTON
        canvas.drawArc(bounds, 45, 90, true,
                BUTTON_DOWN == mCurrentButton ? mButtonHitPaint : mButtonPaint);
        float downChevronBaseX1 = centerX - chevronOffset;
        float downChevronBaseX2 = centerX + chevronOffset;
        float downChevronBaseY = centerY + arrowRadius;
        float downChevronPointStartX1 = downChevronBaseX2 - mChevronLength;
        float downChevronPointStartX2 = downChevronBaseX1 + mChevronLength;
        float downChevronPointStartY = downChevronBaseY - mChevronLength;
        canvas.drawLine(downChevronPointStartX1, downChevronPointStartY, downChevronBaseX2,
                downChevronBaseY, mChevronPaint);
        canvas.drawLine(downChevronPointStartX2, downChevronPointStartY, downChevronBaseX1,
                downChevronBaseY, mChevronPaint);

        // LEFT BUTTON
        canvas.drawArc(bounds, 135, 90, true,
                BUTTON_LEFT == mCurrentButton ? mButtonHitPaint : mButtonPaint);
        float leftChevronBaseX = centerX - arrowRadius;
        float leftChevronPointStartX = leftChevronBaseX + mChevronLength;
        // The left chevron reuses the right chevron's vertical coordinates, mirrored only in x.
        float leftChevronPointStartY1 = rightChevronPointStartY1;
        float leftChevronPointStartY2 = rightChevronPointStartY2;
        canvas.drawLine(leftChevronPointStartX, leftChevronPointStartY1, leftChevronBaseX,
                rightChevronBaseY2, mChevronPaint);
        canvas.drawLine(leftChevronPointStartX, leftChevronPointStartY2, leftChevronBaseX,
                rightChevronBaseY1, mChevronPaint);

        // UP BUTTON
        canvas.drawArc(bounds, 225, 90, true,
                BUTTON_UP == mCurrentButton ? mButtonHitPaint : mButtonPaint);
        // The up chevron reuses the down chevron's horizontal coordinates, mirrored only in y.
        float upChevronPointStartX1 = downChevronPointStartX1;
        float upChevronPointStartX2 = downChevronPointStartX2;
        float upChevronPointStartY = centerY - arrowRadius + mChevronLength;
        float upChevronBaseY = centerY - arrowRadius;
        canvas.drawLine(upChevronPointStartX1, upChevronPointStartY, downChevronBaseX2,
                upChevronBaseY, mChevronPaint);
        canvas.drawLine(upChevronPointStartX2, upChevronPointStartY, downChevronBaseX1,
                upChevronBaseY, mChevronPaint);

        // CUT OUT
        canvas.drawLine(0, 0, width, height, mCuttoutPaint);
        canvas.drawLine(width, 0, 0, height, mCuttoutPaint);

        // CENTER DROP SHADOW
        float centerRadius = radius / 2.4F;
        // Drawing a background-colored disc first and then a disc mCuttoutWidth smaller leaves a
        // ring of background color around the center button.
        canvas.drawCircle(centerX, centerY, centerRadius, mBackgroundPaint);

        // CENTER BUTTON
        canvas.drawCircle(centerX, centerY, centerRadius - mCuttoutWidth,
                BUTTON_CENTER == mCurrentButton ? mCenterHitPaint : mCenterPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The side is the smallest of the resource maximum and the measured width and height, so
        // the view is always square; for example a 300 x 500 measure with a 400 px maximum gives
        // 300 x 300.
        int size = Math.min(getResources().getDimensionPixelSize(R.dimen.dpad_max_diameter),
                Math.min(getMeasuredHeight(), getMeasuredWidth()));
        setMeasuredDimension(size, size);
        // Recomputed on every measure pass, so hit-testing always matches the latest size.
        initDimensions(size);
    }

    private void initDimensions(int size) {
        mDpadDiameter = (float) size;

        TypedValue insetRatio = new TypedValue();
        getResources().getValue(R.dimen.dpad_inset_ratio, insetRatio, true);
        // The inset is a fraction of the diameter read from a float resource and only shrinks the
        // outline oval, not the touch area.
        mDpadInset = mDpadDiameter * insetRatio.getFloat();

        mDpadRadius = mDpadDiameter / 2;
        mDpadCenterX = mDpadRadius;
        mDpadCenterY = mDpadRadius;

        TypedValue selectDiameterRatio = new TypedValue();
        getResources().getValue(R.dimen.dpad_select_diameter_ratio, selectDiameterRatio, true);
        // The hit area of the center button comes from this ratio, not from the circle drawn in
        // onDraw; with diameter 400 and ratio 0.5 the select radius is 100.
        mSelectRadius = selectDiameterRatio.getFloat() * mDpadDiameter / 2;

        // The width of each direction band from the edge to the center circle; continuing the
        // example, (400 - 200) / 2 = 100.
        mDpadDirectionWidth = (mDpadDiameter - mSelectRadius * 2) / 2;

        // Must run after mDpadInset and mDpadDiameter are set, because the outline provider reads
        // them.
        initOutlineProvider();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initOutlineProvider() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new OvalOutlineProvider());
        }
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // Always attempt to dispatch hover events to accessibility first.
        if (mExploreByTouchHelper.dispatchHoverEvent(event)) {
            return true;
        }

        return super.dispatchHoverEvent(event);
    }

    /**
     * Detects a button from touch event and handles action. Returns true if the event was handled
     * or false to request fallback.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the pointer that caused this action, so with several fingers the button follows the
        // finger that went down or up.
        int button = getButton(event);

        Log.i("PRESS -> ", button+"");

        // Cases fall through without breaks: cancel and outside, and up and pointer up, both
        // release; down, move and pointer down all press the button under the finger, so dragging
        // moves the press between buttons.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
                Log.i("PRESS -> ", "ACTION_CANCEL");
            case MotionEvent.ACTION_OUTSIDE:
                Log.i("PRESS -> ", "ACTION_OUTSIDE");
                processButton(BUTTON_NONE);
                break;
            case MotionEvent.ACTION_UP:
                Log.i("PRESS -> ", "ACTION_UP");
            case MotionEvent.ACTION_POINTER_UP:
                Log.i("PRESS -> ", "ACTION_POINTER_UP");
                processButton(BUTTON_NONE);
                break;
            case MotionEvent.ACTION_DOWN:
                Log.i("PRESS -> ", "ACTION_DOWN");
            case MotionEvent.ACTION_MOVE:
                Log.i("PRESS -> ", "ACTION_MOVE");
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.i("PRESS -> ", "ACTION_POINTER_DOWN");
                processButton(button);
                break;
            // Any other action is passed to View, and only its result is returned; handled actions
            // always return true to keep receiving the gesture.
            default:
                return super.onTouchEvent(event);
        }

        return true;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * KEYCODE_UNKNOWN comes from getKeyCode for BUTTON_NONE, so releasing to no button sends
     * nothing, and nothing is sent while no listener is set.
     */
    private void sendKeyDown(int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_UNKNOWN && mListener != null) {
            mListener.onKeyDown(keyCode);
        }
    }

    private void sendKeyUp(int keyCode) {
        if (keyCode != KeyEvent.KEYCODE_UNKNOWN && mListener != null) {
            mListener.onKeyUp(keyCode);
        }
    }

    /**
     * Processes pressing button.
     */
    private void processButton(int button) {
        // Events repeat while a finger stays on one button, so only a change of button produces
        // keys and a redraw.
        if (mCurrentButton != button) {
            // When the finger slides from the center onto a direction, the new direction is
            // pressed before the center is released; every other change releases the old key
            // first, then presses the new one.
            if (mCurrentButton == BUTTON_CENTER && button != BUTTON_NONE) {
                // If center button was not released, need to release it once.
                sendKeyDown(getKeyCode(button));
                sendKeyUp(getKeyCode(mCurrentButton));
                // Here mCurrentButton is the center, so a click event is announced for it before
                // switching.
                if (mCurrentButton != BUTTON_NONE) {
                    mExploreByTouchHelper
                            .sendEventForVirtualView(mCurrentButton,
                                    AccessibilityEvent.TYPE_VIEW_CLICKED);
                }
            } else {
                // Announces a click for the button being left, so a release is reported to
                // accessibility services like a tap on that virtual view.
                if (mCurrentButton != BUTTON_NONE) {
                    mExploreByTouchHelper
                            .sendEventForVirtualView(mCurrentButton,
                                    AccessibilityEvent.TYPE_VIEW_CLICKED);
                }
                sendKeyUp(getKeyCode(mCurrentButton));
                sendKeyDown(getKeyCode(button));
            }
            mCurrentButton = button;
            invalidate();
        }
    }

    /**
     * Reads the coordinates of the pointer at the action index rather than the first pointer.
     */
    private int getButton(MotionEvent event) {
        final int index = event.getActionIndex();
        return getButton(event.getX(index), event.getY(index));
    }

    private int getButton(float x, float y) {
        // Order matters: outside the outer circle wins, then the center circle, then the side
        // triangles, and anything left is split into top and bottom halves.
        if (!isInDpadCircle(x, y)) {
            return BUTTON_NONE;
        }
        if (isInSelectCircle(x, y)) {
            return BUTTON_CENTER;
        }
        // Example with diameter 400: the point (150, 40) is inside the disc and outside the
        // center, in the left half but not the left triangle, whose width at y = 40 is only 40, so
        // it is UP.
        if (isInLeft(x)) {
            if (isInLeftTriangle(x, y)) {
                return BUTTON_LEFT;
            }
            return isInTop(y) ? BUTTON_UP : BUTTON_DOWN;
        }
        if (isInRightTriangle(x, y)) {
            return BUTTON_RIGHT;
        }
        return isInTop(y) ? BUTTON_UP : BUTTON_DOWN;
    }

    private boolean isInRightTriangle(float x, float y) {
        // The right triangle has corners at the top-right corner, the center and the bottom-right
        // corner; the left one mirrors it on the left edge.
        return isInTriangle(
                x, y, mDpadDiameter, 0, mDpadRadius, mDpadRadius, mDpadDiameter, mDpadDiameter);
    }

    private boolean isInLeftTriangle(float x, float y) {
        return isInTriangle(
                x, y, 0, 0, mDpadRadius, mDpadRadius, 0, mDpadDiameter);
    }

    private boolean isInLeft(float x) {
        return mDpadRadius > x;
    }

    private boolean isInTop(float y) {
        return mDpadRadius > y;
    }

    private boolean isInSelectCircle(float x, float y) {
        return isInCircle(x, y, mDpadCenterX, mDpadCenterY, mSelectRadius);
    }

    private boolean isInDpadCircle(float x, float y) {
        return isInCircle(x, y, mDpadCenterX, mDpadCenterY, mDpadRadius);
    }

    /**
     * Determines if the point(x, y) is in the triangle.
     *
     * The point is in the triangle which consists of the points, P1(x1, y1), P2(x2, y2), and
     * P3(x3, y3), if the signs of 'Edge Functions' for all three edges are same.
     */
    private boolean isInTriangle(
            float x, float y, float x1, float y1, float x2, float y2, float x3, float y3) {
        // The point is inside when it lies on the same side of all three edges, which works for
        // either winding order of the corners; a point exactly on an edge gives 0, which counts as
        // not negative.
        Boolean d1 = sign(x, y, x1, y1, x2, y2) < 0;
        Boolean d2 = sign(x, y, x2, y2, x3, y3) < 0;
        Boolean d3 = sign(x, y, x3, y3, x1, y1) < 0;

        // Autoboxing yields the shared Boolean.TRUE and Boolean.FALSE instances, so these
        // reference comparisons compare the values.
        return d1 == d2 && d2 == d3;
    }

    /**
     * BUTTON_NONE and any unknown id map to KEYCODE_UNKNOWN, which the send methods ignore.
     */
    private int getKeyCode(int button) {
        switch (button) {
            case BUTTON_LEFT:
                return KeyEvent.KEYCODE_DPAD_LEFT;
            case BUTTON_RIGHT:
                return KeyEvent.KEYCODE_DPAD_RIGHT;
            case BUTTON_UP:
                return KeyEvent.KEYCODE_DPAD_UP;
            case BUTTON_DOWN:
                return KeyEvent.KEYCODE_DPAD_DOWN;
            case BUTTON_CENTER:
                return KeyEvent.KEYCODE_DPAD_CENTER;
            default:
                break;
        }
        return KeyEvent.KEYCODE_UNKNOWN;
    }

    private boolean isInCircle(float x, float y, float centerX, float centerY, float radius) {
        float diffX = centerX - x;
        float diffY = centerY - y;
        // Compares squared distances to avoid a square root; points exactly on the circle count as
        // inside.
        return diffX * diffX + diffY * diffY <= radius * radius;
    }

    /**
     * Signed area term of the three points: its sign tells which side of the line through (x2,y2)
     * and (x3,y3) the point (x1,y1) lies on.
     */
    private float sign(float x1, float y1, float x2, float y2, float x3, float y3) {
        return (x1 - x3) * (y2 - y3) - (x2 - x3) * (y1 - y3);
    }

    class DpadViewExploreByTouchHelper extends ExploreByTouchHelper {

        /**
         * Order follows the BUTTON ids 1 to 5: up, down, left, right, then center.
         */
        private final int[] mStringResourceIds = new int[] {R.string.content_desc_up_button,
                R.string.content_desc_down_button, R.string.content_desc_left_button,
                R.string.content_desc_right_button, R.string.content_desc_enter_button};

        public DpadViewExploreByTouchHelper() {
            super(DpadView.this);
        }

        @Override
        protected int getVirtualViewAt(float x, float y) {
            int button = getButton(x, y);
            // Points outside every button report HOST_ID so the helper treats them as the view
            // itself.
            return button == BUTTON_NONE ? ExploreByTouchHelper.HOST_ID : button;
        }

        @Override
        protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
            virtualViewIds.add(BUTTON_UP);
            virtualViewIds.add(BUTTON_LEFT);
            virtualViewIds.add(BUTTON_CENTER);
            virtualViewIds.add(BUTTON_RIGHT);
            virtualViewIds.add(BUTTON_DOWN);
        }

        @Override
        protected boolean onPerformActionForVirtualView(int virtualViewId, int action,
                Bundle arguments) {
            if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
                return false;
            }

            // An accessibility click becomes an immediate press and release of that button's key,
            // without touching mCurrentButton or the highlight.
            sendKeyDown(getKeyCode(virtualViewId));
            sendKeyUp(getKeyCode(virtualViewId));
            return true;
        }

        @Override
        protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
            event.setContentDescription(getStringForButton(virtualViewId));
        }

        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat
                node) {
            node.setContentDescription(getStringForButton(virtualViewId));
            node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);

            Rect bounds = null;
            // Accessibility bounds are rectangles, not the drawn sectors: each direction gets a
            // full-width or full-height band of mDpadDirectionWidth along its edge, so bands
            // overlap at the corners, and the center gets the square around the select circle.
            switch (virtualViewId) {
                case BUTTON_UP:
                    bounds = new Rect(0, 0, (int) mDpadDiameter - 1,
                            (int) mDpadDirectionWidth - 1);
                    break;
                case BUTTON_LEFT:
                    bounds = new Rect(0, 0, (int) mDpadDirectionWidth - 1,
                            (int) mDpadDiameter - 1);
                    break;
                case BUTTON_CENTER:
                    bounds = new Rect((int) mDpadDirectionWidth,
                            (int) mDpadDirectionWidth,
                            (int) mDpadDirectionWidth + (int) (mSelectRadius * 2) - 1,
                            (int) mDpadDirectionWidth + (int) (mSelectRadius * 2) - 1);
                    break;
                case BUTTON_RIGHT:
                    bounds = new Rect((int) mDpadDirectionWidth + (int) (mSelectRadius * 2),
                            0, (int) mDpadDiameter - 1, (int) mDpadDiameter - 1);
                    break;
                case BUTTON_DOWN:
                    bounds = new Rect(0, (int) mDpadDirectionWidth + (int) (mSelectRadius * 2),
                            (int) mDpadDiameter - 1, (int) mDpadDiameter - 1);
                    break;
            }

            node.setBoundsInParent(bounds);
        }

        private String getStringForButton(int button) {
            // Expects an id from 1 to 5; the id minus one indexes the string table.
            return getContext().getString(mStringResourceIds[button - 1]);
        }
    }

    /**
     * Provides an oval outline for the D-pad.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class OvalOutlineProvider extends ViewOutlineProvider {
        @Override
        public void getOutline(View view, Outline outline) {
            // The oval is the D-pad square shrunk by mDpadInset on each side, and it shapes the
            // view's shadow on API 21 and later.
            outline.setOval((int) mDpadInset, (int) mDpadInset,
                    (int) (mDpadDiameter - mDpadInset), (int) (mDpadDiameter - mDpadInset));
        }
    }
}
