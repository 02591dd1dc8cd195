package com.owen.im.internal.cache;

/** A cached file of a chat message. */
public class FileEntity {
    private final long time;
    private final long size;
    private final String name;
    private final String path;

    /**
     * Fixed once built. name carries the clientSeq prefix that getOriginalFileName strips.
     */
    public FileEntity(long time, long size, String name, String path) {
        this.time = time;
        this.size = size;
        this.name = name;
        this.path = path;
    }

    /** When it was cached. */
    public long getTime() {
        return time;
    }

    public long getSize() {
        return size;
    }

    /** The cache name: "<clientSeq>_<name>". */
    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
