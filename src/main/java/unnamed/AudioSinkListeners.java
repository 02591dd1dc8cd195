/*
 * Static register and unregister hooks for an AudioSink.Listener; both bodies are empty, so calls
 * change nothing.
 */
package unnamed;

import com.google.android.exoplayer2.audio.AudioSink;

public final class AudioSinkListeners {
    public static void unregisterListener(AudioSink.Listener listener) {
    }

    public static void registerListener(AudioSink.Listener listener) {
    }
}
