// Stand-in for the audio-recorder library's model: the sample rate recorded.
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSampleRate {
    HZ_44100(44100);

    private final int rate;

    AudioSampleRate(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }
}
