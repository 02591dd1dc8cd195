package com.melvavel.im.chat.bean;

/**
 * A page of the emoji panel; isSelect marks the page its navigation strip shows as chosen.
 */
public class EmojiPackage {
    /**
     * For a BigEmojiPackage this is its package id; for a built-in page it is the id passed in.
     */
    public String id;
    public boolean isSelect;
}
