/*
 * Static hook taking an AudioSink and a position in microseconds; its body is empty.
 */
package unnamed;

import com.google.android.exoplayer2.audio.AudioSink;

public final class AudioSinkNoOps {
    public static void ignoreSinkPosition(AudioSink audioSink, long playbackPositionUs) {
    }
}
