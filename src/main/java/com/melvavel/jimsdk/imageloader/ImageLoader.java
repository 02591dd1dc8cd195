package com.melvavel.jimsdk.imageloader;

/** Loads images by URL into image views. */
public final class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /**
     * Each call starts a fresh option set; nothing is shared between loads.
     */
    public LoaderOptions load(String url) {
        return new LoaderOptions(url);
    }
}
