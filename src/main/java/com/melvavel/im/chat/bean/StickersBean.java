/*
 * Models a sticker as the server lists it. It holds the sticker's id, image url, name, type,
 * package, extra data, width, height and format, plus game fields (game type, result, cover url
 * and size) and the id under which the user collected it. Getters cover every field except
 * collectedId. Setters exist only for the id, url, name, package, width, height, format and
 * collectedId, so the other fields keep their defaults unless something else fills them.
 */
package com.melvavel.im.chat.bean;

/**
 * A sticker as the server lists it; collectedId is set once the user has it in their stickers.
 */
public class StickersBean {
    private String stickerId;
    private String url;
    private String name;
    /**
     * type, width and height are ints and default to 0.
     */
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

    /**
     * collectedId is write-only here: it has a setter but no getter.
     */
    public void setCollectedId(String collectedId) {
        this.collectedId = collectedId;
    }

    /** A game sticker's game (1 dice, 2 finger game) and result; its package is -10001 or -10002. */
    private int gameType;
    private String gameResult;
    private String coverUrl;
    /**
     * size is a long, unlike the int width and height.
     */
    private long size;

    public int getGameType() {
        return gameType;
    }

    public String getGameResult() {
        return gameResult;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public long getSize() {
        return size;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
