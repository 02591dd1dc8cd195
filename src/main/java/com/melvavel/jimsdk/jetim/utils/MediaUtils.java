package com.melvavel.jimsdk.jetim.utils;

import android.media.MediaMetadataRetriever;

/** Facts about media files. */
public final class MediaUtils {
    private MediaUtils() {
    }

    /** The video's length in milliseconds, 0 when it cannot be read. */
    public static long getVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A duration that is not a number throws here. It is caught below with a rejected
            // path, and both give 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // release runs on every path. Its own failure is ignored so it never replaces the
            // result.
            try {
                retriever.release();
            } catch (Exception e) {
                // nothing held
            }
        }
    }
}
