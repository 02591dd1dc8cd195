/*
 * Read-only sticker data: no constructor or setter here assigns any field, so values arrive from
 * outside the class, and getName reads the name field inherited from MsgBaseContent.
 */
package com.melvavel.jimsdk.jetim.model.content.chat;

/** A sticker message's content: the sticker's package, id, name and image url. */
public class MsgStickersContent extends MsgBaseContent {
    private String packageId;
    private String stickerId;
    private String url;

    public String getPackageId() {
        return packageId;
    }

    public String getStickerId() {
        return stickerId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns this class's own url field in place of the base content's url.
     */
    @Override
    public String getUrl() {
        return url;
    }

    private int width;
    private int height;
    private String format;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }
}
