package com.melvavel.im.chat.bean;

/**
 * A sticker package the user added, as a page of the emoji panel.
 */
public class BigEmojiPackage extends EmojiPackage {
    private final StickersPackageBean packageInfo;

    public BigEmojiPackage(StickersPackageBean packageInfo) {
        this.packageInfo = packageInfo;
        // The page id is the package id; a null packageInfo throws here.
        this.id = packageInfo.getPackageId();
    }

    public StickersPackageBean getPackageInfo() {
        return packageInfo;
    }
}
