/*
 * Wraps a single heart image that fills the frame and stays hidden until startAnimation() shows it
 * and starts an endless scale loop. reset() clears that loop and hides the image again. Each start
 * builds a fresh animation, so start and reset can alternate freely.
 */
package com.belrivik.uptvlib.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrivik.uptvlib.R;

/**
 * A heart that beats (it shrinks and grows again) from startAnimation() until reset(), which
 * stops it and hides it.
 */
public class LayoutAnimationHeart extends FrameLayout {

    /**
     * One pass of the animation; with REVERSE the shrink and the regrowth each take this long, so
     * a whole beat lasts 800 ms.
     */
    private static final long BEAT_DURATION = 400; // msec

    private final ImageView heart;

    public LayoutAnimationHeart(Context context) {
        this(context, null);
    }

    public LayoutAnimationHeart(Context context, AttributeSet attrs) {
        super(context, attrs);
        heart = new ImageView(context);
        heart.setImageResource(R.drawable.icone_heart);
        // Invisible from the start, so nothing shows before the first beat.
        heart.setVisibility(INVISIBLE);
        addView(heart, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startAnimation() {
        // From full size to 75% and back, pivoting on the image's own centre (0.5, 0.5), so it
        // shrinks in place.
        ScaleAnimation beat = new ScaleAnimation(1f, 0.75f, 1f, 0.75f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        beat.setDuration(BEAT_DURATION);
        beat.setRepeatMode(Animation.REVERSE);
        beat.setRepeatCount(Animation.INFINITE);
        heart.setVisibility(VISIBLE);
        heart.startAnimation(beat);
    }

    public void reset() {
        heart.clearAnimation();
        heart.setVisibility(INVISIBLE);
    }
}
