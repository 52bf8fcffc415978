package com.belrivik.uptvlib.util;

/**
 * Told by TestUrlLiveValide whether a live stream answers.
 */
public interface onUrlLiveValide {
    /**
     * @param url the stream's address if it answers, else null
     */
    void urlLiveValide(String url);
}
