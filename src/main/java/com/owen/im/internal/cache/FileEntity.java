package com.owen.im.internal.cache;

/** A cached file of a chat message. */
public class FileEntity {
    private final long time;
    private final long size;
    private final String name;
    private final String path;

    public FileEntity(long time, long size, String name, String path) {
        this.time = time;
        this.size = size;
        this.name = name;
        this.path = path;
    }

    /** When it was cached. */
    public long a() {
        return time;
    }

    public long b() {
        return size;
    }

    /** The cache name: "<clientSeq>_<name>". */
    public String c() {
        return name;
    }

    public String d() {
        return path;
    }
}
