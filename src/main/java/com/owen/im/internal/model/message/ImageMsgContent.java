package com.owen.im.internal.model.message;

/** The content of an image message (type 1), stored as JSON: the file on the device and, once uploaded, its urls. */
public class ImageMsgContent {
    private String localPath;
    private String thumbPath;
    private String url;
    private String thumbUrl;

    /**
     * url and thumbUrl stay null until setNetPath runs.
     */
    public static ImageMsgContent obtain(String localPath, String thumbPath) {
        ImageMsgContent content = new ImageMsgContent();
        content.localPath = localPath;
        content.thumbPath = thumbPath;
        return content;
    }

    /**
     * The local paths are kept, so the content holds both the files and their urls.
     */
    public void setNetPath(String url, String thumbUrl) {
        this.url = url;
        this.thumbUrl = thumbUrl;
    }
}
