package com.melvavel.base.audio;

/** What VoicePlayer tells about the voice message it plays. */
public interface VoicePlayListener {
    /**
     * Called once playback has begun; not called when the source cannot be opened.
     */
    void onStart(String clientSeq);

    /** progress: the share played, 0-100. */
    void onProgress(String clientSeq, int progress);

    /**
     * Also heard when playback is stopped early, replaced, or cannot start at all.
     */
    void onComplete(String clientSeq);
}
