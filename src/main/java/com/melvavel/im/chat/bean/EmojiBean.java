package com.melvavel.im.chat.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One cell of the emoji grid: an emoji icon (type 1, resId and its index in the emoji table) or a
 * section title (type 2, title).
 */
public class EmojiBean implements MultiItemEntity {
    public int resId;
    public int itemType;
    /**
     * Meaningful only for an emoji cell; title stays null unless it is set after construction.
     */
    public int index;
    public String title;

    /**
     * No constructor takes title, so a title cell is built first and then given its title.
     */
    public EmojiBean(int resId, int itemType, int index) {
        this.resId = resId;
        this.itemType = itemType;
        this.index = index;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
