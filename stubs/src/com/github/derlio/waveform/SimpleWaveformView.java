// Stand-in for the waveform library's view: draws the gains of a SoundFile as bars, and the playback cursor.
package com.github.derlio.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.derlio.waveform.soundfile.SoundFile;

/**
 * Draws the SoundFile's frame gains as one bar per pixel column, scaled to the largest gain, in
 * one colour left of the playback cursor and another after it, then a cursor line; setting the
 * file or position redraws.
 */
public class SimpleWaveformView extends View {

    private final Paint playedPaint = new Paint();
    private final Paint waitingPaint = new Paint();
    private final Paint cursorPaint = new Paint();
    private SoundFile soundFile;
    private int positionMs;

    public SimpleWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playedPaint.setColor(Color.rgb(0x80, 0x40, 0xA0));
        waitingPaint.setColor(Color.GRAY);
        cursorPaint.setColor(Color.RED);
        cursorPaint.setStrokeWidth(2);
    }

    public void setAudioFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        invalidate();
    }

    /** Moves the cursor to this time (ms); a time past the end puts it at the end. */
    public void setPlaybackPosition(int positionMs) {
        this.positionMs = positionMs;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (soundFile == null || soundFile.getNumFrames() == 0 || width == 0) {
            return;
        }
        int[] gains = soundFile.getFrameGains();
        int maxGain = 1;
        for (int gain : gains) {
            maxGain = Math.max(maxGain, gain);
        }
        long durationMs = (long) gains.length * soundFile.getSamplesPerFrame() * 1000 / soundFile.getSampleRate();
        float cursorX = durationMs == 0 ? width : Math.min(1f, (float) positionMs / durationMs) * width;
        float middle = height / 2f;
        // One bar a pixel column, the highest gain among the frames under it.
        for (int x = 0; x < width; x++) {
            int from = (int) ((long) x * gains.length / width);
            int to = Math.max(from + 1, (int) ((long) (x + 1) * gains.length / width));
            int gain = 0;
            for (int i = from; i < to && i < gains.length; i++) {
                gain = Math.max(gain, gains[i]);
            }
            float half = Math.max(0.5f, middle * gain / maxGain);
            canvas.drawLine(x, middle - half, x, middle + half, x < cursorX ? playedPaint : waitingPaint);
        }
        float cursor = Math.max(0, Math.min(width - 1, cursorX));
        canvas.drawLine(cursor, 0, cursor, height, cursorPaint);
    }
}
