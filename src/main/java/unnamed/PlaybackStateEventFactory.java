package unnamed;

import android.media.metrics.PlaybackStateEvent;

/**
 * Static factory returning a new, empty PlaybackStateEvent.Builder from the media metrics API.
 */
public final class PlaybackStateEventFactory {
    public static PlaybackStateEvent.Builder createBuilder() {
        return new PlaybackStateEvent.Builder();
    }
}
