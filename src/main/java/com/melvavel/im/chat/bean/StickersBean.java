package com.melvavel.im.chat.bean;

/**
 * A sticker as the server lists it; collectedId is set once the user has it in their stickers.
 */
public class StickersBean {
    private String stickerId;
    private String url;
    private String name;
    private int type;
    private String packageId;
    private String extra;
    private int width;
    private int height;
    private String format;
    private String collectedId;

    public String getStickerId() {
        return stickerId;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getExtra() {
        return extra;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }

    public void setCollectedId(String collectedId) {
        this.collectedId = collectedId;
    }
}
