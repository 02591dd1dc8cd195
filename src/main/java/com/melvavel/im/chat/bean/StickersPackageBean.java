/*
 * Models a sticker package as the server lists it: an id, a title and two image urls, all
 * read-only through getters. BigEmojiPackage copies getPackageId into its own id.
 */
package com.melvavel.im.chat.bean;

/**
 * A sticker package as the server lists it.
 */
public class StickersPackageBean {
    private String packageId;
    private String title;
    private String coverUrl;
    private String iconUrl;

    public String getPackageId() {
        return packageId;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
