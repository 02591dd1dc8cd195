package com.melvavel.jimsdk.jetim.model.content.chat;

/** A voice message's content, and whether it is playing now. */
public class MsgVoiceContent extends MsgBaseContent {
    /**
     * Because it is transient, it is never serialized and reads false once the content is
     * restored.
     */
    private transient boolean playing;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    private int duration;

    /** Its length in seconds. */
    public int getDuration() {
        return duration;
    }

    /**
     * Unlike playing, this is serialized, so it survives a reload.
     */
    private boolean read;

    /** Whether the receiver has played it. */
    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
