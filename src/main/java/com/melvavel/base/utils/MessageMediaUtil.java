package com.melvavel.base.utils;

import com.luck.picture.lib.entity.LocalMedia;

/** Which picked media go out as media messages and which as plain files. */
public final class MessageMediaUtil {
    /** Videos above this many bytes are sent as files. */
    private static final long MAX_VIDEO_BYTES = 100L * 1024 * 1024;

    /** Images above this many bytes are sent as files. */
    private static final long MAX_IMAGE_BYTES = 20L * 1024 * 1024;

    private MessageMediaUtil() {
    }

    public static boolean shouldSendVideoAsFile(long bytes) {
        // Exactly 100 MB (104,857,600 bytes) still goes as a video. Only larger goes as a file.
        return bytes > MAX_VIDEO_BYTES;
    }

    public static boolean shouldSendImageAsFile(LocalMedia media, long bytes) {
        // The limit is 20 MB, which is 20,971,520 bytes. A size equal to it still goes as an
        // image.
        return bytes > MAX_IMAGE_BYTES;
    }
}
