package com.melvavel.mediapick;

/** One image or video to preview: the url shown, the path (file or url) opened, and whether it is a video. */
public class PreviewModel {
    /**
     * Final fields: a preview does not change once built, and nulls pass through unchecked.
     */
    public final String url;
    public final String path;
    public final boolean isVideo;

    public PreviewModel(String url, String path, boolean isVideo) {
        this.url = url;
        this.path = path;
        this.isVideo = isVideo;
    }
}
