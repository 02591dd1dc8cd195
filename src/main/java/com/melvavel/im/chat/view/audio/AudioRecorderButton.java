/*
 * Hold-to-record button built on MediaRecorder. ACTION_DOWN starts recording to a new cache file,
 * moves report whether the finger is outside the view's box, and ACTION_UP or ACTION_CANCEL stops.
 * A non-null recorder marks an active recording. The state last set by moves decides at release
 * whether the take is cancelled, kept or dropped as too short.
 */
package com.melvavel.im.chat.view.audio;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

/**
 * Press and hold to record a voice message; release to send it, or release with the finger moved
 * off the button to cancel. Under a second counts as too short. States told to the listener:
 * 2 recording, 3 back over the button, 4 over cancel, 5 idle again.
 */
public class AudioRecorderButton extends View {
    private static final long MIN_DURATION_MS = 1000;

    private AudioRecorderListener recorderListener;
    private ChangeStateListener changeStateListener;
    private TextView voiceLength;
    private ImageView voiceImage;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    /**
     * Starts at 5. changeState notifies only on a real change, so repeated moves on the same side
     * of the edge send one callback.
     */
    private int state = 5;

    public interface AudioRecorderListener {
        void onStart();

        void onCancel(boolean isTooShort);

        void onFinish(String filePath);

        void onError();
    }

    public interface ChangeStateListener {
        void onStateChanged(int state);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Whole seconds since startTime are split into minutes and seconds, so 75 s shows as
            // "• 01:15".
            long seconds = (SystemClock.uptimeMillis() - startTime) / 1000;
            if (voiceLength != null) {
                voiceLength.setText(String.format(Locale.US, "• %02d:%02d", seconds / 60, seconds % 60));
            }
            // Reposts itself each second until stop removes it, and keeps running even when no
            // label is set.
            postDelayed(this, 1000);
        }
    };

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFinishRecorderListener(AudioRecorderListener listener) {
        recorderListener = listener;
    }

    public void setChangeStateListener(ChangeStateListener listener) {
        changeStateListener = listener;
    }

    public void setVoiceLength(TextView voiceLength) {
        this.voiceLength = voiceLength;
    }

    public void setVoiceImage(ImageView voiceImage) {
        this.voiceImage = voiceImage;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    boolean out = event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight();
                    changeState(out ? 4 : 3);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recorder != null) {
                    // Releasing while over cancel (state 4) cancels; otherwise the take is kept
                    // unless it is too short.
                    stop(state == 4);
                }
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what delivers the later move and up
        // events of the gesture to this view.
        return true;
    }

    private void start() {
        file = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // If any setup step throws, the half-built recorder is released and cleared, so later
            // moves and releases are ignored. The state is left unchanged and only onError fires.
            recorder.release();
            recorder = null;
            if (recorderListener != null) recorderListener.onError();
            return;
        }
        startTime = SystemClock.uptimeMillis();
        if (recorderListener != null) recorderListener.onStart();
        changeState(2);
        post(tick);
    }

    private void stop(boolean cancel) {
        removeCallbacks(tick);
        // A take shorter than MIN_DURATION_MS, such as a release after 800 ms, counts as too
        // short.
        boolean tooShort = SystemClock.uptimeMillis() - startTime < MIN_DURATION_MS;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, and
            // that case is treated as a too-short take.
            tooShort = true;
        }
        recorder.release();
        recorder = null;
        changeState(5);
        if (cancel || tooShort) {
            file.delete();
            // The file is deleted before the listener is told. onCancel(true) means too short; a
            // user cancel passes false even when the take was also short.
            if (recorderListener != null) recorderListener.onCancel(!cancel);
        } else if (recorderListener != null) {
            recorderListener.onFinish(file.getAbsolutePath());
        }
    }

    private void changeState(int newState) {
        if (state != newState) {
            state = newState;
            if (changeStateListener != null) changeStateListener.onStateChanged(newState);
        }
    }
}
