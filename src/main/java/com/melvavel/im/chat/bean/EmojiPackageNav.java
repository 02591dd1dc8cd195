package com.melvavel.im.chat.bean;

/**
 * A built-in page of the emoji panel, shown in the navigation strip by a local drawable.
 */
public class EmojiPackageNav extends EmojiPackage {
    /**
     * A drawable resource id shown in the navigation strip.
     */
    public int resId;

    public EmojiPackageNav(String id, int resId) {
        this.id = id;
        this.resId = resId;
    }
}
