/*
 * Builds, in one shared instance, the action codes for the long-pressed message. init resets the
 * list from the message's type and status, and the chained setRecallEnabled and
 * setTranslateEnabled then add to it. Items keep insertion order, which is the menu order, and
 * labelOf maps each code to its string. release dismisses the popup and clears the message and the
 * items; setTranslateEnabled reads the message, so it must run after init and before release.
 */
package com.melvavel.im.chat.utils;

import com.lxj.xpopup.core.BasePopupView;
import com.melvavel.im.chat.R;
import com.melvavel.im.chat.pop.MessageMenuPopUp;
import com.melvavel.jimsdk.jetim.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The long-press menu of the message last pressed: which actions it offers, by kind and state. 289
 * copy, 290 share, 291 delete, 292 recall, 293 quote, 294 collect, 295 multi-select, 296 links, 297
 * translate, 304 hide the translation, 306 add the sticker, 307 its package, 308 earpiece.
 */
public final class MessageMenu {
    private static final MessageMenu INSTANCE = new MessageMenu();
    private final List<Integer> items = new ArrayList<>();
    private MessageModel message;
    private MessageMenuPopUp popup;

    public static MessageMenu getInstance() {
        return INSTANCE;
    }

    public MessageMenu init(int position, MessageModel message, boolean showLinks) {
        this.message = message;
        items.clear();
        int type = message.getMessageType();
        // Types 0, 10 and 500 count as text here and in setTranslateEnabled; only these types get
        // copy, links and translate.
        boolean text = type == 0 || type == 10 || type == 500;
        // Statuses 1 and 3 lose share, quote and collect; delete and multi-select are added for
        // every message.
        boolean done = message.getMsgStatus() != 1 && message.getMsgStatus() != 3;
        if (text) items.add(289);
        if (done) items.add(290);
        items.add(291);
        if (done) items.add(293);
        // Sticker types 12 and 21 get no collect item; type 12 gets its own sticker and package
        // actions further down.
        if (done && type != 12 && type != 21) items.add(294);
        items.add(295);
        if (text && showLinks) items.add(296);
        if (type == 12) {
            items.add(306);
            items.add(307);
        }
        if (type == 4) items.add(308);
        return this;
    }

    public MessageMenu setRecallEnabled(int position, boolean enabled) {
        // Inserts recall right after delete: [289, 291, 295] becomes [289, 291, 292, 295]; each
        // call with enabled true inserts it again.
        if (enabled) items.add(items.indexOf(291) + 1, 292);
        return this;
    }

    public MessageMenu setTranslateShown(boolean shown) {
        return this;
    }

    /** A text message offers translating, or hiding the translation while it shows. */
    public void setTranslateEnabled(boolean hasTranslation, boolean shown) {
        int type = message.getMessageType();
        // Appended at the end, after any earpiece item; when the translation is showing, this adds
        // 304.
        if (type == 0 || type == 10 || type == 500) items.add(shown ? 304 : 297);
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public List<Integer> getItems() {
        // Returns the live list, so a holder of it sees later additions until release clears it.
        return items;
    }

    public static int labelOf(int action) {
        switch (action) {
            case 289: return R.string.chat_message_menu_copy;
            case 290: return R.string.chat_message_menu_share;
            case 291: return R.string.chat_message_menu_delete;
            case 292: return R.string.chat_message_menu_withdraw;
            case 293: return R.string.chat_message_menu_quote;
            case 294: return R.string.chat_message_menu_collect;
            case 295: return R.string.chat_message_menu_multi;
            case 296: return R.string.chat_message_menu_links;
            case 297: return R.string.chat_message_menu_translate;
            case 304: return R.string.chat_message_menu_hide_translate;
            case 306: return R.string.chat_message_menu_collect_sticker;
            case 307: return R.string.chat_message_menu_sticker_package;
            // Every code not listed above, including 308, gets the earpiece label.
            default: return R.string.chat_message_menu_ear;
        }
    }

    public void setPopup(MessageMenuPopUp popup) {
        this.popup = popup;
    }

    public MessageModel getMessage() {
        return message;
    }

    public BasePopupView getPopup() {
        return popup;
    }

    public void release() {
        if (popup != null) popup.dismiss();
        popup = null;
        message = null;
        items.clear();
    }
}
