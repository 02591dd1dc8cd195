package com.melvavel.base.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** Plays one voice message at a time and reports its start, progress and end. */
public final class VoicePlayer {
    private static final VoicePlayer INSTANCE = new VoicePlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private VoicePlayListener listener;
    private String clientSeq;

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    /** Plays path (a file or a URL), stopping what played before; speaker is whether to use the loudspeaker. */
    public void play(VoicePlayListener listener, String clientSeq, String path, Context context, boolean speaker) {
        // Stopping first lets the previous message's listener hear its completion before this one
        // takes over.
        stop();
        this.listener = listener;
        this.clientSeq = clientSeq;
        player = MediaPlayer.create(context, Uri.parse(path));
        // MediaPlayer.create returns null when the source cannot be prepared; the listener then
        // hears completion without a start.
        if (player == null) {
            listener.onComplete(clientSeq);
            return;
        }
        // Completion goes through stop, so the player is released and ticking ends.
        player.setOnCompletionListener(mp -> stop());
        player.start();
        listener.onStart(clientSeq);
        // Ticks run on the main looper every 200 ms until stop clears the handler.
        handler.post(this::tick);
    }

    private void tick() {
        if (player == null) return;
        int duration = player.getDuration();
        // Whole percent: 1500 ms of 6000 ms gives 25; an unknown duration reports 0.
        listener.onProgress(clientSeq, duration > 0 ? player.getCurrentPosition() * 100 / duration : 0);
        handler.postDelayed(this::tick, 200);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (isPlaying()) player.pause();
    }

    /** Stops the playing message; its listener hears it complete. */
    public void stop() {
        if (player == null) return;
        handler.removeCallbacksAndMessages(null);
        player.release();
        player = null;
        listener.onComplete(clientSeq);
    }

    /** Stops the message if it is the one playing. */
    public void stopIfPlaying(String clientSeq) {
        if (player != null && clientSeq.equals(this.clientSeq)) stop();
    }

    public void onDestroy() {
        stop();
        listener = null;
    }
}
