/*
 * Adapts a contact-selection listener to an IntConsumer: each accepted index is passed, together
 * with the list captured at construction, to the listener's removeErrorNode method.
 */
package com.melvavel.im.chat.activity;

import java.util.List;
import java.util.function.IntConsumer;

/**
 * 将下标连同列表转交给联系人选择页的回调处理
 */
public final class ContactSelectIndexConsumer implements IntConsumer {
    public final ContactSelectItemListener selectListener;
    public final List items;

    public ContactSelectIndexConsumer(ContactSelectItemListener selectListener, List items) {
        this.selectListener = selectListener;
        this.items = items;
    }

    @Override
    public final void accept(int index) {
        selectListener.removeErrorNode(items, index);
    }
}
