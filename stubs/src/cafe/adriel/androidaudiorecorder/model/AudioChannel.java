// Stand-in for the audio-recorder library's model: the channels recorded.
package cafe.adriel.androidaudiorecorder.model;

import android.media.AudioFormat;

public enum AudioChannel {
    STEREO(AudioFormat.CHANNEL_IN_STEREO, 2);

    private final int config;
    private final int count;

    AudioChannel(int config, int count) {
        this.config = config;
        this.count = count;
    }

    /** The AudioFormat.CHANNEL_IN_* value. */
    public int getConfig() {
        return config;
    }

    public int getCount() {
        return count;
    }
}
