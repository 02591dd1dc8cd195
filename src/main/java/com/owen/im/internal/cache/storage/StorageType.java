package com.owen.im.internal.cache.storage;

/** The kind of cached media, one directory each. */
public enum StorageType {
    /**
     * Each dir string is the directory name on disk. Renaming one points the type at a new
     * directory and leaves the old files behind.
     */
    TYPE_IMAGE("image"), TYPE_AUDIO("audio"), TYPE_VIDEO("video"), TYPE_FILE("file");

    private final String dir;

    StorageType(String dir) {
        this.dir = dir;
    }

    public String getDir() {
        return dir;
    }
}
