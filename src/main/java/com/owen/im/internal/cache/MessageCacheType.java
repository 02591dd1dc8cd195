package com.owen.im.internal.cache;

/** Whether a cached file belongs to a sent or a received message. */
public enum MessageCacheType {
    TYPE_SEND("send"), TYPE_RECEIVE("receive");

    /**
     * The folder name under the storage-type folder in the cache path.
     */
    final String dir;

    MessageCacheType(String dir) {
        this.dir = dir;
    }
}
