/*
 * Draws one circle centred in the view, with the label centred on it, and repaints from three
 * fields: the listening flag picks the colour and the sound level picks the radius. showListening
 * and showNotListening both zero the level, and setSoundLevel is ignored unless listening, so the
 * orb only grows while the TV listens. Each setter calls invalidate so onDraw runs again.
 */
package com.google.android.tv.remote;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belrivik.uptv.R;

/**
 * The microphone button of voice search: an orb, blue while idle, red while the TV listens, whose
 * size then follows the sound level.
 */
public class SpeechOrbView extends View {

    private static final int MAX_SOUND_LEVEL = 100;
    /**
     * Share of the largest radius that the orb has at sound level 0.
     */
    private static final float BASE_RADIUS_RATIO = 0.7f;

    private final Paint mOrbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mColor;
    private final int mListeningColor;
    private final String mLabel;
    private boolean mListening;
    private int mSoundLevel;

    public SpeechOrbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        mColor = getResources().getColor(R.color.background_uptv_blue);
        mListeningColor = getResources().getColor(R.color.key_red);
        mLabel = getResources().getString(R.string.speech_orb_label);
        setContentDescription(mLabel);
        mTextPaint.setColor(getResources().getColor(android.R.color.white));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void showListening() {
        mListening = true;
        // Starting from level 0 means a new listening session opens at the base size, not at the
        // last session's level.
        mSoundLevel = 0;
        invalidate();
    }

    public void showNotListening() {
        mListening = false;
        mSoundLevel = 0;
        invalidate();
    }

    /**
     * @param level 0 (silence) to 100; only shown while listening.
     */
    public void setSoundLevel(int level) {
        if (mListening) {
            // Clamped into 0..100, so a level of 150 draws as 100 and -5 as 0; the radius never
            // exceeds half the shorter side.
            mSoundLevel = Math.max(0, Math.min(MAX_SOUND_LEVEL, level));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float baseRadius = maxRadius * BASE_RADIUS_RATIO;
        // With a 200 by 100 view, maxRadius is 50 and baseRadius 35; level 40 gives 35 + 15 * 40 /
        // 100 = 41. The float factor comes first, so there is no integer truncation.
        float radius = baseRadius + (maxRadius - baseRadius) * mSoundLevel / MAX_SOUND_LEVEL;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mOrbPaint.setColor(mListening ? mListeningColor : mColor);
        canvas.drawCircle(cx, cy, radius, mOrbPaint);
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down;
        // for example, ascent -10 and descent 3 put it 3.5 px below cy, centring the text
        // vertically.
        canvas.drawText(mLabel, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }
}
