/*
 * An ImageView that reads its diameter from a dimension resource in every constructor and, on
 * Lollipop and later, gives itself a circular outline of that diameter, so its elevation shadow is
 * round rather than rectangular.
 */
package com.google.android.tv.remote;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.belrivik.uptv.R;

public class JoystickView extends ImageView {

    private int mJoystickDiameter;

    public JoystickView(Context context) {
        super(context);
        initDimensions();
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions();
    }

    public JoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initOutlineProvider() {
        // Gives the view a circular outline of the joystick's diameter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The oval is anchored at the top-left corner and sized by the resource, not
                    // by the view's bounds; a 100 px diameter gives bounds (0, 0, 100, 100).
                    outline.setOval(0, 0, mJoystickDiameter, mJoystickDiameter);
                }
            });
        }
    }

    /**
     * Calling this again re-reads the dimension and installs a new outline provider.
     */
    public void initDimensions() {
        mJoystickDiameter = getContext().getResources().getDimensionPixelSize(R.dimen.gp_joystick_diameter);
        initOutlineProvider();
    }

}
